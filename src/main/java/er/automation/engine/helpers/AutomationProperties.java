package er.automation.engine.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Run settings: a -Dkey=value system property wins, else src/test/resources/automation.properties,
 * else the given default.
 */
public class AutomationProperties {

    static final String PROPERTIES_PATH = "src/test/resources/automation.properties";

    public static String REMOTE_EXECUTION = getProperty("remote.execution", "false");

    public static String getProperty(String key, String defaultValue) {
        return System.getProperty(key, load().getProperty(key, defaultValue));
    }

    /** Every key set in the settings file or as a system property. */
    public static Set<String> names() {
        Set<String> names = new TreeSet<>(load().stringPropertyNames());
        names.addAll(System.getProperties().stringPropertyNames());
        return names;
    }

    static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(PROPERTIES_PATH)) {
            properties.load(in);
        } catch (IOException e) {
            // no settings file: system properties and defaults apply
        }
        return properties;
    }
}
