// Stand-in for the shared bean locator: beans come from the Spring XML context on the class path
// named by the system property commext.beans (ServiceContext.xml by default), read on first use.
package oracle.retail.stores.common.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanLocator
{
    public static final String CONTEXT_PROPERTY = "commext.beans";

    private static ApplicationContext context;

    public static synchronized Object getServiceBean(String id)
    {
        if (context == null)
        {
            context = new ClassPathXmlApplicationContext(System.getProperty(CONTEXT_PROPERTY, "ServiceContext.xml"));
        }
        return context.getBean(id);
    }
}
