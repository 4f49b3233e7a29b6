/*
 * Keeps one lazily created UiActions per thread. The first getAction call opens a browser through
 * openBrowser, which picks Firefox or Chrome options from the browser property and then starts a
 * remote or local driver. DESKTOP_BROWSER is static and shared across threads, so it holds the
 * name of the browser opened most recently by any thread.
 */
package er.automation.engine.context;

import er.automation.engine.actions.UiActions;
import er.automation.engine.helpers.AutomationProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * The browser of the current thread. The first getAction opens the browser named by the browser
 * setting and sets DESKTOP_BROWSER to it; DESKTOP_BROWSER is "" while no browser is open.
 */
public class TestContext {

    public static String DESKTOP_BROWSER = "";
    /**
     * withInitial gives each thread its own context on its first getContext call.
     */
    public static ThreadLocal<TestContext> contextThread = ThreadLocal.withInitial(TestContext::new);

    private UiActions action;

    public static TestContext getContext() {
        return contextThread.get();
    }

    public UiActions getAction() {
        // Later calls on the same thread reuse this browser.
        if (action == null) {
            action = new UiActions(openBrowser());
        }
        return action;
    }

    static WebDriver openBrowser() {
        // Defaults to chrome. Any value other than firefox, in any case, gets Chrome options,
        // including chromeEmulator.
        String browser = AutomationProperties.getProperty("browser", "chrome");
        Capabilities options;
        if (browser.equalsIgnoreCase("firefox")) {
            options = new FirefoxOptions();
        } else {
            ChromeOptions chromeOptions = new ChromeOptions();
            String arguments = AutomationProperties.getProperty("browser.arguments", "");
            if (!arguments.isBlank()) {
                // Splits on commas and the spaces around them, so "--headless , --incognito" gives
                // two arguments.
                chromeOptions.addArguments(arguments.split("\\s*,\\s*"));
            }
            if (browser.equalsIgnoreCase("chromeEmulator")) {
                // Emulates the device named by emulator.device, which is an empty name if unset.
                chromeOptions.setExperimentalOption("mobileEmulation",
                        Map.of("deviceName", AutomationProperties.getProperty("emulator.device", "")));
            }
            options = chromeOptions;
        }
        WebDriver driver;
        // A remote driver is used for either browser whenever remote execution is on, with the
        // same options.
        if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            try {
                driver = new RemoteWebDriver(new URL(AutomationProperties.getProperty("remote.url", "")), options);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("remote.url is not a URL", e);
            }
        } else if (options instanceof FirefoxOptions firefoxOptions) {
            driver = new FirefoxDriver(firefoxOptions);
        } else {
            driver = new ChromeDriver((ChromeOptions) options);
        }
        // Set only after a driver was created, so a failed start leaves the previous value. The
        // value is the property as written, for example "Chrome".
        DESKTOP_BROWSER = browser;
        return driver;
    }
}
