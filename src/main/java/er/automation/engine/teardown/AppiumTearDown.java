/*
 * Collects the mobile session's screenshots into a folder named after the scenario and embeds a
 * failure screenshot when the scenario failed. It links that folder in the report and quits the
 * Appium driver unless a temp flag asks to keep it.
 */
package er.automation.engine.teardown;

import er.automation.engine.context.MobileTestContext;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumDriver;
import io.cucumber.core.api.Scenario;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.remote.SessionId;

public class AppiumTearDown extends Step {
    static Logger log = LogManager.getLogger(AppiumTearDown.class);

    public static void tearDown(Scenario scenario, AppiumDriver appiumDriver) throws IOException {
        log.info("######## In Appium tear down ###########");
        String scenarioName = scenario.getName();
        String path = null;
        try {
            SessionId id = appiumDriver.getSessionId();
            log.debug("SessionId : " + id);
            // Screenshots saved under the session id are copied into a folder named after the
            // scenario, then the session folder is deleted. For example, `<path>/abc123` is copied
            // into `<path>/Login works`.
            File sessionFolder = new File(Constant.UI_SCREEN_SHOT_PATH + id);
            File scenarioFolder = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName);
            path = scenarioFolder.getAbsolutePath();
            if (!scenarioFolder.exists()) {
                if (scenarioFolder.mkdir()) {
                    log.debug("Directory is created");
                }
            }
            FileUtils.copyFolder(sessionFolder, scenarioFolder);
            FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + id);
            // On failure, the action layer is called first with the scenario name, then a PNG
            // taken directly from the driver is embedded in the report.
            if (scenario.isFailed()) {
                getMobileActions().failedPageScreenShot(scenarioName);
                byte[] screenshot = appiumDriver.getScreenshotAs(OutputType.BYTES);
                scenario.embed(screenshot, "image/png", "Failure page screenshot");
            }
        } finally {
            scenario.write("All screenshots for user functional flow");
            scenario.write("file://" + path);
            try {
                // The driver is kept only when the temp property `mobileflag` reads "true". Any
                // other value, or a read error, clears the mobile settings, drops the thread-bound
                // entry and quits the driver.
                String value = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "mobileflag");
                if (!value.equalsIgnoreCase("true")) {
                    // Clearing MOBILE_OS and MOBILE_BROWSER makes the next afterScenario skip
                    // Appium teardown unless they are set again.
                    MobileTestContext.MOBILE_OS = "";
                    MobileTestContext.MOBILE_BROWSER = "";
                    MobileTestContext.appiumThread.remove();
                    appiumDriver.quit();
                }
            } catch (Exception e) {
                MobileTestContext.MOBILE_OS = "";
                MobileTestContext.MOBILE_BROWSER = "";
                MobileTestContext.appiumThread.remove();
                appiumDriver.quit();
            }
        }
    }
}
