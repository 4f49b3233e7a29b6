/*
 * Maps each WRun step to a fixed resource key and posts a body through FrappeApi.sendJson, so
 * every reply must have status 200 and is stored for later save calls. The step's list supplies
 * the template file and the JSON key. getItemData is the only GET, and it sends no parameters.
 */
package er.automation.engine.common.pages;

import er.automation.engine.actions.ApiActions;

import io.restassured.http.Method;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The WRun app's API. Each call posts, as JSON, the body at jsonKey of a template file to the path
 * that api-resource-url.properties gives for the method's key.
 */
public class WRunCommonApiPage {

    static void post(String resourceKey, String file, String jsonKey) throws IOException {
        // The body text is resolved from the template first and then posted unchanged as JSON.
        FrappeApi.sendJson(ApiActions.getApiResourceUrlFromFile(resourceKey), FrappeApi.body(file, jsonKey));
    }

    /** Rows [file, jsonKey]. */
    static void post(String resourceKey, List<String> list) throws IOException {
        // The list needs at least two entries; any extra ones are ignored.
        post(resourceKey, list.get(0), list.get(1));
    }

    public static void makeSalesInvoiceByApi(List<String> list) throws IOException {
        post("make_sales_invoice", list);
    }

    public static void assignSalesInvoiceToDaByApi(List<String> list) throws IOException {
        post("assign_sales_invoice_to_da", list);
    }

    public static void assignCollectionTaskToDaByApi(List<String> list) throws IOException {
        post("assign_collection_task_to_da", list);
    }

    /** Row [file]; the body is at the state's key. */
    public static void deliverSalesInvoiceByApi(String state, List<String> list) throws IOException {
        // state is used as the JSON key inside the file, so list supplies only the file name.
        post("deliver_sales_invoice", list.get(0), state);
    }

    public static void modifySalesInvoiceByApi(List<String> list) throws IOException {
        post("modify_sales_invoice", list);
    }

    public static void makeSalesInvoiceOorByApi(List<String> list) throws IOException {
        post("make_sales_invoice_oor", list);
    }

    public static void getCatalogV2Api(List<String> list) throws IOException {
        post("get_catalog", list);
    }

    public static void getItemData() throws IOException {
        // Sends no parameters, but the reply is still checked for status 200.
        FrappeApi.send(Method.GET, ApiActions.getApiResourceUrlFromFile("get_item_data"), Map.of());
    }

    public static void placeOrderByApi(List<String> list) throws IOException {
        post("place_order", list);
    }

    public static void createCashReconciliationByApi(List<String> list) throws IOException {
        post("create_cash_reconciliation", list);
    }

    public static void createRemittanceByApi(List<String> list) throws IOException {
        post("create_remittance", list);
    }

    public static void createPaymentEntryByApi(List<String> list) throws IOException {
        post("create_payment_entry", list);
    }
}
