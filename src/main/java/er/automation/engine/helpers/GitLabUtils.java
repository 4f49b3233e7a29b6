package er.automation.engine.helpers;

import io.restassured.RestAssured;
import io.restassured.path.json.JsonPath;
import io.restassured.specification.RequestSpecification;

import java.util.List;
import java.util.Map;

/**
 * GitLab API v4 at gitlab.url, authorised by the gitlab.token private token.
 */
public class GitLabUtils {

    static RequestSpecification gitLab() {
        return RestAssured.given().baseUri(AutomationProperties.getProperty("gitlab.url", ""))
                .header("PRIVATE-TOKEN", AutomationProperties.getProperty("gitlab.token", ""));
    }

    /** The id of the project whose name or path is the given name. */
    public static int getProjectId(String name) {
        JsonPath projects = gitLab().queryParam("search", name).get("/api/v4/projects").then().statusCode(200).extract().jsonPath();
        for (Map<String, Object> project : projects.<Map<String, Object>>getList("$")) {
            if (name.equals(project.get("name")) || name.equals(project.get("path"))) {
                return (Integer) project.get("id");
            }
        }
        throw new IllegalStateException("GitLab project not found : " + name);
    }

    /** The id of the project's newest pipeline. */
    public static int getPipelineId(int projectId) {
        List<Integer> ids = gitLab().queryParam("order_by", "id").queryParam("sort", "desc")
                .get("/api/v4/projects/" + projectId + "/pipelines").then().statusCode(200).extract().jsonPath().getList("id");
        return ids.get(0);
    }
}
