/*
 * Builds REST Assured request specifications and resolves the inputs a request needs: base and
 * resource URLs from properties files, path parameters from Cucumber data tables, and JSON bodies
 * from request files. Keys that contain a slash are taken as literal values; other keys are looked
 * up in properties files. Values pass through AutomationUtils.getTestData before use. A step
 * typically converts a data table to a map, resolves its values with getPathParam, then passes
 * that map to setRequestSpecification.
 */
package er.automation.engine.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dzieciou.testing.curl.CurlRestAssuredConfigFactory;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.helpers.FileUtils;

import io.cucumber.datatable.DataTable;
import io.restassured.RestAssured;
import io.restassured.config.RestAssuredConfig;
import io.restassured.config.SSLConfig;
import io.restassured.filter.log.LogDetail;
import io.restassured.path.json.JsonPath;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiActions {

    static Logger log = LogManager.getLogger(ApiActions.class);

    /**
     * The curl-logging config also relaxes HTTPS validation and accepts any hostname. Path
     * parameters are attached only when the map is non-empty, so an empty map yields a
     * specification with no path params.
     */
    public static RequestSpecification setRequestSpecification(HashMap<String, String> param) {
        RestAssuredConfig config = CurlRestAssuredConfigFactory.createConfig(AutomationUtils.createOptions(), AutomationUtils.handler()).sslConfig(SSLConfig.sslConfig()
                .allowAllHostnames().relaxedHTTPSValidation());
        String PROJECT_NAME = AutomationProperties.getProperty("project.artifactId", "");

        RequestSpecification rs;
        // For the md-adapter artifact, only relaxed HTTPS validation is applied, with no curl
        // config and no failure logging; every other project logs the full request and response
        // when validation fails.
        if (PROJECT_NAME.equalsIgnoreCase("md-adapter")) {
            rs = RestAssured.given().relaxedHTTPSValidation();
        } else {
            rs = RestAssured.given().config(config).log().ifValidationFails(LogDetail.ALL, true);
        }
        if (param.size() > 0)
            rs.pathParams(param);
        return rs;
    }

    public static String getBaseUrlFromFile(String key) throws IOException {
        String baseUrl;

        // A slash marks the key as an already complete URL, so it is returned unchanged and the
        // environment properties file is not read.
        if (key.contains("/")) {
            baseUrl = key;
        } else {
            baseUrl = AutomationUtils.getPropertyValue(Constant.ENV_PROPERTIES_FILE_PATH, key);
            log.debug("Base url from " + Constant.ENV_PROPERTIES_FILE_PATH + " : " + baseUrl);
        }
        return baseUrl;
    }

    public static String getApiResourceUrlFromFile(String key) throws IOException {
        String resourceUrl;

        // With a slash the key is a path itself, though unlike the base URL it still goes through
        // getTestData; otherwise the key is looked up in the resource-url properties file first.
        if (key.contains("/")) {
            resourceUrl = AutomationUtils.getTestData(key);
        } else {
            resourceUrl = AutomationUtils.getPropertyValue("src/test/resources/test-data/api-resource-url.properties", key);
            resourceUrl = AutomationUtils.getTestData(resourceUrl);
            log.debug("Api resource url from src/test/resources/test-data/api-resource-url.properties : " + resourceUrl);
        }
        return resourceUrl;
    }

    public static HashMap<String, String> convertDataTableToMap(DataTable header) {
        HashMap<String, String> paramMap = new HashMap<>();
        List<List<String>> dataTable = header.cells();

        // Starting at row 1 skips the header row, and only the first two columns are read. For
        // example, rows [name,value],[id,42] produce {id=42}. Duplicate keys keep the last row's
        // value.
        for (int i = 1; i < dataTable.size(); i++) {
            String key = dataTable.get(i).get(0);
            String value = dataTable.get(i).get(1);
            paramMap.put(key, value);
        }
        log.debug("Request param : " + paramMap);
        return paramMap;
    }

    public static HashMap<String, String> getPathParam(HashMap<String, String> paramMap) {
        // Replaces values in place, so the caller's map is changed and the same instance is
        // returned.
        paramMap.replaceAll((k, v) -> AutomationUtils.getTestData(v));
        log.debug("Request param : " + paramMap);
        AutomationUtils.get("");
        return paramMap;
    }

    public static String readJsonFileAndReturnJsonObject(String filePath, String key) throws IOException {
        String jsonRequest = null;
        String json = FileUtils.readFile("src/test/resources/test-data/api-request-body/" + filePath);
        JsonPath jsonPath = new JsonPath(json);
        // Returns null when the file content is empty or when the trimmed key resolves to no value
        // in the JSON; otherwise the selected node is re-serialised as a JSON string.
        if (json != null && !json.isEmpty()) {
            ObjectMapper mapperObject = new ObjectMapper();
            Object value = jsonPath.get(key.trim());
            if (value != null)
                jsonRequest = mapperObject.writeValueAsString(jsonPath.getJsonObject(key.trim()));
        }
        log.debug("Request body : " + jsonRequest);
        return jsonRequest;
    }
}
