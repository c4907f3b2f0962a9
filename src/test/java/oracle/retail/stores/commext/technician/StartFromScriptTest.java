package oracle.retail.stores.commext.technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.retail.stores.commext.Dispatchers;
import oracle.retail.stores.commext.manager.ConnectorValet;
import oracle.retail.stores.commext.manager.data.DataManager;
import oracle.retail.stores.commext.message.Message;
import oracle.retail.stores.encryption.utility.EncryptionUtility;

import org.junit.Test;

/** Managers and technicians started from their scripts. */
public class StartFromScriptTest
{
    /**
     * startUp wraps the router failure in an IllegalStateException, so the expected text is read
     * from its cause.
     */
    private static void assertNeedsDefaultRouter(Runnable startUp)
    {
        try
        {
            startUp.run();
            fail("started without a default router");
        }
        catch (IllegalStateException e)
        {
            assertEquals("Must have a default router specified and configured", e.getCause().getMessage());
        }
    }

    @Test
    public void managerAndTechnicianNeedADefaultRouter() throws Exception
    {
        DataManager manager = new DataManager();
        manager.setName("NoRouterManager");
        // Both components read the same script, which configures no default router.
        manager.setConfigScript("classpath://oracle/retail/stores/commext/technician/norouter.xml");
        ConnectorTechnician technician = new ConnectorTechnician();
        technician.setName("NoRouterTechnician");
        technician.setConfigScript("classpath://oracle/retail/stores/commext/technician/norouter.xml");
        try
        {
            assertNeedsDefaultRouter(manager::startUp);
            assertNeedsDefaultRouter(technician::startUp);
        }
        finally
        {
            // Shutdown runs even though startup failed, followed by removing the technician's JMX
            // domain.
            manager.shutdown();
            technician.shutdown();
            Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "NoRouterTechnician");
        }
    }

    @Test
    public void technicianEncryptsMarkedPropertiesInItsScript() throws Exception
    {
        File source = new File(getClass().getResource("secret.xml").toURI());
        File script = File.createTempFile("secret", ".xml", source.getParentFile());
        Files.copy(source.toPath(), script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The EncryptionUtility used at startup reads its key from this property and fails without
        // one.
        System.setProperty(EncryptionUtility.KEY_PROPERTY, "test-key");
        ConnectorTechnician technician = new ConnectorTechnician();
        technician.setName("SecretTechnician");
        technician.setConfigScript("classpath://oracle/retail/stores/commext/technician/" + script.getName());
        try
        {
            technician.startUp();
            String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
            // After startup the clear value no longer appears in the script.
            assertFalse(text, text.contains("secret\""));
            // The password property now holds a non-empty value, which replaced the clear one.
            Matcher value = Pattern.compile("propname=\"password\"[^>]*propvalue=\"([^\"]+)\"").matcher(text);
            assertTrue(text, value.find());
            // Properties that are not marked keep their plain values.
            assertTrue(text.contains("propvalue=\"echo\""));
            // The technician still answers after rewriting its script, returning the message data
            // "works".
            assertEquals("works", technician.receiveValet(new ConnectorValet(new Message("any", "works"))));
        }
        finally
        {
            technician.shutdown();
            Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "SecretTechnician");
            // The key property and the temporary script are removed even if an assertion failed.
            System.clearProperty(EncryptionUtility.KEY_PROPERTY);
            script.delete();
        }
    }
}
