package app.control.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from settings.properties on the class path. A system property of the
 * same name takes the place of a stored value.
 */
public class Settings {

    public static Properties values = new Properties();

    static {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("settings.properties")) {
            if (in != null) {
                values.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        return System.getProperty(key, values.getProperty(key, ""));
    }

    public static Integer getInt(String key) {
        try {
            return Integer.valueOf(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void putString(String key, String value) {
        values.setProperty(key, value);
    }
}
