/*
 * Turns a finished browser scenario's screenshots into report attachments and ends its browser.
 * Shots saved under target/screenshots/<session id> are copied into target/screenshots/<scenario
 * name>, the session folder is deleted, and each file named in BaseStep.screenShotFile that is
 * found there is embedded as a PNG. The finally block makes the folder link and the quit decision
 * run even when gathering the shots throws.
 */
package er.automation.engine.teardown;

import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import io.cucumber.core.api.Scenario;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;

public class SeleniumTearDown extends Step {
    static Logger log = LogManager.getLogger(SeleniumTearDown.class);

    /**
     * Moves this session's screenshots into a folder named after the scenario and embeds them.
     * Adds a failure screenshot when the scenario failed, and quits the browser unless the
     * browserflag temp value is "true".
     */
    public static void tearDown(Scenario scenario, WebDriver driver) throws IOException {
        log.info("######## In Selenium tear down ###########");
        String scenarioName = scenario.getName();
        String path = null;
        try {
            // The session id names the folder this session's screenshots were saved in, so the
            // driver has to be a RemoteWebDriver.
            String id = String.valueOf(((RemoteWebDriver) driver).getSessionId());
            File folder = new File(Constant.UI_SCREEN_SHOT_PATH + scenarioName);
            path = folder.getAbsolutePath();
            // Created up front, so the folder and its report link exist even when the session
            // saved no shots.
            folder.mkdirs();
            FileUtils.copyFolder(new File(Constant.UI_SCREEN_SHOT_PATH + id), folder);
            FileUtils.removeScreenShotDir(Constant.UI_SCREEN_SHOT_PATH + id);
            for (String name : BaseStep.screenShotFile) {
                File shot = new File(folder, name);
                if (shot.exists()) {
                    scenario.embed(Files.readAllBytes(shot.toPath()), "image/png", name);
                }
            }
            // A failed scenario gets two extra shots: one saved through the UI actions and one
            // taken now and embedded.
            if (scenario.isFailed()) {
                getUiActions().failedPageScreenShot(scenarioName);
                scenario.embed(((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES), "image/png", "Failure page screenshot");
            }
        } finally {
            scenario.write("All screenshots for user functional flow");
            scenario.write("file://" + path);
            String value = null;
            try {
                value = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "browserflag");
            } catch (IOException e) {
                log.debug("No temp properties");
            }
            // The literal is the receiver, so a null value, as when temp.properties is missing,
            // quits the browser; only "true", in any case, keeps it open.
            if (!"true".equalsIgnoreCase(value)) {
                TestContext.DESKTOP_BROWSER = "";
                TestContext.contextThread.remove();
                driver.quit();
            }
        }
    }
}
