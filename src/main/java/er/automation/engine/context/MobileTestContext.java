package er.automation.engine.context;

import er.automation.engine.actions.MobileActions;
import er.automation.engine.helpers.AutomationProperties;

import io.appium.java_client.AppiumDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * The Appium session of the current thread. The first getMobileAction opens an AppiumDriver at
 * appium.url with every appium.caps.<name> setting as capability <name>, and sets MOBILE_OS and
 * MOBILE_BROWSER from mobile.os and mobile.browser; both are "" until then.
 */
public class MobileTestContext {

    public static String MOBILE_OS = "";
    public static String MOBILE_BROWSER = "";
    public static ThreadLocal<MobileTestContext> appiumThread = ThreadLocal.withInitial(MobileTestContext::new);

    static final String CAPS = "appium.caps.";

    private MobileActions mobileAction;

    public static MobileTestContext getAppiumContext() {
        return appiumThread.get();
    }

    public MobileActions getMobileAction() {
        if (mobileAction == null) {
            DesiredCapabilities capabilities = new DesiredCapabilities();
            for (String name : AutomationProperties.names()) {
                if (name.startsWith(CAPS)) {
                    capabilities.setCapability(name.substring(CAPS.length()), AutomationProperties.getProperty(name, ""));
                }
            }
            try {
                mobileAction = new MobileActions(new AppiumDriver(new URL(AutomationProperties.getProperty("appium.url", "")), capabilities));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("appium.url is not a URL", e);
            }
            MOBILE_OS = AutomationProperties.getProperty("mobile.os", "");
            MOBILE_BROWSER = AutomationProperties.getProperty("mobile.browser", "");
        }
        return mobileAction;
    }
}
