/*
 * Builds ResourceHolder objects from an application name, an "ib" name and a locale, together with
 * fixed message-key and file-path patterns. The time zone, locale, ib code and application name
 * defaults come from system properties, read once when the single factory is created at class
 * initialization. Any argument a caller leaves out is taken from these defaults. defaultHolder
 * exposes one shared holder built entirely from the defaults.
 */
package fip.utils.i18n;

import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceFactory {

	public static final String I18N_CONTEXT_KEY = "LANGUAGE";
	public final static String DEFAULT_TIMEZONE_NAME = "America/New_York";
	public final static String TIME_ZONE_PROP = "timezone";
	public final static String LOCALE_PROP = "locale";
	public final static String IBCODE_PROP = "ibcode";
	public final static String APPLICATION_TYPE_PROP = "application.name";
	
	/**
	 * Must be declared before factory: static fields initialize in textual order, and the
	 * constructor may log a warning, which would hit a null logger otherwise.
	 */
	private final static Logger logger = LoggerFactory.getLogger(ResourceFactory.class);
	
	/**
	 * Built when the class initializes, so the system properties must be set before first use;
	 * later changes are not seen.
	 */
	private final static ResourceFactory factory = new ResourceFactory();

	private final static String MESSAGE_RESOURCE_BASE_URL = "resources.{0}.{1}.";
	private final static String FILE_RESOURCE_BASE_URL = "resources/{0}/{1}/";
	
	private final TimeZone defaultTimeZone;
	private final Locale defaultLocale;
	private final String defaultIBCode;
	private final String defaultAppName;
	
	private ResourceFactory(){
		this.defaultTimeZone = createDefaultTimeZone();
		this.defaultLocale = createDefaultLocale();
		// The ib code defaults to "common", while the application name stays null when its
		// property is absent.
		this.defaultIBCode = System.getProperty(IBCODE_PROP,"common");
		this.defaultAppName = System.getProperty(APPLICATION_TYPE_PROP,null);
	}

	public static ResourceHolder getResourceHolder(){
		return factory.getResourceHolderImpl(getDefaultAppName(),getDefaultIB(), getDefaultLocale());
	}

	public static ResourceHolder getResourceHolder(ClassLoader classLoader){
		return factory.getResourceHolderImpl(getDefaultAppName(),getDefaultIB(), getDefaultLocale(), classLoader);
	}

	public static ResourceHolder getResourceHolder(String appName){
		return factory.getResourceHolderImpl(appName, getDefaultIB(), getDefaultLocale());
	}
	public static ResourceHolder getResourceHolder(String appName, Locale locale){
		return factory.getResourceHolderImpl(appName, getDefaultIB(), locale);
	}

	public static ResourceHolder getResourceHolder(String appName, String ibName, Locale locale){
		return factory.getResourceHolderImpl(appName, ibName, locale);
	}

	public static TimeZone getDefaultTimeZone() {
		return factory.defaultTimeZone;
	}

	public static Locale getDefaultLocale() {
		return factory.defaultLocale;
	}

	public static String getDefaultIB() {
		return factory.defaultIBCode;
	}

	public static String getDefaultAppName() {
		return factory.defaultAppName;
	}
	
	/**
	 * The Holder enum initializes on the first call here, so this single holder is created lazily
	 * and shared by every caller.
	 */
	public static ResourceHolder defaultHolder() {
		return Holder.DEFAULT.getResourceHolder();
	}
	// PRIVATE METHODS
	private TimeZone createDefaultTimeZone(){
		String zone_name = System.getProperty(TIME_ZONE_PROP);
		if(zone_name == null){
			return TimeZone.getTimeZone(DEFAULT_TIMEZONE_NAME);
		} else {
			try{
				// SHORT_IDS also lets abbreviations such as "EST" resolve. An unknown or malformed
				// id throws DateTimeException, which is caught below and replaced by the default
				// zone.
				return TimeZone.getTimeZone(ZoneId.of(zone_name, ZoneId.SHORT_IDS));
			} catch (RuntimeException e) {
				logger.warn("Can not load user defined time zone {}. Default will be used.", zone_name);
				return TimeZone.getTimeZone(DEFAULT_TIMEZONE_NAME);
			}
		}
	}
	
	private Locale createDefaultLocale(){
		String localeString = System.getProperty(LOCALE_PROP);
		if(localeString == null){
			return IL8NConstants.DEFAULT_LOCALE;
		} else {
			try{
				// Locales outside the supported list are replaced: "ru_RU" is kept, but "de_AT"
				// becomes DEFAULT_LOCALE.
				return L8NUtils.getSystemScopeLocale(localeString);
			} catch (RuntimeException e) {
				logger.warn("Can not load user defined locale: {}. Default will be used.", localeString);
				return IL8NConstants.DEFAULT_LOCALE;
			}
		}
	}
	
	private ResourceHolder getResourceHolderImpl(String appName, String ibName, Locale locale) {
		return new ResourceHolder(MESSAGE_RESOURCE_BASE_URL, FILE_RESOURCE_BASE_URL, appName, ibName,locale);
	}

	private ResourceHolder getResourceHolderImpl(String appName, String ibName, Locale locale, ClassLoader classLoader) {
		return new ResourceHolder(MESSAGE_RESOURCE_BASE_URL, FILE_RESOURCE_BASE_URL, appName, ibName,locale, classLoader);
	}
	
	private enum Holder {
		DEFAULT(ResourceFactory.getResourceHolder());
		
		private final ResourceHolder resourceHolder;
		
		private Holder(ResourceHolder resourceHolder){
			this.resourceHolder = resourceHolder;
		}
		
		public ResourceHolder getResourceHolder(){
			return resourceHolder;
		}
	}
}
