/*
 * Writes API call details into the Cucumber report: either curl commands paired with the response
 * log, or the request log followed by the stored response's status code and body. The second form
 * then closes both buffers.
 */
package er.automation.engine.teardown;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.setup.Step;

import io.cucumber.core.api.Scenario;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ApiTearDown {

    /**
     * Each curl is followed by the entire response buffer, so the response log repeats once per
     * curl. An empty list writes nothing.
     */
    public static void tearDown(Scenario scenario, List<String> curl, ByteArrayOutputStream rs) {
        for (String curlRequest : curl) {
            scenario.write(curlRequest);
            scenario.write(rs.toString());
        }
    }

    /**
     * Requires `Step.response` to be non-null, because the status code is read on every branch.
     */
    public static void tearDown(Scenario scenario, ByteArrayOutputStream requestS, ByteArrayOutputStream rs) {

        String PROJECT_NAME = AutomationProperties.getProperty("project.artifactId", "");
        try {
            // For `md-adapter` running remotely, only the status code is written. Every other case
            // also writes the request log and the response body.
            if (PROJECT_NAME.equalsIgnoreCase("md-adapter")) {
                if (AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("false")) {
                    scenario.write("Request : \n" + requestS.toString());
                    scenario.write("Response status code : " + Step.response.statusCode());
                    scenario.write("Response : \n" + Step.response.asString());
                } else
                    scenario.write("Response status code : " + Step.response.statusCode());
            } else {
                scenario.write("Request : \n" + requestS.toString());
                scenario.write("Response status code : " + Step.response.statusCode());
                scenario.write("Response : \n" + Step.response.asString());
            }
        } finally {
            // Buffer close errors are swallowed so they cannot replace an exception from the
            // writes.
            try {
                if (requestS != null) {
                    requestS.flush();
                    requestS.close();
                }
                if (rs != null) {
                    rs.flush();
                    rs.close();
                }
            } catch (Exception e) {

            }
        }
    }

}
