package er.automation.engine.helpers;

import er.automation.engine.setup.BaseStep;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.path.json.JsonPath;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Zephyr Scale API v2 at zephyr.url, authorised by the zephyr.token bearer token, for the project
 * zephyr.project.key.
 */
public class ZephyrUtils {

    static Logger log = LogManager.getLogger(ZephyrUtils.class);
    static final Pattern TEST_CASE_KEY = Pattern.compile("[A-Z][A-Z0-9_]*-T\\d+");

    static JsonPath post(String resource, Map<String, Object> fields) {
        Map<String, Object> body = new HashMap<>(fields);
        body.put("projectKey", AutomationProperties.getProperty("zephyr.project.key", ""));
        return RestAssured.given().baseUri(AutomationProperties.getProperty("zephyr.url", ""))
                .header("Authorization", "Bearer " + AutomationProperties.getProperty("zephyr.token", ""))
                .contentType(ContentType.JSON).body(body).post(resource)
                .then().statusCode(201).extract().jsonPath();
    }

    public static int createFolder(String folderType) {
        String name = AutomationProperties.getProperty("project.artifactId", "") + " " + LocalDate.now();
        return post("/folders", Map.of("name", name, "folderType", folderType)).getInt("id");
    }

    /** Creates the run's test cycle in the folder and returns its key. */
    public static String createTestCycle(int folderId) {
        String name = "Automation pipeline " + BaseStep.pipelineId + " " + LocalDate.now();
        return post("/testcycles", Map.of("name", name, "folderId", folderId)).getString("key");
    }

    /**
     * Posts the scenario's result to the test case whose key stands in its name, such as PRJ-T12,
     * in the run's test cycle. Does nothing unless zephyr.integration is true or when the name
     * carries no key.
     */
    public static void updateZephyrData(String scenarioName, String status) throws IOException {
        Matcher key = TEST_CASE_KEY.matcher(scenarioName);
        if (!AutomationProperties.getProperty("zephyr.integration", "false").equalsIgnoreCase("true") || !key.find()) {
            return;
        }
        String cycle = AutomationUtils.getTempPropertyValue(Constant.TEMP_PROPERTIES_PATH, "testCycleId");
        String statusName = status.equalsIgnoreCase("passed") ? "Pass" : "Fail";
        post("/testexecutions", Map.of("testCaseKey", key.group(), "testCycleKey", cycle, "statusName", statusName));
        log.info("Zephyr " + key.group() + " : " + statusName);
    }
}
