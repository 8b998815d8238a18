/*
 * Loads localized strings, images, sounds and raw files from the class path for one application,
 * layering an optional application information block over the shared "common" block. The
 * constructor resolves one ResourceBundle per block name, in the order common then application,
 * and uses an empty bundle when one cannot be loaded. Most lookups walk the block names in that
 * same order, so a hit in the application block replaces one from the common block.
 * getAudioClipLength walks the reverse order and stops at the first hit. Lookup failures are
 * logged and turned into defaults or null rather than thrown.
 */
package fip.utils.i18n;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives access to the localized messages, images, sounds and files of an
 * application.
 * Resources are looked up for the "common" information block and, if one is
 * given, for the application's own information block, which takes precedence.
 */

public class ResourceHolder {

    /**
     * Block name placed first in the lookup order; it is also compared case-insensitively to
     * decide whether a second block is needed.
     */
    public static final String COMMON_IB_NAME = "common";

    /**
     * Passed as argument {1} to the message base pattern; the sibling constants below fill the
     * same slot in the file base pattern for images, sounds and plain files.
     */
    private static final String MESSAGE_LOCATION = "messages";
    private static final String IMAGE_LOCATION = "images";
    private static final String SOUND_LOCATION = "sounds";
    private static final String FILE_LOCATION = "files";

    /**
     * MessageFormat pattern whose {0} receives a block name and {1} a location constant; the
     * result is used as a prefix, with the application name or file name appended straight after
     * it.
     */
    private final String messageResourceBasePattern;
    private final String fileResourceBasePattern;
    private final String appName;
    private final Locale locale;
    /**
     * Either {"common"} or {"common", ibName}; resourceBundles is indexed in parallel with it.
     */
    private final String[] ibNames;
    private final ResourceBundle[] resourceBundles;
    private final ClassLoader classLoader;

    /**
     * Shared empty bundle put in place of any message bundle that fails to load.
     */
    private static final VoidResourceBundle VOID_RESOURCE_BUNDLE = new VoidResourceBundle();

    /**
     * Uses the current thread's context class loader for every bundle and resource lookup.
     */
    public ResourceHolder(final String messageResourceBasePattern, final String fileResourceBasePattern, final String appName,
                          final String ibName, final Locale locale) {
        this(messageResourceBasePattern, fileResourceBasePattern, appName, ibName, locale, Thread.currentThread().getContextClassLoader());
    }

    public ResourceHolder(final String messageResourceBasePattern, final String fileResourceBasePattern, final String appName,
                          final String ibName, final Locale locale, final ClassLoader classLoader) {
        this.messageResourceBasePattern = messageResourceBasePattern;
        this.fileResourceBasePattern = fileResourceBasePattern;
        this.appName = appName;
        this.locale = locale;
        // Null, empty or any casing of "common" leaves a single block, so the common block is
        // never looked up twice.
        if (ibName == null || ibName.isEmpty() || ibName.equalsIgnoreCase(COMMON_IB_NAME))
            this.ibNames = new String[] {COMMON_IB_NAME};
        else
            this.ibNames = new String[] {COMMON_IB_NAME, ibName};
        this.resourceBundles = new ResourceBundle[this.ibNames.length];
        this.classLoader = classLoader;

        logger.info("Attempt to create ResourceHolder with parameters: " +
                        "messageResourceBasePattern={}, fileResourceBasePattern={}, appName={}, ibName={}, locale={}, classLoader={}",
                messageResourceBasePattern, fileResourceBasePattern, appName, ibName, locale, classLoader);

        // Each failure is caught per block, so a missing application bundle still leaves the
        // common bundle usable and the constructor does not throw for a missing bundle.
        for (int i = 0; i < this.resourceBundles.length; i++) {
            try {
                this.resourceBundles[i] = ResourceBundle.getBundle(getMessageResourceBaseName(this.ibNames[i]), this.locale, classLoader);
            } catch (RuntimeException e) {
                logger.warn("Void resource bundle used as stub cause can not load message bundle for " +
                                "app:{}, locale:{}, loader:{}, IB:{}.",
                        this.appName, this.locale, classLoaderToString(classLoader), this.ibNames[i], e);
                this.resourceBundles[i] = VOID_RESOURCE_BUNDLE;
            }
        }
    }

