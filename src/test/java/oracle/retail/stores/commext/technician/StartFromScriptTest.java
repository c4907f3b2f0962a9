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

/** J14: managers and technicians started from their scripts. */
public class StartFromScriptTest
{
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
        manager.setName("J14Manager");
        manager.setConfigScript("classpath://j14/norouter.xml");
        ConnectorTechnician technician = new ConnectorTechnician();
        technician.setName("J14Technician");
        technician.setConfigScript("classpath://j14/norouter.xml");
        try
        {
            assertNeedsDefaultRouter(manager::startUp);
            assertNeedsDefaultRouter(technician::startUp);
        }
        finally
        {
            manager.shutdown();
            technician.shutdown();
            Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "J14Technician");
        }
    }

    @Test
    public void technicianEncryptsMarkedPropertiesInItsScript() throws Exception
    {
        File classes = new File(getClass().getResource("/j14/secret.xml").toURI()).getParentFile().getParentFile();
        File script = File.createTempFile("j14-secret", ".xml", classes);
        Files.copy(new File(classes, "j14/secret.xml").toPath(), script.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty(EncryptionUtility.KEY_PROPERTY, "j14-key");
        ConnectorTechnician technician = new ConnectorTechnician();
        technician.setName("J14Secret");
        technician.setConfigScript("classpath://" + script.getName());
        try
        {
            technician.startUp();
            String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
            assertFalse(text, text.contains("secret\""));
            Matcher value = Pattern.compile("propname=\"password\"[^>]*propvalue=\"([^\"]+)\"").matcher(text);
            assertTrue(text, value.find());
            assertTrue(text.contains("propvalue=\"echo\""));
            assertEquals("works", technician.receiveValet(new ConnectorValet(new Message("any", "works"))));
        }
        finally
        {
            technician.shutdown();
            Dispatchers.unregisterDomain(ManagementFactory.getPlatformMBeanServer(), "J14Secret");
            System.clearProperty(EncryptionUtility.KEY_PROPERTY);
            script.delete();
        }
    }
}
