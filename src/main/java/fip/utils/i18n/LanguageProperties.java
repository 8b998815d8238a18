/*
 * Registry of UI font settings per language. Each entry is keyed by a Locale's toString form, with
 * "" as the default entry, and holds a font name plus three sizes and three styles indexed by
 * SMALL_FONT, MEDIUM_FONT and LARGE_FONT. The constructor fills the map once, and the getters only
 * read it. A lookup that finds no entry falls back: null for the name and locale,
 * DEFAULT_FONT_SIZE for the size, and Font.PLAIN for the style. The Korean entry inspects the
 * installed fonts while the map is being built.
 */
package fip.utils.i18n;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/** Font properties for each supported language */
public class LanguageProperties
{
  /**
   * These indices are both the insertion positions in getNewArray and the lookup positions in the
   * getters. ArrayList.add(index, value) needs index <= size, so the values must stay 0, 1, 2 in
   * this order, or construction throws.
   */
  public static final int SMALL_FONT = 0;
  public static final int MEDIUM_FONT = 1;
  public static final int LARGE_FONT = 2;

  /**
   * Returned when the language has no entry or the requested size index is out of range.
   */
  private static final int DEFAULT_FONT_SIZE = 12;

  private static final String NO_FONT_SIZE_ERROR_MESSAGE = " don't contain so font size for language ";

  /**
   * Created by the first getInstance call and reused afterwards.
   */
  private static LanguageProperties singleton;

  /* Language code to its font properties */
  protected HashMap allLanguages = new HashMap();

