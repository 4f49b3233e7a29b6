/*
 * Maps Cucumber Given steps for Frappe API calls onto static FrappeApi methods, one step method
 * per phrase. Most steps take a data table, which Cucumber converts to a List<String>, and pick a
 * FrappeApi overload by how many values it has, passing them in table order. A size with no
 * matching case makes the step do nothing, and the step still passes. The class keeps no state of
 * its own, so anything carried between steps lives in FrappeApi. Every step declares IOException,
 * so an error thrown by a call fails the scenario.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.FrappeApi;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrappeApiSteps {

    /**
     * The leading {word} matches one word of step text. The table supplies two, three or four
     * values, which go straight to the userLogin overload of the same arity. Example: a two-value
     * table calls userLogin(v0, v1).
     */
    @Given("{word} login to application by api")
    public void frappeLogin(String user, List<String> data) throws IOException {
        // There is no default branch. A table of one value, or of five or more, logs nothing in
        // and raises no error.
        switch (data.size()) {
            case 2 -> {
                FrappeApi.userLogin(data.get(0), data.get(1));
            }
            case 3 -> {
                FrappeApi.userLogin(data.get(0), data.get(1), data.get(2));
            }
            case 4 -> {
                FrappeApi.userLogin(data.get(0), data.get(1), data.get(2), data.get(3));
            }
        }
    }

    /**
     * This is the same phrase with a quoted {string} added. The quoted text becomes the first
     * argument, ahead of the first two table values, and any further table values are ignored.
     */
    @Given("{word} login to {string} application by api")
    public void frappeLogin(String user, String baseUrl, List<String> data) throws IOException {
        // The table needs at least two values. With fewer, data.get throws
        // IndexOutOfBoundsException.
        FrappeApi.userLogin(baseUrl, data.get(0), data.get(1));
    }


    /**
     * Only sizes 2 and 4 are handled. A three-value table matches no case and sends no request.
     */
    @Given("{word} get details by frappe client get api with name")
    public void get_details_by_api_with_name(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> {
                FrappeApi.clientGetApiByName(data.get(0), data.get(1));
            }
            case 4 -> {
                FrappeApi.clientGetApiByName(data.get(0), data.get(1), data.get(2), data.get(3));
            }
        }
    }


    /**
     * The single-filter lookup takes three or five values, one more than the by-name and filters
     * variants.
     */
    @Given("{word} get details by frappe client get api with single filter")
    public void get_details_by_api_with_single_filter(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 3 -> FrappeApi.clientGetApiBySingleFilter(data.get(0), data.get(1), data.get(2));
            case 5 -> FrappeApi.clientGetApiBySingleFilter(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4));
        }
    }

    @Given("{word} get details by frappe client get api with filters")
    public void get_details_by_api_with_filter(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.clientGetApiByFilters(data.get(0), data.get(1));
            case 4 -> FrappeApi.clientGetApiByFilters(data.get(0), data.get(1), data.get(2), data.get(3));
        }

    }

    /**
     * Uses the same two- or four-value dispatch as the filters step above, but calls the
     * WithRetrials overloads.
     */
    @Given("{word} retries and get details by frappe client get api with filters")
    public void get_details_by_api_with_filter_retrials(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.clientGetApiByFiltersWithRetrials(data.get(0), data.get(1));
            case 4 -> FrappeApi.clientGetApiByFiltersWithRetrials(data.get(0), data.get(1), data.get(2), data.get(3));
        }

    }

    /**
     * There is no size switch here. Exactly the first two values are used and any extras are
     * ignored.
     */
    @Given("{word} get list by frappe client getList api with filters")
    public void get_list_details_by_api_with_filter(String user, List<String> data) throws IOException {
        FrappeApi.clientGetListApiByFilters(data.get(0), data.get(1));
    }

    /**
     * Always passes the first three values, so the table needs at least three.
     */
    @Given("{word} get value by frappe client get value api with filters and fieldname")
    public void getvalue_by_api_with_filter_and_fieldname(String user, List<String> data) throws IOException {
        FrappeApi.clientGetValueApiByFiltersAndFieldName(data.get(0), data.get(1), data.get(2));
    }

    /**
     * Four or six values select the clientSetValueApi overload. Five values match nothing.
     */
    @Given("{word} set value by frappe client set value api with filters and fieldname")
    public void set_value_by_api(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 4 -> FrappeApi.clientSetValueApi(data.get(0), data.get(1), data.get(2), data.get(3));
            case 6 -> FrappeApi.clientSetValueApi(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4), data.get(5));
        }
    }

    /**
     * Two or four values choose the saveCancelApi overload. Other sizes do nothing.
     */
    @Given("{word} cancel details by frappe desk save cancel api")
    public void cancel_details_by_api(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.saveCancelApi(data.get(0), data.get(1));
            case 4 -> FrappeApi.saveCancelApi(data.get(0), data.get(1), data.get(2), data.get(3));
        }

    }


    /**
     * Dispatches on two or four values, like the payload and update variants further down.
     */
    @Given("{word} create record by frappe desk save docs api")
    public void create_details_by_api(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.saveDocsPostApi(data.get(0), data.get(1));
            case 4 -> FrappeApi.saveDocsPostApi(data.get(0), data.get(1), data.get(2), data.get(3));
        }
    }

    /**
     * Takes the raw table as rows of cells and passes the whole structure on unchanged, so the row
     * and column layout is fixed by postApiWithFormParamMap.
     */
    @Given("{word} hit post api with form param")
    public void post_api_form_param(String user, List<List<String>> datatableList) throws IOException {
        FrappeApi.postApiWithFormParamMap(datatableList);
    }

    /**
     * Needs at least four table values, which are passed to loginToKredit in order.
     */
    @Given("{word} login to {string} by api")
    public void login_to_kredit_by_api(String user, String applicationName, List<String> data) throws IOException {
        FrappeApi.loginToKredit(data.get(0), data.get(1), data.get(2), data.get(3));
    }


    @Given("{word} create record by frappe desk save docs api with payload")
    public void create_details_by_api_with_payload(String user, List<String> data) throws IOException {
        // Unlike the sibling steps, a two-value table is passed on as the whole list rather than
        // as two strings. Four values use the string overload.
        switch (data.size()) {
            case 2 -> FrappeApi.saveDocsPostApiWithPayload(data);
            case 4 -> FrappeApi.saveDocsPostApiWithPayload(data.get(0), data.get(1), data.get(2), data.get(3));
        }
    }

    /**
     * Uses the same two- or four-value split as the create step, routed to the PUT variant.
     */
    @Given("{word} update record by frappe desk save docs api")
    public void update_details_by_api(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.saveDocsPutApi(data.get(0), data.get(1));
            case 4 -> FrappeApi.saveDocsPutApi(data.get(0), data.get(1), data.get(2), data.get(3));

        }
    }

    /**
     * Three or five values choose the applySuperflow overload. The four-argument overload is
     * reached only through the with-reason step below.
     */
    @Given("{word} apply super flow")
    public void apply_super_flow(String user, List<String> data) throws IOException {
        if (data.size() == 3) {
            FrappeApi.applySuperflow(data.get(0), data.get(1), data.get(2));
        } else if (data.size() == 5) {
            FrappeApi.applySuperflow(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4));
        }
    }

    /**
     * Always calls the four-argument applySuperflow, so the table needs at least four values.
     */
    @Given("{word} apply super flow with reason")
    public void apply_super_flow_with_reason(String user, List<String> data) throws IOException {
        FrappeApi.applySuperflow(data.get(0), data.get(1), data.get(2), data.get(3));
    }

    /**
     * Three or four values select the workflowPostApi overload. Any other size is skipped.
     */
    @Given("{word} apply work flow")
    public void apply_work_flow(String user, List<String> data) throws IOException {
        if (data.size() == 3) {
            FrappeApi.workflowPostApi(data.get(0), data.get(1), data.get(2));
        } else if (data.size() == 4) {
            FrappeApi.workflowPostApi(data.get(0), data.get(1), data.get(2), data.get(3));
        }
    }

    /**
     * Three or five values select the applyPowerFlow overload. Four values do nothing here.
     */
    @Given("{word} apply power flow")
    public void apply_power_flow(String user, List<String> data) throws IOException {
        if (data.size() == 3) {
            FrappeApi.applyPowerFlow(data.get(0), data.get(1), data.get(2));

        } else if (data.size() == 5) {
            FrappeApi.applyPowerFlow(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4));
        }

    }

    /**
     * Two or four values choose the deleteDocType overload.
     */
    @Given("{word} delete doc type")
    public void delete_doc_type(String user, List<String> data) throws IOException {
        switch (data.size()) {
            case 2 -> FrappeApi.deleteDocType(data.get(0), data.get(1));
            case 4 -> FrappeApi.deleteDocType(data.get(0), data.get(1), data.get(2), data.get(3));
        }
    }

    /**
     * A two-column table becomes a Map from first-column keys to second-column values, passed
     * whole to runServerObject.
     */
    @Given("{word} run server object")
    public void run_server_object(String user, Map<String, String> formParamMap) throws IOException {
        FrappeApi.runServerObject(formParamMap);
    }

    /**
     * This overload names the doc type inline as a quoted string. The table form below passes two
     * values instead.
     */
    @Given("{word} get doc type {string}")
    public void get_doc_type(String user, String docType) throws IOException {
        FrappeApi.clientGetDocType(docType);
    }

    @Given("{word} get doc type with different param")
    public void get_doc_type(String user, List<String> data) throws IOException {
        FrappeApi.clientGetDocType(data.get(0), data.get(1));
    }

    /**
     * Takes no table. It always calls reportviewGet with the fixed first argument "Item Group" and
     * two empty strings.
     */
    @Given("{word} get details by reportview api")
    public void get_report_view(String user) throws IOException {
        FrappeApi.reportviewGet("Item Group", "", "");
    }

    /**
     * Shares the Java name get_report_view with the step above only as an overload. It runs
     * generateMR with the quoted warehouse name.
     */
    @Given("{word} generate mr by automation mr settings for wh {string}")
    public void get_report_view(String user, String whName) throws IOException {
        FrappeApi.generateMR(whName);
    }

    /**
     * Reads only the second row, so the first row acts as a header and any rows after the second
     * are ignored. That row needs at least three cells.
     */
    @Given("{word} update reason tracker")
    public void update_reason_tracker(String user, List<List<String>> list) throws IOException {
        List<String> valueList = list.get(1);
        FrappeApi.updateReasonTracker(valueList.get(0), valueList.get(1), valueList.get(2));
    }

    /**
     * The two-column table arrives as a key-to-value Map and is passed on whole.
     */
    @Given("{word} create purchase receipt")
    public void user_create_purchase_receipt(String user, Map<String, String> formParamMap) throws IOException {
        FrappeApi.createPurchaseReceipt(formParamMap);
    }

    /**
     * Uses the first two table values only.
     */
    @Given("{word} user make mapped doc")
    public void make_mapped_doc(String user, List<String> data) throws IOException {
        FrappeApi.makeMappedDoc(data.get(0), data.get(1));
    }

    /**
     * Takes no table; createPurchaseInvoice is called with no arguments.
     */
    @Given("{word} user create purchase invoice")
    public void create_purchase_invoice(String user) throws IOException {
        FrappeApi.createPurchaseInvoice();
    }

    /**
     * The two-column table is passed as a header-name-to-value Map. This is the only step here
     * that declares no IOException.
     */
    @Given("{word} set api headers")
    public void set_extra_api_header(String user, Map<String, String> header) {
        FrappeApi.setHeaderForFrappeApi(header);
    }
}
