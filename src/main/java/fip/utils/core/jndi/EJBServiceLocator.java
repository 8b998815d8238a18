/*
 * Singleton that opens a fresh context from the given environment for each lookup and closes it in
 * finally, whether the lookup returns or throws.
 */
package fip.utils.core.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Looks up objects by their JNDI names in the JNDI environment given.
 */
public final class EJBServiceLocator {

    private static final EJBServiceLocator INSTANCE = new EJBServiceLocator();

    private EJBServiceLocator() {
    }

    public static EJBServiceLocator getInstance() {
        return INSTANCE;
    }

    public Object lookup(JNDIEnvironmentProps envProps, String jndiName) throws NamingException {
        // A NamingException from creation propagates before the try, when there is no context to
        // close.
        Context context = ContextFactory.createContext(envProps);
        try {
            return context.lookup(jndiName);
        } finally {
            ContextFactory.closeContext(context);
        }
    }
}