  /**
   * Each entry is an anonymous LanguageFontProperties whose initializer block sets the inherited
   * fields; getNewArray is reachable there because the inner class holds the enclosing instance.
   */
  protected LanguageProperties()
  {
	// The empty key holds the default settings. No "en_US" key is registered, so US settings are
	// found only through "", and getLocale("") returns DEFAULT_LOCALE.
	allLanguages.put("", new LanguageFontProperties() {
		{
			fontName = "Dialog";
			fontSizes = getNewArray(10, 12, 15);
			fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.DEFAULT_LOCALE;
        }

    });
    allLanguages.put(IL8NConstants.RUSSIAN_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "Dialog";
            fontSizes = getNewArray(10, 11, 12);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.RUSSIAN_LOCALE;
        }

    });
    // Arabic is the only entry that is bold at all three sizes.
    allLanguages.put(IL8NConstants.ARABIC_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "Dialog";
            fontSizes = getNewArray(10, 12, 15);
            fontStyles = getNewArray(Font.BOLD, Font.BOLD, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.ARABIC_LOCALE;
        }

    });
    allLanguages.put(IL8NConstants.PORTUGUESE_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "Dialog";
            fontSizes = getNewArray(10, 12, 15);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.PORTUGUESE_LOCALE;
        }
    });
	allLanguages.put(IL8NConstants.SPANISH_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "Dialog";
            fontSizes = getNewArray(10, 12, 15);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.SPANISH_LOCALE;
        }
    });
    allLanguages.put(IL8NConstants.KOREAN_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "Batang";

			Font[] fonts =
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

			// The first-preference name ends the scan as soon as it is seen. The second-preference
			// name is only kept while scanning goes on, so the first still wins even if it comes
			// later. If neither is installed, the initial name set above stays. Names are compared
			// in the default locale, so localized font names do not affect the match.
			for (Font font : fonts) {
				String fn = font.getFontName(IL8NConstants.DEFAULT_LOCALE);
				if (fn.equals("Haansoft Dotum")) {
					fontName = fn;
					break;
				} else if (fn.equals("New Gulim")) {
					fontName = fn;
				}
			}
			LoggerFactory.getLogger(LanguageProperties.class).info("Selected UI fontName = {}", fontName);

            // Larger than the other languages at each step: 14/15/17 against 10/12/15 for most
            // others.
            fontSizes = getNewArray(14, 15, 17);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.KOREAN_LOCALE;
        }
    });
    allLanguages.put(IL8NConstants.JAPANESE_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "MS UI Gothic";
            fontSizes = getNewArray(12, 13, 15);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.JAPANESE_LOCALE;
        }
    });
    allLanguages.put(IL8NConstants.CHINESE_TRADITIONAL_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "NSimSun";
            fontSizes = getNewArray(12, 13, 15);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.CHINESE_TRADITIONAL_LOCALE;
        }

    });
    allLanguages.put(IL8NConstants.CHINESE_SIMPLIFIED_LOCALE.toString(), new LanguageFontProperties()
	{
		{
			fontName = "NSimSun";
            fontSizes = getNewArray(12, 13, 15);
            fontStyles = getNewArray(Font.PLAIN, Font.PLAIN, Font.BOLD);
		}

        @Override
        Locale getLocale() {
            return IL8NConstants.CHINESE_SIMPLIFIED_LOCALE;
        }
    });
  }

  public static LanguageProperties getInstance() {
    if (singleton == null) {
      singleton = new LanguageProperties();
    }
    return singleton;
  }

  /**
   * Builds a three-element list ordered small, medium, large.
   */
  private List getNewArray(int size1, int size2, int size3)
  {
    ArrayList arrayList = new ArrayList();
    arrayList.add(SMALL_FONT, Integer.valueOf(size1));
    arrayList.add(MEDIUM_FONT, Integer.valueOf(size2));
    arrayList.add(LARGE_FONT, Integer.valueOf(size3));
    return arrayList;
  }

  /**
   * The key must match Locale.toString() exactly, so "ja_JP" finds an entry but "ja" returns null.
   */
  public String getFontName(String language) {
        LanguageFontProperties prop = (LanguageFontProperties) allLanguages
				.get(language);
        return prop == null ? null : prop.fontName;
  }

    public Locale getLocale(String language) {
        LanguageFontProperties prop = (LanguageFontProperties) allLanguages
				.get(language);
        return prop == null ? null : prop.getLocale();
    }

    /**
     * Worked example: getFontSize("ru_RU", LARGE_FONT) returns 12, and getFontSize("xx",
     * MEDIUM_FONT) returns 12 from the default. An index such as 3 or -1 throws
     * IndexOutOfBoundsException, which is caught, reported on stderr, and answered with 12.
     */
    public int getFontSize(String language, int font) {
    try {
      LanguageFontProperties prop = (LanguageFontProperties) allLanguages
		.get(language);

              if (prop == null || prop.fontSizes == null) {
                return DEFAULT_FONT_SIZE;
              }
              Object size = prop.fontSizes.get(font);

              return ((Integer)size).intValue();
    }
          catch (IndexOutOfBoundsException ex) {
            System.err.println("allLanguageFontSizes" +
                               NO_FONT_SIZE_ERROR_MESSAGE + language + '.');
            return DEFAULT_FONT_SIZE;
          }
  }

  /**
   * Same lookup and fallbacks as getFontSize, with Font.PLAIN as the fallback; for example, the
   * LARGE_FONT style is Font.BOLD for every registered language.
   */
  public int getFontStyle(String language, int font)
  {
    try {
      LanguageFontProperties prop = (LanguageFontProperties) allLanguages.
		get(language);

      if (prop == null || prop.fontStyles == null) {
        return Font.PLAIN;
      }
       Object style = prop.fontStyles.get(font);

      return ( (Integer) style).intValue();
    }
    catch (IndexOutOfBoundsException ex) {
      System.err.println("allLanguageFontStyles" +
                         NO_FONT_SIZE_ERROR_MESSAGE + language + '.');
      return Font.PLAIN;
    }

  }

  /**
   * True for "" as well, because the default entry is stored under the empty key.
   */
  public boolean isLanguage(String language)
  {
    return allLanguages.containsKey(language);
  }

    /**
     * The lists hold Integer values, which the getters cast back to int.
     */
    private abstract class LanguageFontProperties {
		String fontName;
		List fontSizes;
		List fontStyles;
        abstract Locale getLocale();
    }
}
