/*
 * Checks which inputs EmailVerifier accepts as addresses: dotted or quoted local parts, escaped
 * quotes inside quotes, and hosts with or without dots. It refuses null, a StringBuilder, empty
 * input, a missing @, misplaced or doubled dots, parentheses and a space in the host.
 */
package fip.utils.core.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailVerifierTest {

    @Test
    public void acceptsPlainAndQuotedLocalPartsAtDottedHosts() {
        assertTrue(EmailVerifier.verify("john.smith@mail.example.com"));
        assertTrue(EmailVerifier.verify("\"john smith\".x@example.com"));
        assertTrue(EmailVerifier.verify("\"a\\\"b\"@example"));
    }

    @Test
    public void refusesWhatIsNoAddress() {
        assertFalse(EmailVerifier.verify(null));
        // A StringBuilder holding valid text is still refused.
        assertFalse(EmailVerifier.verify(new StringBuilder("a@example.com")));
        assertFalse(EmailVerifier.verify(""));
        assertFalse(EmailVerifier.verify("example.com"));
        assertFalse(EmailVerifier.verify("john..smith@example.com"));
        assertFalse(EmailVerifier.verify("john.@example.com"));
        assertFalse(EmailVerifier.verify("john@example..com"));
        assertFalse(EmailVerifier.verify("john@.example.com"));
        assertFalse(EmailVerifier.verify("jo(h)n@example.com"));
        assertFalse(EmailVerifier.verify("john@exa mple.com"));
    }
}
