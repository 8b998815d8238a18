/*
 * Builds an InitialContext from the environment a JNDIEnvironmentProps supplies, and closes a
 * context while logging, not throwing, a NamingException from close.
 */
package fip.utils.core.jndi;

import javax.annotation.Nullable;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.LoggerFactory;

/**
 * Creates and closes JNDI contexts.
 */
public final class ContextFactory {

    private ContextFactory() {
        // Utility class
    }

    public static Context createContext(JNDIEnvironmentProps envProps) throws NamingException {
        return new InitialContext(envProps.toEnvironment());
    }

    public static void closeContext(@Nullable Context context) {
        // A null context is skipped, so callers can pass one whose creation failed.
        if (context != null) {
            try {
                context.close();
            } catch (NamingException e) {
                LoggerFactory.getLogger(ContextFactory.class).warn("Can't close JNDI context", e);
            }
        }
    }
}
