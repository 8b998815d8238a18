package fip.utils.i18n;

import java.util.Locale;
import java.util.StringTokenizer;

public final class L8NUtils {
	private static final Locale[] SYSTEM_SCOPE_LOCALES;
	static {
		// Whitelist for isSystemScopeLocale. Locale.equals compares language, country and variant,
		// so "en" alone or "en_GB" is out of scope.
		SYSTEM_SCOPE_LOCALES = new Locale[] {
			IL8NConstants.ARABIC_LOCALE,
			IL8NConstants.CHINESE_SIMPLIFIED_LOCALE,
			IL8NConstants.CHINESE_TRADITIONAL_LOCALE,
			IL8NConstants.DEFAULT_LOCALE,
			IL8NConstants.JAPANESE_LOCALE,
			IL8NConstants.KOREAN_LOCALE,
			IL8NConstants.RUSSIAN_LOCALE,
			IL8NConstants.SPANISH_LOCALE,
			IL8NConstants.FRENCH_LOCALE,
			IL8NConstants.PORTUGUESE_LOCALE,
			IL8NConstants.VIETNAMESE_LOCALE,
			IL8NConstants.ITALIAN_LOCALE,
			IL8NConstants.TURKISH_LOCALE,
			IL8NConstants.GREEK_LOCALE,
			IL8NConstants.GERMANY_LOCALE
		};
	}

	private L8NUtils(){}

	/**
	 * Converts a String of the form language_country_variant into a Locale.
	 * @see Locale
	 * 
	 * @param localeString string representation of a Java Locale 
	 * @return a always valid Java Locale (if the string can't be converted to a valid Locale, 
	 * IL8NConstants.DEFAULT_LOCALE will be used)
	 */
	public static Locale getLocaleFromString(String localeString){
		Locale result;
		try {
			String[] localeParams = new String[]{"","",""};
			StringTokenizer tokenizer = new StringTokenizer(localeString,"_");
			// At most three tokens are used; missing ones stay empty. StringTokenizer skips empty
			// tokens, so "_US" yields language "us", not country "US". Example: "pt_PT" gives
			// Locale("pt","PT","").
			for(int i=0; tokenizer.hasMoreTokens() && i < 3; i++)
				localeParams[i] = tokenizer.nextToken().trim();
			result = new Locale(localeParams[0],localeParams[1],localeParams[2]);
		}
		catch(Exception ex){
			
				// Reached for a null localeString, because the StringTokenizer constructor throws
				// on null.
				result = IL8NConstants.DEFAULT_LOCALE;
			
		}
		return result;
	}

	public static Locale getSystemScopeLocale(String localeString){
		Locale locale = getLocaleFromString(localeString);
		return getSystemScopeLocale(locale);
	}
	
	public static Locale getSystemScopeLocale(Locale locale){
		// Anything outside SYSTEM_SCOPE_LOCALES, null included, becomes en_US.
		return isSystemScopeLocale(locale) ? locale : IL8NConstants.DEFAULT_LOCALE;
	}
	
	public static boolean isSystemScopeLocale(Locale locale){
		boolean isSystemScopeLocale = false;
		for(Locale scopeLocale : SYSTEM_SCOPE_LOCALES){
			if(scopeLocale.equals(locale)) {
				isSystemScopeLocale = true;
				break;
			}
		}
		return isSystemScopeLocale;
	}
}
