package fip.utils.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ResourceHolderTest {

    @Test
    public void ownIbOverridesCommonAndMissingResourcesGiveDefaults() throws Exception {
        ResourceHolder holder = ResourceFactory.getResourceHolder("desk", "acme", Locale.US);
        assertEquals("Hello from ACME", holder.getStringResource("greeting"));
        assertEquals("Bye", holder.getStringResource("farewell"));
        assertEquals("[not found, key=missing]", holder.getStringResource("missing"));
        assertEquals('B', holder.getChar("farewell"));
        assertEquals("acme", holder.getIBName());

        assertEquals(1, holder.getImageResource("logo.png").getIconWidth());
        assertNull(holder.getImageResource("none.png"));
        try (InputStream image = holder.getImageResourceAsStream("logo.png")) {
            assertNotNull(image);
        }
        try (InputStream file = holder.getFileResource("terms.txt")) {
            assertEquals("ACME terms", new BufferedReader(new InputStreamReader(file, StandardCharsets.UTF_8)).readLine());
        }

        ResourceHolder common = ResourceFactory.getResourceHolder("desk", "common", Locale.US);
        assertEquals("Hello", common.getStringResource("greeting"));
        assertNull(common.getFileResource("terms.txt"));
        assertEquals("a missing bundle is empty", "fallback",
                ResourceFactory.getResourceHolder("nosuchapp", "acme", Locale.US).getStringResource("greeting", "fallback"));
    }

    @Test
    public void formatsDirectionsAndNewYorkTimes() {
        assertEquals("SELL", StringFormatter.getDirectionString(-1));
        assertEquals("BUY", StringFormatter.getDirectionString(0));
        Date when = Date.from(java.time.Instant.parse("2017-07-14T02:40:05Z"));
        assertEquals("22:40:05", StringFormatter.formatTimeFullNewYork(when));
        assertEquals("07/13/2017, 22:40:05", StringFormatter.formatTimestampNewYork(when));
        assertEquals("N/A", StringFormatter.formatTimeFullNewYork(null));
        assertEquals("N/A", StringFormatter.formatTimestampNewYork(null));
    }
}
