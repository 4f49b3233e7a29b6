/*
 * Holds the most recent RestAssured response in shared static state and gives subclasses short
 * static access to the web and mobile contexts and their action objects.
 */
package er.automation.engine.setup;

import er.automation.engine.actions.MobileActions;
import er.automation.engine.actions.UiActions;
import er.automation.engine.context.MobileTestContext;
import er.automation.engine.context.TestContext;

import io.restassured.response.Response;

public class Step {
    /**
     * Static and shared by all steps. BaseStep runs API teardown only when this is non-null, and
     * ApiTearDown reads its status and body.
     */
    public static Response response;


    public static TestContext getContext() {
        return TestContext.getContext();
    }

    public static MobileTestContext getAppiumContext() {
        return MobileTestContext.getAppiumContext();
    }

    public static UiActions getUiActions() {
        return getContext().getAction();
    }

    public static MobileActions getMobileActions() {
        return getAppiumContext().getMobileAction();
    }
}
