/*
 * Checks how Application constants are looked up by numeric id and by name, and checks two
 * per-constant flags. The find methods return null for an unknown id or name, while the get
 * methods throw NullPointerException for it.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ApplicationTest {

    @Test
    public void findsApplicationsByIdAndName() {
        assertEquals(Application.FIX_GW, Application.findById(123));
        assertEquals(Application.EMS, Application.getById(127));
        assertEquals(Application.WEBTRADER_BACKEND, Application.getByName("WEBTRADER_BACKEND"));
        assertNull(Application.findById(1));
        assertNull(Application.findByName("NO_SUCH_APP"));
        // getById with an unknown id must throw; reaching fail means it returned instead.
        try {
            Application.getById(1);
            fail("unknown id");
        } catch (NullPointerException expected) {
        }
        try {
            Application.getByName("NO_SUCH_APP");
            fail("unknown name");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void tellsBackendsAndIntegrations() {
        // FXBOX counts as a backend and CUSTOMER_UI does not; FIX_GW needs the integration check
        // and WEBTRADER_BACKEND does not.
        assertTrue(Application.FXBOX.isBackendApplication());
        assertFalse(Application.CUSTOMER_UI.isBackendApplication());
        assertTrue(Application.FIX_GW.shouldCheckIfIntegration());
        assertFalse(Application.WEBTRADER_BACKEND.shouldCheckIfIntegration());
    }
}
