/*
 * Covers ResourceHolder lookups made through ResourceFactory: strings, chars, images, files and
 * audio, with an IB's own resources taking precedence over the common ones. It also covers
 * ResourceFactory's default time zone and StringFormatter's direction and New York time formats.
 * The audio test wraps the class loader so every stream it hands out is recorded until closed,
 * which shows whether ResourceHolder closes what it opens. The time zone test loads a second,
 * freshly initialised copy of ResourceFactory after setting the property, so the copy the tests
 * already use plays no part.
 */
package fip.utils.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.SimpleLogger;

public class ResourceHolderTest {

    @Test
    public void ownIbOverridesCommonAndMissingResourcesGiveDefaults() throws Exception {
        // greeting comes from acme's own resources, while farewell falls back to the common ones.
        // A key found in neither gives a marker string holding the key.
        ResourceHolder holder = ResourceFactory.getResourceHolder("desk", "acme", Locale.US);
        assertEquals("Hello from ACME", holder.getStringResource("greeting"));
        assertEquals("Bye", holder.getStringResource("farewell"));
        assertEquals("[not found, key=missing]", holder.getStringResource("missing"));
        // 'B' here is the first letter of Bye.
        assertEquals('B', holder.getChar("farewell"));
        assertEquals("acme", holder.getIBName());

        assertEquals(1, holder.getImageResource("logo.png").getIconWidth());
        // A missing image gives null rather than an exception.
        assertNull(holder.getImageResource("none.png"));
        try (InputStream image = holder.getImageResourceAsStream("logo.png")) {
            assertNotNull(image);
        }
        try (InputStream file = holder.getFileResource("terms.txt")) {
            assertEquals("ACME terms", new BufferedReader(new InputStreamReader(file, StandardCharsets.UTF_8)).readLine());
        }

        // The common holder sees only common resources, so it gets the plain greeting and no terms
        // file.
        ResourceHolder common = ResourceFactory.getResourceHolder("desk", "common", Locale.US);
        assertEquals("Hello", common.getStringResource("greeting"));
        assertNull(common.getFileResource("terms.txt"));
        // A bundle that does not exist acts as empty, so the default passed with the key comes
        // back.
        assertEquals("a missing bundle is empty", "fallback",
                ResourceFactory.getResourceHolder("nosuchapp", "acme", Locale.US).getStringResource("greeting", "fallback"));
    }

    @Test
    public void soundsOfTheOwnIbComeFirstAndTheirStreamsAreClosed() throws Exception {
        Set<InputStream> open = new HashSet<>();
        // Every stream this loader returns is added to open and removed on close, so anything left
        // in open is a stream that was not closed.
        ClassLoader counting = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                InputStream in = super.getResourceAsStream(name);
                if (in == null) {
                    return null;
                }
                InputStream counted = new FilterInputStream(in) {
                    @Override
                    public void close() throws IOException {
                        open.remove(this);
                        super.close();
                    }
                };
                open.add(counted);
                return counted;
            }
        };
        // The patterns take the application and IB names. With acme its own beep.wav is expected
        // (length 20); with a null IB the common one (length 10).
        assertEquals(20, new ResourceHolder("resources.{0}.{1}.", "resources/{0}/{1}/", "desk", "acme", Locale.US, counting)
                .getAudioClipLength("beep.wav"));
        assertEquals(10, new ResourceHolder("resources.{0}.{1}.", "resources/{0}/{1}/", "desk", null, Locale.US, counting)
                .getAudioClipLength("beep.wav"));
        assertEquals("streams left open", Collections.emptySet(), open);
    }

    @Test
    public void anUnknownTimeZoneGivesTheDefaultOne() throws Exception {
        // The loader holds only the jars of ResourceFactory, SLF4J and its simple binding, and has
        // no parent, so ResourceFactory is loaded and initialised anew under the property set
        // below.
        URL[] classpath = {ResourceFactory.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation(),
                SimpleLogger.class.getProtectionDomain().getCodeSource().getLocation()};
        System.setProperty(ResourceFactory.TIME_ZONE_PROP, "Nowhere/Unknown");
        try (URLClassLoader fresh = new URLClassLoader(classpath, null)) {
            Class<?> factory = Class.forName(ResourceFactory.class.getName(), true, fresh);
            assertEquals(TimeZone.getTimeZone(ResourceFactory.DEFAULT_TIMEZONE_NAME), factory.getMethod("getDefaultTimeZone").invoke(null));
        } finally {
            // Cleared in finally so later tests in the same JVM don't see the unknown zone.
            System.clearProperty(ResourceFactory.TIME_ZONE_PROP);
        }
    }

    @Test
    public void formatsDirectionsAndNewYorkTimes() {
        // Only a negative direction is SELL; zero counts as BUY.
        assertEquals("SELL", StringFormatter.getDirectionString(-1));
        assertEquals("BUY", StringFormatter.getDirectionString(0));
        // New York is four hours behind UTC at this instant, so 02:40:05 UTC shows as 22:40:05 on
        // the previous day. A null date gives N/A in both formats.
        Date when = Date.from(java.time.Instant.parse("2017-07-14T02:40:05Z"));
        assertEquals("22:40:05", StringFormatter.formatTimeFullNewYork(when));
        assertEquals("07/13/2017, 22:40:05", StringFormatter.formatTimestampNewYork(when));
        assertEquals("N/A", StringFormatter.formatTimeFullNewYork(null));
        assertEquals("N/A", StringFormatter.formatTimestampNewYork(null));
    }
}
