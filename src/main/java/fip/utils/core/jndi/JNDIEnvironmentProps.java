/*
 * Immutable holder of four JNDI settings that toEnvironment turns into a Hashtable for
 * InitialContext. equals and hashCode cover all four fields, so two instances with the same
 * strings, nulls included, are equal and hash alike.
 */
package fip.utils.core.jndi;

import java.util.Hashtable;
import java.util.Objects;

import javax.naming.Context;

/**
 * The environment of a JNDI {@link javax.naming.InitialContext}: initial context factory, provider URL and
 * credentials. Equal by value.
 */
public final class JNDIEnvironmentProps {

    private final String initialContextFactory;
    private final String providerUrl;
    private final String principal;
    private final String credentials;

    public JNDIEnvironmentProps(String initialContextFactory, String providerUrl, String principal, String credentials) {
        this.initialContextFactory = initialContextFactory;
        this.providerUrl = providerUrl;
        this.principal = principal;
        this.credentials = credentials;
    }

    /**
     * @return the environment to hand to an {@link javax.naming.InitialContext}, without the unset values
     */
    public Hashtable<String, String> toEnvironment() {
        // A new table each call, so a caller changing it doesn't affect later contexts.
        Hashtable<String, String> environment = new Hashtable<String, String>();
        put(environment, Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        put(environment, Context.PROVIDER_URL, providerUrl);
        put(environment, Context.SECURITY_PRINCIPAL, principal);
        put(environment, Context.SECURITY_CREDENTIALS, credentials);
        return environment;
    }

    private static void put(Hashtable<String, String> environment, String key, String value) {
        // Null values are left out because Hashtable rejects them with NullPointerException, so
        // with only a factory and URL set the table has two entries.
        if (value != null) {
            environment.put(key, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes rather than using instanceof, which agree here because the class
        // is final.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JNDIEnvironmentProps that = (JNDIEnvironmentProps) o;
        return Objects.equals(initialContextFactory, that.initialContextFactory)
                && Objects.equals(providerUrl, that.providerUrl)
                && Objects.equals(principal, that.principal)
                && Objects.equals(credentials, that.credentials);
    }

    @Override
    public int hashCode() {
        return Objects.hash(initialContextFactory, providerUrl, principal, credentials);
    }

    @Override
    public String toString() {
        // Credentials are left out of the text, unlike the other three fields.
        return "initialContextFactory=" + initialContextFactory + ", providerUrl=" + providerUrl + ", principal=" + principal;
    }
}
