/*
 * Checks how L8NUtils turns locale strings into Locale objects and limits them to the locales the
 * system supports. It also checks how LanguageProperties gives a font name, size and style per
 * locale, with fallbacks for languages it does not know.
 */
package fip.utils.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.util.Locale;

import org.junit.Test;

public class L8NUtilsTest {

    @Test
    public void mapsStringsToSystemScopeLocales() {
        assertEquals(new Locale("ru", "RU"), L8NUtils.getLocaleFromString("ru_RU"));
        // Spaces around the parts are dropped, and a third part becomes the variant.
        assertEquals(new Locale("ja", "JP", "x"), L8NUtils.getLocaleFromString(" ja _JP_x"));
        assertEquals(IL8NConstants.RUSSIAN_LOCALE, L8NUtils.getSystemScopeLocale("ru_RU"));
        // A locale the system does not support falls back to DEFAULT_LOCALE rather than null.
        assertEquals(IL8NConstants.DEFAULT_LOCALE, L8NUtils.getSystemScopeLocale("xx_YY"));
        assertTrue(L8NUtils.isSystemScopeLocale(Locale.JAPAN));
        assertEquals(new Locale("vi", "VN"), L8NUtils.getSystemScopeLocale("vi_VN"));
        assertEquals(new Locale("el", "GR"), L8NUtils.getSystemScopeLocale("el_GR"));
        assertFalse(L8NUtils.isSystemScopeLocale(Locale.CANADA));
    }

    @Test
    public void givesFontsPerLanguageAndDefaultsForOthers() {
        LanguageProperties properties = LanguageProperties.getInstance();
        assertEquals("Dialog", properties.getFontName("ru_RU"));
        assertEquals(12, properties.getFontSize("ru_RU", LanguageProperties.LARGE_FONT));
        assertEquals(Font.BOLD, properties.getFontStyle("ar_SA", LanguageProperties.SMALL_FONT));
        assertEquals("MS UI Gothic", properties.getFontName("ja_JP"));
        assertEquals(IL8NConstants.JAPANESE_LOCALE, properties.getLocale("ja_JP"));
        // The empty string counts as a language.
        assertTrue(properties.isLanguage(""));

        // An unknown code gets no font name, size 12 and plain style.
        assertFalse(properties.isLanguage("xx"));
        assertNull(properties.getFontName("xx"));
        assertEquals(12, properties.getFontSize("xx", LanguageProperties.SMALL_FONT));
        assertEquals(Font.PLAIN, properties.getFontStyle("xx", LanguageProperties.LARGE_FONT));
        // A size selector that is neither SMALL_FONT nor LARGE_FONT also falls back to 12.
        assertEquals("an unknown size", 12, properties.getFontSize("ru_RU", 7));
    }
}