    /**
     * Example: with pattern "fip.{0}.{1}.", block "common" and app name "Trader", the base name is
     * "fip.common.messages.Trader".
     */
    private String getMessageResourceBaseName(String ib) {
        return MessageFormat.format(this.messageResourceBasePattern, ib, MESSAGE_LOCATION) + this.appName;
    }

    private static final Logger logger = LoggerFactory.getLogger("fip.utils.i18n");

    /**
     * Lists the loader and each parent in turn, e.g. "[child,parent]"; the do-while runs at least
     * once because null was handled above, and the trailing delimiter is cut off before the
     * closing bracket.
     */
    private String classLoaderToString(ClassLoader loader) {
        if (loader == null) {
            return "null";
        }
        StringBuilder buffer = new StringBuilder();
        String delimiter = ",";
        buffer.append("[");
        do {
            buffer.append(loader).append(delimiter);
            loader = loader.getParent();
        } while (loader != null);
        buffer.setLength(buffer.length() - delimiter.length());
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Takes the first character of the resolved string, or '?' when no bundle has the key.
     */
    public char getChar(final String key) {
        return getStringResource(key, "?").charAt(0);
    }

    /**
     * The default embeds the key, so a missing entry shows up in the returned text as "[not found,
     * key=...]".
     */
    public String getStringResource(final String key) {
        return getStringResource(key, "[not found, key=" + key + "]");
    }

    public String getStringResource(final String key, final String defaultValue) {
        String result = null;
        // Does not stop at the first hit: a value from the application bundle overwrites one from
        // the common bundle. Empty bundles throw MissingResourceException, which is caught here.
        // The warning is logged only while nothing has been found yet, so a key present in common
        // but missing from the application block stays silent.
        for (int i = 0; i < this.resourceBundles.length; i++) {
            try {
                result = this.resourceBundles[i].getString(key);
            } catch (Exception ex) {
                if (result == null) {
                    logger.warn("Can't get string resource, appName={}, ibName={}, key={}, ex={} : {}", this.appName, this.ibNames[i],
                            key, ex.getClass().getCanonicalName(), ex.getMessage());
                }
            }
        }
        // Still null only when no bundle produced a value for the key.
        if (result == null) {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Tries the fallback file name only when the first name resolved in neither block; the result
     * can still be null.
     */
    public ImageIcon getImageResource(final String imageFileName, final String defaultImageFileName) {
        ImageIcon result = getImageResource(imageFileName);
        if (result == null) {
            result = getImageResource(defaultImageFileName);
        }
        return result;
    }

    public ImageIcon getImageResource(final String imageFileName) {
        ImageIcon result = null;
        // A later block that resolves the file overwrites the icon from an earlier one, while a
        // failed later block leaves the earlier icon in place. checkNotNull turns a missing URL
        // into an exception so the catch handles it like any other failure.
        for (String ibName : this.ibNames) {
            String path = imageFileName;
            try {
                path = MessageFormat.format(this.fileResourceBasePattern, ibName, IMAGE_LOCATION) + imageFileName;
                result = new ImageIcon(
                        Preconditions.checkNotNull(this.classLoader.getResource(path), "Can't find resource by path=" + path));
            } catch (Exception ex) {
                if (result == null) {
                    logger.warn("Can't get image resource ({}), ibName={}, imageFileName={} : {}", this.classLoader.getResource(path),
                            ibName, imageFileName, ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * The caller owns and must close the returned stream, which is null when nothing is found.
     * When the application block also has the image, the stream already opened from the common
     * block is closed before being replaced, so only one stream stays open.
     */
    public InputStream getImageResourceAsStream(final String imageFileName) {
        InputStream result = null;
        for (String ibName : this.ibNames) {
            try {
                final String path = MessageFormat.format(this.fileResourceBasePattern, ibName, IMAGE_LOCATION);
                InputStream inputStream = getLocalizedImageResourceAsStream(path, imageFileName);
                if (inputStream != null) {
                    Closeables.closeQuietly(result);
                }
                result = inputStream != null ? inputStream : result;
            } catch (Exception ex) {
                if (result == null) {
                    logger.warn("Can't get image resource as stream, ibName={}, imageFileName={} : {}", ibName, imageFileName, ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Example: "logo.png" with locale en_US tries "logo_en_US.png", then "logo_en.png", then
     * "logo.png" under the same path. The split is at the first dot, so "a.b.png" becomes
     * "a_en.b.png". Without a language only the plain name is tried; without a country, the
     * language variant and then the plain name.
     */
    private InputStream getLocalizedImageResourceAsStream(final String path, final String imageFileName) {
        ClassLoader currentClassLoader = this.classLoader;
        final int dotIndex = imageFileName.indexOf('.') >= 0 ? imageFileName.indexOf('.') : imageFileName.length();
        final String fileName = imageFileName.substring(0, dotIndex);
        final String extension = imageFileName.substring(dotIndex);
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        String fileName_la = null;
        String fileName_la_CO = null;
        if (language != null && !language.isEmpty()) {
            fileName_la = fileName + "_" + language + extension;
            if (country != null && !country.isEmpty()) {
                fileName_la_CO = fileName + "_" + language + "_" + country + extension;
            }
        }

        InputStream inputStream = null;
        if (fileName_la_CO != null) {
            inputStream = currentClassLoader.getResourceAsStream(path + fileName_la_CO);
        }
        if (inputStream == null && fileName_la != null) {
            inputStream = currentClassLoader.getResourceAsStream(path + fileName_la);
        }
        if (inputStream == null) {
            inputStream = currentClassLoader.getResourceAsStream(path + imageFileName);
        }

        return inputStream;
    }

    public AudioClip getAudioClip(final String soundFileName) {
        AudioClip result = null;
        for (String ibName : this.ibNames) {
            try {
                // Unlike image and file paths, dots in the formatted base are turned into slashes
                // here; the file name is appended afterwards, so its own extension keeps its dot.
                final String path = MessageFormat.format(this.fileResourceBasePattern, ibName, SOUND_LOCATION).replace('.', '/') + soundFileName;
                final URL resource = this.classLoader.getResource(path);
                result = Applet.newAudioClip(resource);
            } catch (Exception ex) {
                if (result == null) {
                    logger.warn("Can't get sound resource, ibName={}, soundFileName={} : {}", ibName, soundFileName, ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Searches the application block first and returns the first readable clip length in
     * milliseconds. A missing or unreadable resource moves on to the next block, and 0 means none
     * could be measured.
     */
    public long getAudioClipLength(final String soundFileName) {
        for (int i = this.ibNames.length - 1; i >= 0; i--) {
            final String ibName = this.ibNames[i];
            final String path = MessageFormat.format(this.fileResourceBasePattern, ibName, SOUND_LOCATION).replace('.', '/') + soundFileName;
            final InputStream in = this.classLoader.getResourceAsStream(path);
            if (in != null) {
                // try-with-resources closes both the raw and the audio stream whether or not the
                // format is supported.
                try (InputStream stream = in; AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(stream)) {
                    // Example: 88200 frames at 44100 frames per second give 2.0 seconds, returned
                    // as 2000.
                    final float seconds = audioInputStream.getFrameLength() / audioInputStream.getFormat().getFrameRate();
                    return (long) (seconds * 1000);
                } catch (UnsupportedAudioFileException | IOException e) {
                    logger.warn("Resource: ibName={}, soundFileName={}. {}", ibName, soundFileName, e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Same layering as getImageResourceAsStream but without locale variants: the stream from the
     * last block that has the file is returned, earlier ones are closed, and the caller must close
     * the result.
     */
    public InputStream getFileResource(final String fileName) {
        InputStream result = null;
        for (String ibName : this.ibNames) {
            try {
                String path = MessageFormat.format(this.fileResourceBasePattern, ibName, FILE_LOCATION) + fileName;
                InputStream inputStream = this.classLoader.getResourceAsStream(path);
                if (inputStream != null) {
                    Closeables.closeQuietly(result);
                }
                result = inputStream != null ? inputStream : result;
            } catch (Exception ex) {
                if (result == null) {
                    logger.warn("Can't get file resource, ibName={}, fileName={}: {}", ibName, fileName, ex.getMessage());
                }
            }
        }
        return result;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Yields the application block name as given to the constructor, or "common" when none was
     * given or it equaled "common" in any case.
     */
    public String getIBName() {
        return this.ibNames[this.ibNames.length - 1];
    }

    /**
     * Empty contents make every getString call throw MissingResourceException, which the string
     * lookup treats as a missing key.
     */
    private static final class VoidResourceBundle extends ListResourceBundle {

        @Override
        protected Object[][] getContents() {
            return new Object[][] {};
        }
    }
}
