/*
 * Step definitions that drive the engine's actions and helpers from feature files and check what
 * they return or leave behind: the shared test context, the logged request stream, files under
 * target/, the Zephyr API, and browser and device sessions. The browser and device steps walk a
 * table whose rows each name an action, an element id and a value. They keep the last driver they
 * used in static fields, so a later step can check that teardown quit it. Several steps read state
 * that earlier steps or hooks set, such as response, BaseStep.requestStream and
 * BaseStep.pipelineId, so the order of steps in a feature matters.
 */
package tests;

import er.automation.engine.actions.MobileActions;
import er.automation.engine.actions.UiActions;
import er.automation.engine.common.pages.FrappeApi;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.context.TestContext;
import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import io.appium.java_client.AppiumDriver;
import io.cucumber.java.en.Then;
import io.cucumber.java.en.When;
import io.restassured.RestAssured;
import io.restassured.path.json.JsonPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * The tests' own steps: they call the engine as a user's step definitions do and check what came
 * back.
 */
public class TestSteps extends Step {

    /**
     * Static, so it outlives this step instance; browserTornDown reads it after teardown has run.
     */
    static RemoteWebDriver lastBrowser;
    static AppiumDriver lastDevice;

    @Then("the response {string} is {string}")
    public void responseIs(String path, String expected) {
        // The expected text passes through getTestData, so "${token}" is compared with the context
        // value, and the actual value is turned into a string, so a JSON number 200 matches "200".
        Object actual = response.jsonPath().get(path);
        Assert.assertEquals(AutomationUtils.getTestData(expected), String.valueOf(actual));
    }

    @Then("the context {string} is {string}")
    public void contextIs(String key, String expected) {
        Object actual = AutomationUtils.get(key);
        // Numbers are compared as doubles within 1e-9, so an Integer 5 in the context matches "5"
        // or "5.0". The expected text must parse as a number here.
        if (actual instanceof Number number) {
            Assert.assertEquals(Double.parseDouble(expected), number.doubleValue(), 1e-9);
        } else {
            Assert.assertEquals(AutomationUtils.getTestData(expected), String.valueOf(actual));
        }
    }

    @When("the context holds {string} as {string}")
    public void contextHolds(String key, String value) {
        // The value is stored as written, without ${key} replacement.
        AutomationUtils.getTestContext().put(key, value);
    }

    @Then("login as {string} with password {string} fails with status {int}")
    public void loginFails(String user, String password, int status) throws IOException {
        // The login has to throw an AssertionError whose message contains, for example, "Status
        // 401". A login that succeeds fails this step.
        AssertionError error = Assert.assertThrows(AssertionError.class, () -> FrappeApi.userLogin(user, password));
        Assert.assertTrue(error.getMessage(), error.getMessage().contains("Status " + status));
    }

    @Then("the request log contains {string}")
    public void requestLogContains(String text) {
        Assert.assertTrue(BaseStep.requestStream.toString(), BaseStep.requestStream.toString().contains(text));
    }

    @Then("the request log after the last {string} lacks {string}")
    public void requestLogAfterLacks(String from, String text) {
        String requests = BaseStep.requestStream.toString();
        // The search starts at the last occurrence of from. When from is absent, lastIndexOf gives
        // -1 and substring throws.
        Assert.assertFalse(requests, requests.substring(requests.lastIndexOf(from)).contains(text));
    }

    @Then("the file {string} contains {string}")
    public void fileContains(String file, String text) throws IOException {
        Assert.assertTrue(Files.readString(Path.of(file)).contains(text));
    }

    @Then("the property {string} of {string} is {string}")
    public void propertyIs(String key, String file, String expected) throws IOException {
        // A missing key or file makes the comparison fail, through a null value or an IOException.
        Assert.assertEquals(expected, AutomationUtils.getPropertyValue(file, key));
    }

    @Then("the pipeline id is {int}")
    public void pipelineIdIs(int id) {
        Assert.assertEquals(id, BaseStep.pipelineId);
    }

    /** Lists what the Zephyr stand-in holds of a resource. */
    @Then("Zephyr holds {int} {word}")
    public JsonPath zephyrHolds(int count, String resource) {
        // Uses the same base URI and bearer token as ZephyrUtils.post, but sends a GET with no
        // project key. The JSON is returned so that zephyrExecution can read values[0] after the
        // count is checked.
        JsonPath list = RestAssured.given().baseUri(AutomationProperties.getProperty("zephyr.url", ""))
                .header("Authorization", "Bearer " + AutomationProperties.getProperty("zephyr.token", ""))
                .get("/" + resource).jsonPath();
        Assert.assertEquals(count, list.getInt("total"));
        return list;
    }

    @Then("Zephyr holds one execution {string} with status {string} in the run's cycle")
    public void zephyrExecution(String testCase, String status) throws IOException {
        // Exactly one execution must exist. Its cycle key must equal the testCycleId in
        // target/temp.properties, which is the value updateZephyrData posts.
        JsonPath executions = zephyrHolds(1, "testexecutions");
        Assert.assertEquals(testCase, executions.getString("values[0].testCaseKey"));
        Assert.assertEquals(status, executions.getString("values[0].statusName"));
        Assert.assertEquals(AutomationUtils.getTempPropertyValue("target/temp.properties", "testCycleId"), executions.getString("values[0].testCycleKey"));
        // createTestCycle names the cycle "Automation pipeline <id> <date>", so for id 42 the name
        // contains "pipeline 42".
        Assert.assertTrue(zephyrHolds(1, "testcycles").getString("values[0].name").contains("pipeline " + BaseStep.pipelineId));
    }

