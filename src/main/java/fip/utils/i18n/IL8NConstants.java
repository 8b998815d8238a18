/*
 * Locale constants for the supported languages. L8NUtils builds its list of allowed locales from
 * them, and LanguageProperties keys its font settings by their toString form, such as "ar_SA" or
 * "ru_RU".
 */
package fip.utils.i18n;

import java.util.Locale;

public interface IL8NConstants {
	public static final Locale ARABIC_LOCALE = new Locale("ar", "SA");
	public static final Locale VIETNAMESE_LOCALE = new Locale("vi", "VN");
	public static final Locale ITALIAN_LOCALE = Locale.ITALY;
	public static final Locale TURKISH_LOCALE = new Locale("tr", "TR");
	public static final Locale GREEK_LOCALE = new Locale("el", "GR");
	public static final Locale GERMANY_LOCALE = Locale.GERMANY;
	public static final Locale CHINESE_SIMPLIFIED_LOCALE = Locale.PRC;
	public static final Locale CHINESE_TRADITIONAL_LOCALE = Locale.TAIWAN;
	/**
	 * Fallback for locale strings that cannot be parsed or are not in the supported list, and the
	 * locale returned for the empty-key font entry.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.US;
	public static final Locale JAPANESE_LOCALE = Locale.JAPAN;
	public static final Locale KOREAN_LOCALE = Locale.KOREA;
	public static final Locale RUSSIAN_LOCALE = new Locale("ru", "RU");
	public static final Locale SPANISH_LOCALE = new Locale("es", "ES");
	public static final Locale FRENCH_LOCALE = Locale.FRANCE;
	public static final Locale PORTUGUESE_LOCALE = new Locale("pt","PT");
}
