package er.automation.engine.helpers;

import com.github.dzieciou.testing.curl.CurlHandler;
import com.github.dzieciou.testing.curl.Options;

import er.automation.engine.setup.BaseStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The test context shared by all steps, ${key} replacement and the property and text files the
 * engine reads and writes.
 */
public class AutomationUtils {

    private static final Map<String, Object> testContext = new HashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    public static Map<String, Object> getTestContext() {
        return testContext;
    }

    public static Object get(String key) {
        return testContext.get(key);
    }

    /**
     * Text that is a key of the test context gives its value. Otherwise each ${key} of the
     * context is replaced by its value, and the rest of the text stays.
     */
    public static String getTestData(String text) {
        if (text == null) {
            return null;
        }
        if (testContext.containsKey(text)) {
            return String.valueOf(testContext.get(text));
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = testContext.containsKey(key) ? String.valueOf(testContext.get(key)) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static List<String> replaceListData(List<String> list) {
        return list.stream().map(AutomationUtils::getTestData).collect(Collectors.toList());
    }

    public static String getPropertyValue(String path, String key) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        return properties.getProperty(key);
    }

    /** Reads a file written during the run, such as the temp properties under target/. */
    public static String getTempPropertyValue(String path, String key) throws IOException {
        return getPropertyValue(path, key);
    }

    public static void writeDataToPropertyFile(String key, String value, String path) throws IOException {
        File file = new File(path);
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        } else {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    public static void writeDataToTextFile(String path, String line) throws IOException {
        Path file = Path.of(path).toAbsolutePath();
        Files.createDirectories(file.getParent());
        Files.writeString(file, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    public static Options createOptions() {
        return Options.builder().printSingleliner().useLongForm().build();
    }

    /** Each curl that RestAssured sends is kept in BaseStep.curls for the report. */
    public static List<CurlHandler> handler() {
        return List.of((curl, options) -> BaseStep.curls.add(curl));
    }
}
