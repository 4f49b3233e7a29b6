/*
 * Sets up and tears down each Cucumber scenario. A class-load block resolves a pipeline id, and a
 * before hook gives each scenario fresh RestAssured logging buffers, an empty curl list and an
 * optional Zephyr test cycle. The after hook then records the scenario result to text and property
 * files, hands the buffers and drivers to the API, Selenium and Appium teardown classes, pushes
 * the result to Zephyr, and closes the buffers. The static streams, `curls` and `Step.response`
 * are shared between the two hooks, so the before hook must run first.
 */
package er.automation.engine.setup;

import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.GitLabUtils;
import er.automation.engine.helpers.ZephyrUtils;
import er.automation.engine.teardown.ApiTearDown;
import er.automation.engine.teardown.AppiumTearDown;
import er.automation.engine.teardown.SeleniumTearDown;

import io.cucumber.core.api.Scenario;
import io.cucumber.java.After;
import io.cucumber.java.Before;
import io.restassured.RestAssured;
import io.restassured.filter.log.LogDetail;
import io.restassured.filter.log.RequestLoggingFilter;
import io.restassured.filter.log.ResponseLoggingFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseStep extends Step {

    static Logger log = LogManager.getLogger(BaseStep.class);

    /**
     * Recreated in every beforeScenario. The RestAssured filters fill them, ApiTearDown reads
     * them, and afterScenario closes them.
     */
    public static ByteArrayOutputStream requestStream, responseStream;
    public static PrintStream requestPrint, responsePrint;

    //This is for api curl
    public static List<String> curls = new ArrayList<>();
    /**
     * Replaced with a new empty list at the start of every scenario.
     */
    public static LinkedList<String> screenShotFile;
    /**
     * This stays 0 unless the static block reads a stored id or the GitLab lookup succeeds.
     */
    public static int pipelineId = 0;

    static {
        // This runs once, when the class loads. A readable stored value is used; GitLab is queried
        // only when that read throws, and the id it gives is stored for the next run.
        try {
            String value = AutomationUtils.getTempPropertyValue(Constant.PIPELINE_PROPERTIES_PATH, "pipelineId");
            log.info("pipelineId : " + value);
            pipelineId = Integer.parseInt(value);
        } catch (Exception e) {
            try {
                int projectId = GitLabUtils.getProjectId(AutomationProperties.getProperty("project.artifactId", ""));
                pipelineId = GitLabUtils.getPipelineId(projectId);
                AutomationUtils.writeDataToPropertyFile("pipelineId", String.valueOf(pipelineId), Constant.PIPELINE_PROPERTIES_PATH);
            } catch (Exception e1) {
                log.info("Pipeline id not found");
            }
        }
    }

    /**
     * Per-scenario setup: stores the scenario name in the test context, attaches fresh request and
     * response buffers to RestAssured, and resets the curl list.
     */
    @Before
    public void beforeScenario(Scenario scenario) throws IOException {
        log.debug("==================== In Before Scenario ====================");
        log.info("=============================================================");
        log.info("Scenario execution started : " + scenario.getName());
        AutomationUtils.getTestContext().put("scenarioName", scenario.getName());
        log.info("=============================================================");
        requestStream = new ByteArrayOutputStream();
        responseStream = new ByteArrayOutputStream();
        requestPrint = new PrintStream(requestStream);
        responsePrint = new PrintStream(responseStream);
        // The request log is pretty-printed and the response log is not. Registering both as
        // RestAssured's static filters routes every RestAssured call in the scenario into these
        // two buffers.
        RequestLoggingFilter reqLoggingFilter = new RequestLoggingFilter(LogDetail.ALL, true, requestPrint);
        ResponseLoggingFilter respLoggingFilter = new ResponseLoggingFilter(LogDetail.ALL, false, responsePrint);
        RestAssured.filters(reqLoggingFilter, respLoggingFilter);
        // `curls` is static, so clearing it keeps one scenario's curl commands out of the next
        // scenario's report.
        curls.clear();
        screenShotFile = new LinkedList<>();

        //This following section create zephyr test cycle
        if (AutomationProperties.getProperty("zephyr.integration", "false").equalsIgnoreCase("true")) {
            // The catch path runs only when reading the temp flag throws. It then creates a folder
            // and a cycle only if the configured `test.cycle.created` is "true", and stores both
            // the flag and the cycle id in the temp file so later scenarios can read them. When
            // the read succeeds, nothing is created, whatever the value.
            try {
                String value = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "test.cycle.created");
                if (value.equalsIgnoreCase("true")) {
                    log.info("Test cycle is already created");
                }
            } catch (Exception e) {
                if (AutomationProperties.getProperty("test.cycle.created", "false").equalsIgnoreCase("true")) {
                    int folderId = ZephyrUtils.createFolder("TEST_CYCLE");
                    String testCycleId = ZephyrUtils.createTestCycle(folderId);
                    AutomationUtils.writeDataToPropertyFile("test.cycle.created", "true", Constant.TEMP_PROPERTIES_PATH);
                    AutomationUtils.writeDataToPropertyFile("testCycleId", testCycleId, Constant.TEMP_PROPERTIES_PATH);
                }
            }
        } else {
            log.debug("Zephyr integration is disable");
        }
        //End zephyr test cycle
    }


    /**
     * Per-scenario teardown. Zephyr is updated in a finally block, so a failing API or Selenium
     * teardown still reports the scenario status.
     */
    @After
    public static void afterScenario(Scenario scenario) throws IOException {
        log.debug("====================  In After Scenario  ====================");
        String featureFileName = scenario.getId();
        if (featureFileName.contains("file:"))
            featureFileName = featureFileName.replace("file:", "");
        log.info(">>>>>>>>> " + featureFileName);
        // Example: id `file:src/test/resources/features/login/Login.feature:12` becomes
        // `login/Login.feature`. An id without the features path makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        featureFileName = featureFileName.split("src/test/resources/features/")[1].split(":")[0];
        // Each line has the form `login/Login.feature:::::::<name>=============PASSED`. Scenarios
        // whose name contains "close browser" are not recorded.
        if (!scenario.getName().toLowerCase().contains("close browser")) {
            AutomationUtils.writeDataToTextFile(Constant.SCENARIO_TEXT_PATH, featureFileName + ":::::::" + scenario.getName() + "=============" + scenario.getStatus().toString());
        }
        Collection<String> author = scenario.getSourceTagNames();
        // Only the first tag containing `elastic.run` is stored, without its leading @, under the
        // feature key. Each tag before it writes "-" to the same key, and a scenario with no tags
        // writes nothing.
        for (String name : author) {
            if (name.contains("elastic.run")) {
                name = name.substring(1); //Remove @ from elastic.run
                AutomationUtils.writeDataToPropertyFile(featureFileName, name, Constant.AUTHOR_PROPERTIES_PATH);
                break;
            } else
                AutomationUtils.writeDataToPropertyFile(featureFileName, "-", Constant.AUTHOR_PROPERTIES_PATH);
        }
        // Any exception from clearing the shared header map is ignored, so teardown continues.
        try {
            FrappeApi.frappeHeaderMap.clear();
        } catch (Exception ignore) {
        }
        try {
            //api Clean up
            if (response != null) {
                // This runs only when some step stored a RestAssured response. It writes each curl
                // command with the response log first, then the full request, status and body.
                ApiTearDown.tearDown(scenario, curls, responseStream);
                ApiTearDown.tearDown(scenario, requestStream, responseStream);
            }

            //selenium clean up
            if (TestContext.DESKTOP_BROWSER.equalsIgnoreCase("chrome") || TestContext.DESKTOP_BROWSER.equalsIgnoreCase("chromeEmulator") || TestContext.DESKTOP_BROWSER.equalsIgnoreCase("firefox"))
                SeleniumTearDown.tearDown(scenario, getUiActions().driver);

            //Appium clean up
            if (MobileTestContext.MOBILE_OS.equalsIgnoreCase("android") || MobileTestContext.MOBILE_BROWSER.equalsIgnoreCase("chrome")) {
                try {
                    // An Appium teardown error is only logged, so the remaining cleanup still
                    // runs.
                    AppiumTearDown.tearDown(scenario, getMobileActions().appiumDriver);
                } catch (Exception e) {
                    log.info(e.getMessage());
                }
            }
        } finally {
            //This section updates data in zephyr cycle
            ZephyrUtils.updateZephyrData(scenario.getName(), scenario.getStatus().toString());
            log.info("---->>>>>>>>>| " + scenario.getStatus() + " | " + scenario.getName() + " | ");
        }

        // These buffers are replaced by the next beforeScenario, so closing them here does not
        // affect later scenarios.
        try {
            requestStream.flush();
            requestStream.close();
            responseStream.flush();
            responseStream.close();
            requestPrint.flush();
            requestPrint.close();
            responsePrint.flush();
            responsePrint.close();
        } finally {
            log.info("");
        }
    }

}
