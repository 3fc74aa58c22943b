/*
 * Holds one process-wide ResourceBundle and builds localized text from it with MessageFormat.
 * setLanguage must run before loadBundle, because loadBundle reads the locale chosen at that
 * moment. Each format method looks up its pattern through getString.
 */
package ds.errmsg;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static access to a ResourceBundle for handling translations
 * of resources.
 * @see java.util.ResourceBundle
 */
public final class Messages {

    /** The loaded message bundle */
    private static ResourceBundle bundle = null;

    /** The preferred locale */
    private static Locale locale = Locale.getDefault();

    /**
     * Any failure, such as no bundle loaded yet or a missing key, yields "Undefined resource: "
     * plus the key instead of an exception.
     */
    public static String getString(final String key) {
	try {
	    return bundle.getString(key);
	} catch (Exception ex) {
	    return "Undefined resource: " + key;
	}
    }

    public static String formatOne(final String key, final String param) {
	final String message = getString(key);

	return MessageFormat.format(message, new Object[] { param });
    }

    public static String formatThree(final String key,
	    final String param1, final String param2, final String param3) {
	final String message = getString(key);

	return MessageFormat.format(message, new Object[] { param1, param2,
		param3 });
    }

    public static String formatArray(final String key, final Object[] param) {
	final String message = getString(key);

	return MessageFormat.format(message, param);
    }

    /**
     * Compares case-insensitively: "de" selects German, "fr" French and any other value English;
     * the choice also becomes the JVM default locale.
     */
    public static void setLanguage(final String language) {
	if (language.equalsIgnoreCase("DE")) {
	    locale = Locale.GERMAN;
	} else if (language.equalsIgnoreCase("FR")) {
	    locale = Locale.FRENCH;
	} else {
	    locale = Locale.ENGLISH;
	}

	Locale.setDefault(locale);
    }

    public static void loadBundle(final String resourceName) {
	bundle = ResourceBundle.getBundle(resourceName, locale);
    }
}