    /** Each row: action, element id, value. */
    @When("the user does in the browser")
    public void browser(List<List<String>> rows) {
        for (List<String> row : rows) {
            // Fetched again for each row, and lastBrowser follows it, so the field holds the
            // driver of the last row.
            UiActions ui = getUiActions();
            lastBrowser = (RemoteWebDriver) ui.driver;
            // The second cell becomes an element id even for actions that ignore it, such as open
            // and title.
            By by = By.id(row.get(1));
            String value = row.get(2);
            switch (row.get(0)) {
                // Page names are relative to src/test/resources/pages and are opened as file:
                // URIs.
                case "open" -> ui.getUrl(new File("src/test/resources/pages/" + value).toURI().toString());
                case "type" -> ui.type(value, by);
                case "click" -> ui.click(by);
                case "select" -> ui.select(value, by);
                case "verify" -> ui.getAndVerifyText(by, value);
                case "mismatch" -> Assert.assertThrows(AssertionError.class, () -> ui.getAndVerifyText(by, value));
                case "get" -> ui.getText(by, value);
                case "wait for" -> ui.waitAndVerifyText(by, value);
                case "wait visible" -> ui.waitForVisibilityOfWe(ui.driver.findElement(by));
                case "wait gone" -> Assert.assertTrue(ui.waitForAbsenceOfElementLocated(by));
                // The page's links must include one that makes verifyBrokenHref fail with a
                // message mentioning 404.
                case "broken links" -> Assert.assertTrue(Assert.assertThrows(AssertionError.class, ui::verifyBrokenHref).getMessage().contains("404"));
                case "visible" -> ui.verifyVisibilityOfWebElement(by);
                case "absent" -> ui.verifyAbsenceOfElement(by);
                // The value reads as name=expected, so "type=email" reads the type attribute and
                // expects "email". A value without = throws.
                case "attribute" -> Assert.assertEquals(value.split("=")[1], ui.getAttributeValue(by, value.split("=")[0]));
                case "tool tip" -> ui.verifyToolTip(by, value);
                case "js type" -> ui.typeUsingJavaScript(value, by);
                case "js click" -> ui.clickByJavaScript(by);
                case "new tab" -> ui.getUrlInNewTab(new File("src/test/resources/pages/" + value).toURI().toString());
                case "title" -> ui.verifyPageTitle(value);
                case "close tab" -> ui.closeChildWindowOrTab();
                case "upload" -> ui.uploadFile(value);
                // For storage rows the second cell is the localStorage key, not an element id.
                case "local storage" -> ui.setLocalStorage(Map.of(row.get(1), value));
                case "stored" -> Assert.assertEquals(value, ((JavascriptExecutor) ui.driver).executeScript("return localStorage.getItem(arguments[0])", row.get(1)));
                // A value such as "CONTROL+A" is split on + into the keys to press together.
                case "keys" -> UiActions.userEnterKeyboardKeys(List.of(value.split("\\+")));
                default -> Assert.fail("Unknown action " + row.get(0));
            }
        }
    }

    @Then("the browser of the scenario {string} is quit, its screenshots in its folder")
    public void browserTornDown(String scenario) {
        Assert.assertEquals("", TestContext.DESKTOP_BROWSER);
        // The check relies on quit having cleared the driver's session id.
        Assert.assertNull(lastBrowser.getSessionId());
        screenshotsIn(scenario);
    }

    static void screenshotsIn(String scenario) {
        // listFiles gives null for a missing folder, which is why the null check comes first.
        File[] shots = new File("target/screenshots/" + scenario).listFiles((dir, name) -> name.endsWith(".png"));
        Assert.assertTrue("No screenshots of " + scenario, shots != null && shots.length > 0);
    }

    /** Each row: action, resource id under com.er.app:id/, value. */
    @When("the user does on the device")
    public void device(List<List<String>> rows) throws Exception {
        for (List<String> row : rows) {
            MobileActions mobile = getMobileActions();
            lastDevice = mobile.appiumDriver;
            // Every id gets the app package prefix and is matched on resource-id through XPath.
            String id = "com.er.app:id/" + row.get(1);
            String value = row.get(2);
            By by = By.xpath("//*[@resource-id='" + id + "']");
            switch (row.get(0)) {
                case "click" -> mobile.click(by);
                case "click id" -> mobile.clicksByResourceId(id);
                case "click text" -> mobile.clicksByText(value);
                // The element's clicks attribute must equal the value, for example "2" after two
                // clicks.
                case "clicks" -> Assert.assertEquals(value, mobile.appiumDriver.findElement(by).getAttribute("clicks"));
                case "type" -> mobile.type(value, by);
                case "type id" -> mobile.typeByResourceId(value, id);
                case "get" -> mobile.getText(by, value);
                case "verify" -> mobile.verifyText(by, value);
                case "verify id" -> mobile.verifyTextByResourceId(value, id);
                case "mismatch" -> Assert.assertThrows(AssertionError.class, () -> mobile.verifyText(by, value));
                case "visible" -> mobile.verifyVisibilityOfWebElement(id);
                case "disabled" -> mobile.verifyDisabilityOfElement(id);
                case "present" -> mobile.verifyPresenceOfElement(by);
                case "absent" -> mobile.verifyAbsenceOfElement(id);
                case "wait and click" -> mobile.waitAndClickIfAvailable(by, 2);
                default -> Assert.fail("Unknown action " + row.get(0));
            }
        }
    }

    @Then("the device of the scenario {string} is quit, its screenshots in its folder")
    public void deviceTornDown(String scenario) {
        // Device teardown has to leave both the mobile OS and the mobile browser empty.
        Assert.assertEquals("", MobileTestContext.MOBILE_OS);
        Assert.assertEquals("", MobileTestContext.MOBILE_BROWSER);
        Assert.assertNull(lastDevice.getSessionId());
        screenshotsIn(scenario);
    }
}
