/*
 * Runs every feature under src/test/resources/features with steps from the engine and tests
 * packages and writes the JSON report to target/cucumber.json. Once the whole run has ended, it
 * reads that report back to check the engine's hooks.
 */
package tests;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.cucumber.junit.Cucumber;
import io.cucumber.junit.CucumberOptions;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.runner.RunWith;

@RunWith(Cucumber.class)
@CucumberOptions(features = "src/test/resources/features", glue = {"er.automation.engine", "tests"},
        plugin = {"pretty", "json:target/cucumber.json"})
public class RunCucumberTest {

    /** The report is written as the run ends: the API scenario of hooks.feature carries its traffic. */
    @AfterClass
    public static void reportHoldsApiTraffic() throws IOException {
        for (JsonNode feature : new ObjectMapper().readTree(new File("target/cucumber.json"))) {
            for (JsonNode scenario : feature.path("elements")) {
                if (scenario.path("name").asText().equals("Hooks attach API traffic")) {
                    String output = scenario.path("after").toString();
                    // Each of the four texts must appear in the after-hooks of the scenario with
                    // this name. Scenarios with other names are not checked, and the method passes
                    // when no scenario has that name.
                    for (String part : new String[]{"curl 'http", "Request : ", "Response status code : 200", "Logged In"}) {
                        Assert.assertTrue("Report lacks " + part + " : " + output, output.contains(part));
                    }
                }
            }
        }
    }
}
