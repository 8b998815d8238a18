/*
 * Binds test objects under JNDI names in a context built from a fixed in-memory environment, so
 * that code under test can look them up.
 */
package fip.utils.core.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The tests' JNDI: Simple-JNDI's shared in-memory context (see jndi.properties), standing in for WebLogic's.
 */
public final class InMemoryJndi {

    /**
     * Only the initial context factory is set; the other three settings are null.
     */
    public static final JNDIEnvironmentProps ENVIRONMENT =
            new JNDIEnvironmentProps("org.osjava.sj.MemoryContextFactory", null, null, null);

    private InMemoryJndi() {
    }

    public static void bind(String name, Object object) throws NamingException {
        Context context = ContextFactory.createContext(ENVIRONMENT);
        try {
            // rebind replaces an existing binding, so binding the same name again does not fail.
            // The finally block closes the context even if binding throws.
            context.rebind(name, object);
        } finally {
            ContextFactory.closeContext(context);
        }
    }
}
