/*
 * Wraps Frappe's HTTP endpoints for test steps. Each public method builds its parameters, passes
 * them to send or sendJson, and those build the request from request() and hand the reply to
 * check. check stores the reply in the shared Step.response field before asserting its status, so
 * save, which reads that field, only works after a send. The login methods rewrite the static site
 * and frappeHeaderMap, and every later request from any thread uses that state. Most step
 * arguments go through AutomationUtils.getTestData before they are sent.
 */
package er.automation.engine.common.pages;

import com.fasterxml.jackson.databind.ObjectMapper;

import er.automation.engine.actions.ApiActions;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.datatable.DataTable;
import io.restassured.http.ContentType;
import io.restassured.http.Method;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;

/**
 * Frappe's own endpoints under /api/method/. Every request goes to the site of the last login
 * (base.url before any) with frappeHeaderMap as headers; its response is kept in Step.response
 * and must have status 200. A document in the response (message, or docs[0]) has its name kept
 * in the test context as "<doctype>.name". The (path, key) forms also keep the response value at
 * path under key.
 */
public class FrappeApi extends Step {

    /**
     * Used only by save's debug line and by interrupted retries.
     */
    static Logger log = LogManager.getLogger(FrappeApi.class);

    /** Session and extra headers sent with every request; cleared after each scenario. */
    public static HashMap<String, String> frappeHeaderMap = new HashMap<>();

    static final String METHOD = "/api/method/";
    /**
     * Prefix for the frappe.client methods. Callers append get, get_list, get_value, set_value or
     * delete.
     */
    static final String CLIENT = METHOD + "frappe.client.";
    static final String SAVEDOCS = METHOD + "frappe.desk.form.save.savedocs";
    static final String WORKFLOW = METHOD + "frappe.model.workflow.apply_workflow";
    static final String RUN_DOC_METHOD = METHOD + "run_doc_method";
    /**
     * Shared by json, parse and createPurchaseReceipt to turn maps into JSON text and back.
     */
    static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Null until the first request or login. After that it keeps its value across scenarios,
     * because this class only ever replaces it.
     */
    static String site;

    /**
     * Builds a fresh specification on each call, so a caller's changes, such as sendJson's content
     * type, never carry over to the next request.
     */
    static RequestSpecification request() throws IOException {
        if (site == null) {
            site = ApiActions.getBaseUrlFromFile("base.url");
        }
        // Headers are read when the request is built, so a header change affects only requests
        // built after it.
        return ApiActions.setRequestSpecification(new HashMap<>()).baseUri(site).headers(frappeHeaderMap)
                .contentType(ContentType.URLENC.withCharset(StandardCharsets.UTF_8));
    }

    /** Sends the params, as query params for GET and form params for POST. */
    static Response send(Method method, String path, Map<String, ?> params) throws IOException {
        // Every send goes through check, so any status other than 200 fails the step with the
        // status and body in the assertion message.
        return check(request().params(params).request(method, path));
    }

    /**
     * The body must already be JSON text. It is posted unchanged, with the content type switched
     * from form encoding to JSON.
     */
    static Response sendJson(String path, String body) throws IOException {
        return check(request().contentType(ContentType.JSON).body(body).post(path));
    }

    static Response check(Response r) {
        // Stored before the assertion, so a failing step still leaves its response available to
        // later code.
        response = r;
        Assert.assertEquals("Status " + r.statusCode() + " : " + r.asString(), 200, r.statusCode());
        // The name is captured only from JSON replies; other content types are checked for status
        // alone.
        if (r.contentType().contains("json")) {
            // A map under message is taken first, since frappe.client.get returns the document
            // there. Otherwise docs[0] is used, which is where savedocs returns it. A list under
            // message, as from get_list, is skipped in favour of docs[0].
            Object doc = r.jsonPath().get("message");
            if (!(doc instanceof Map)) {
                doc = r.jsonPath().get("docs[0]");
            }
            // Both fields must be present. For example, docs[0] of
            // {"doctype":"Item","name":"ITM-1"} stores "Item.name" = "ITM-1", replacing any
            // earlier Item name.
            if (doc instanceof Map<?, ?> map && map.get("doctype") != null && map.get("name") != null) {
                AutomationUtils.getTestContext().put(map.get("doctype") + ".name", map.get("name"));
            }
        }
        return r;
    }

    /** Keeps the value at the JSON path of the last response under key. */
    static void save(String path, String key) {
        // Both path and key are resolved as test data, and the value is read from whichever call
        // last stored a response.
        Object value = response.jsonPath().get(AutomationUtils.getTestData(path));
        AutomationUtils.getTestContext().put(AutomationUtils.getTestData(key), value);
        log.debug(key + " : " + value);
    }

    /** Key and value pairs, each value through getTestData. */
    static Map<String, String> params(String... keyValues) {
        // LinkedHashMap keeps the pairs in call order. Keys are used as written. An odd number of
        // arguments throws IndexOutOfBoundsException at keyValues[i + 1], and a repeated key keeps
        // its last value.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], AutomationUtils.getTestData(keyValues[i + 1]));
        }
        return params;
    }

    /**
     * Text passes through as if it were already JSON. Anything else is serialized, so a map
     * {doctype=Item} becomes {"doctype":"Item"}.
     */
    static String json(Object value) throws IOException {
        return value instanceof String text ? text : mapper.writeValueAsString(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String json) throws IOException {
        // The raw LinkedHashMap keeps the template's field order when the map is written back out.
        return mapper.readValue(json, LinkedHashMap.class);
    }

    /** The JSON at jsonKey of the template api-request-body/<file>, its ${key} placeholders replaced. */
    static String body(String file, String jsonKey) throws IOException {
        // The inner lookups resolve the file name and the key; the outer one replaces placeholders
        // in the JSON text taken from the template.
        return AutomationUtils.getTestData(ApiActions.readJsonFileAndReturnJsonObject(
                AutomationUtils.getTestData(file), AutomationUtils.getTestData(jsonKey)));
    }

    static Response savedocs(Object doc, String action) throws IOException {
        // The document goes as JSON text in the form param doc. Map.of throws NullPointerException
        // if doc or action is null.
        return send(Method.POST, SAVEDOCS, Map.of("doc", json(doc), "action", action));
    }

    static String getDoc(String doctype, String name) throws IOException {
        // Returns the document under message as JSON text; flow posts this as the doc param.
        return json(send(Method.GET, CLIENT + "get", params("doctype", doctype, "name", name)).jsonPath().get("message"));
    }

    static void login(String siteKey, String usr, String pwd, String resource) throws IOException {
        // A null siteKey keeps the current site, which is base.url or the last site set.
        if (siteKey != null) {
            site = ApiActions.getBaseUrlFromFile(AutomationUtils.getTestData(siteKey));
        }
        // Drops any token header from loginToKredit, so only the session cookie authenticates
        // after this login.
        frappeHeaderMap.remove("Authorization");
        Response r = send(Method.POST, resource, params("usr", usr, "pwd", pwd));
        // Replaces the whole Cookie header with the new session id, discarding any earlier cookies
        // set there.
        frappeHeaderMap.put("Cookie", "sid=" + r.getCookie("sid"));
    }

    public static void userLogin(String usr, String pwd) throws IOException {
        login(null, usr, pwd, METHOD + "login");
    }

    public static void userLogin(String site, String usr, String pwd) throws IOException {
        login(site, usr, pwd, METHOD + "login");
    }

    public static void userLogin(String site, String usr, String pwd, String resource) throws IOException {
        // The resource is resolved through ApiActions.getApiResourceUrlFromFile, not used as a
        // path directly.
        login(site, usr, pwd, ApiActions.getApiResourceUrlFromFile(resource));
    }

    /** Token authentication; the logged user must be usr. */
    public static void loginToKredit(String siteKey, String usr, String apiKey, String apiSecret) throws IOException {
        site = ApiActions.getBaseUrlFromFile(AutomationUtils.getTestData(siteKey));
        // Removes any session cookie, so only the token authenticates.
        frappeHeaderMap.remove("Cookie");
        frappeHeaderMap.put("Authorization", "token " + AutomationUtils.getTestData(apiKey) + ":" + AutomationUtils.getTestData(apiSecret));
        Response r = send(Method.GET, METHOD + "frappe.auth.get_logged_user", Map.of());
        // Fails the step unless the server reports the resolved usr as the logged-in user.
        Assert.assertEquals("Logged user", AutomationUtils.getTestData(usr), r.jsonPath().getString("message"));
    }

    public static void setHeaderForFrappeApi(Map<String, String> header) {
        // Names are used as given and values are resolved; an existing header with the same name
        // is overwritten.
        header.forEach((name, value) -> frappeHeaderMap.put(name, AutomationUtils.getTestData(value)));
    }

    public static void clientGetApiByName(String doctype, String name) throws IOException {
        send(Method.GET, CLIENT + "get", params("doctype", doctype, "name", name));
    }

    public static void clientGetApiByName(String doctype, String name, String path, String key) throws IOException {
        clientGetApiByName(doctype, name);
        save(path, key);
    }

    public static void clientGetApiBySingleFilter(String doctype, String field, String value) throws IOException {
        // Builds a one-entry filter such as {"status":"Active"}, resolving both the field and the
        // value, then queries with it.
        clientGetApiByFilters(doctype, json(params(AutomationUtils.getTestData(field), value)));
    }

    public static void clientGetApiBySingleFilter(String doctype, String field, String value, String path, String key) throws IOException {
        clientGetApiBySingleFilter(doctype, field, value);
        save(path, key);
    }

    public static void clientGetApiByFilters(String doctype, String filters) throws IOException {
        // filters is JSON text, for example {"item_code":"X"}; it goes through getTestData like
        // the other values.
        send(Method.GET, CLIENT + "get", params("doctype", doctype, "filters", filters));
    }

    public static void clientGetApiByFilters(String doctype, String filters, String path, String key) throws IOException {
        clientGetApiByFilters(doctype, filters);
        save(path, key);
    }

    /** Up to 10 tries, 2 s apart, until the document is there. */
    public static void clientGetApiByFiltersWithRetrials(String doctype, String filters) throws IOException {
        // Built once and reused on every try.
        Map<String, String> params = params("doctype", doctype, "filters", filters);
        for (int i = 1; ; i++) {
            // check is bypassed here, so a non-200 reply does not fail the step before the last
            // try.
            Response r = request().params(params).get(CLIENT + "get");
            // The tenth try goes through check whatever its status, so a tenth failure fails the
            // step. At most nine sleeps add up to 18 s of waiting.
            if (r.statusCode() == 200 || i == 10) {
                check(r);
                return;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Catching the exception clears the thread's interrupted status, and the loop
                // carries on.
                log.info(e.getMessage());
            }
        }
    }

    public static void clientGetApiByFiltersWithRetrials(String doctype, String filters, String path, String key) throws IOException {
        clientGetApiByFiltersWithRetrials(doctype, filters);
        save(path, key);
    }

    public static void clientGetListApiByFilters(String doctype, String filters) throws IOException {
        // ["*"] asks for every field. message is a list here, so check records a name only if the
        // reply has a docs entry.
        send(Method.GET, CLIENT + "get_list", params("doctype", doctype, "filters", filters, "fields", "[\"*\"]"));
    }

    /** Keeps the value as "<doctype>.<fieldname>", null when no document matches. */
    public static void clientGetValueApiByFiltersAndFieldName(String doctype, String filters, String fieldname) throws IOException {
        // message maps each requested field to its value, or is null when no document matches.
        Map<?, ?> values = send(Method.GET, CLIENT + "get_value", params("doctype", doctype, "filters", filters, "fieldname", fieldname))
                .jsonPath().get("message");
        String field = AutomationUtils.getTestData(fieldname);
        // For example, doctype Customer and fieldname name store "Customer.name", which
        // createOrUpdateDocType reads back to choose between update and create.
        AutomationUtils.getTestContext().put(AutomationUtils.getTestData(doctype) + "." + field, values == null ? null : values.get(field));
    }

    public static void clientSetValueApi(String doctype, String name, String fieldname, String value) throws IOException {
        // createOrUpdateDocType passes JSON object text as the fieldname with an empty value, to
        // set several fields in one call.
        send(Method.POST, CLIENT + "set_value", params("doctype", doctype, "name", name, "fieldname", fieldname, "value", value));
    }

    public static void clientSetValueApi(String doctype, String name, String fieldname, String value, String path, String key) throws IOException {
        clientSetValueApi(doctype, name, fieldname, value);
        save(path, key);
    }

    public static void saveCancelApi(String doctype, String name) throws IOException {
        send(Method.POST, METHOD + "frappe.desk.form.save.cancel", params("doctype", doctype, "name", name));
    }

    public static void saveCancelApi(String doctype, String name, String path, String key) throws IOException {
        saveCancelApi(doctype, name);
        save(path, key);
    }

    /** Saves the document at jsonKey of the template file. */
    public static void saveDocsPostApi(String file, String jsonKey) throws IOException {
        // body returns JSON text, which json passes through unchanged.
        savedocs(body(file, jsonKey), "Save");
    }

    public static void saveDocsPostApi(String file, String jsonKey, String path, String key) throws IOException {
        saveDocsPostApi(file, jsonKey);
        save(path, key);
    }

    /** Updates the document at jsonKey of the template file, which carries its name. */
    public static void saveDocsPutApi(String file, String jsonKey) throws IOException {
        // The action is Update instead of Save, so the template must hold an existing document's
        // name.
        savedocs(body(file, jsonKey), "Update");
    }

    public static void saveDocsPutApi(String file, String jsonKey, String path, String key) throws IOException {
        saveDocsPutApi(file, jsonKey);
        save(path, key);
    }

    static Map<String, Object> payload(String doctype, String json) throws IOException {
        // The resolved JSON must be an object; its doctype field, if any, is overwritten on the
        // next line.
        Map<String, Object> doc = parse(AutomationUtils.getTestData(json));
        doc.put("doctype", AutomationUtils.getTestData(doctype));
        return doc;
    }

    /** Rows [doctype, json]: saves the document as a JSON body. */
    public static void saveDocsPostApiWithPayload(List<String> data) throws IOException {
        // Serialized twice: the document becomes text inside the body, giving
        // {"doc":"{...}","action":"Save"}. data needs at least two entries, and any extra ones are
        // ignored.
        sendJson(SAVEDOCS, json(Map.of("doc", json(payload(data.get(0), data.get(1))), "action", "Save")));
    }

    public static void saveDocsPostApiWithPayload(String doctype, String json, String path, String key) throws IOException {
        saveDocsPostApiWithPayload(List.of(doctype, json));
        save(path, key);
    }

    public static void deleteDocType(String doctype, String name) throws IOException {
        send(Method.POST, CLIENT + "delete", params("doctype", doctype, "name", name));
    }

    public static void deleteDocType(String doctype, String name, String path, String key) throws IOException {
        deleteDocType(doctype, name);
        save(path, key);
    }

    /** Posts the stored document and the action, and the reason unless it is null, to the resource. */
    static void flow(String resource, String doctype, String name, String action, String reason) throws IOException {
        // The document is fetched first, so the server's current copy is posted. A mutable HashMap
        // is used so that reason can be added.
        Map<String, String> params = new HashMap<>(Map.of("doc", getDoc(doctype, name), "action", AutomationUtils.getTestData(action)));
        if (reason != null) {
            params.put("reason", AutomationUtils.getTestData(reason));
        }
        // The resource, whether the workflow path or a key such as superflow, is resolved through
        // getApiResourceUrlFromFile.
        send(Method.POST, ApiActions.getApiResourceUrlFromFile(resource), params);
    }

    public static void workflowPostApi(String doctype, String name, String action) throws IOException {
        flow(WORKFLOW, doctype, name, action, null);
    }

    /** Keeps the new workflow state under key. */
    public static void workflowPostApi(String doctype, String name, String action, String key) throws IOException {
        workflowPostApi(doctype, name, action);
        // The path is fixed to the workflow_state of the returned document.
        save("message.workflow_state", key);
    }

    public static void applySuperflow(String doctype, String name, String action) throws IOException {
        flow("superflow", doctype, name, action, null);
    }

    public static void applySuperflow(String doctype, String name, String action, String reason) throws IOException {
        flow("superflow", doctype, name, action, reason);
    }

    public static void applySuperflow(String doctype, String name, String action, String path, String key) throws IOException {
        applySuperflow(doctype, name, action);
        save(path, key);
    }

    public static void applyPowerFlow(String doctype, String name, String action) throws IOException {
        flow("powerflow", doctype, name, action, null);
    }

    public static void applyPowerFlow(String doctype, String name, String action, String path, String key) throws IOException {
        applyPowerFlow(doctype, name, action);
        save(path, key);
    }

    /** Posts the map to run_doc_method as form params. */
    public static void runServerObject(Map<String, String> formParamMap) throws IOException {
        // getPathParam processes a mutable copy of the caller's map, and its result is sent as
        // form params.
        send(Method.POST, RUN_DOC_METHOD, ApiActions.getPathParam(new HashMap<>(formParamMap)));
    }

    public static void clientGetDocType(String doctype) throws IOException {
        send(Method.GET, METHOD + "frappe.desk.form.load.getdoctype", params("doctype", doctype));
    }

    public static void clientGetDocType(String doctype, String withParent) throws IOException {
        // with_parent is sent in addition to doctype, both resolved as test data.
        send(Method.GET, METHOD + "frappe.desk.form.load.getdoctype", params("doctype", doctype, "with_parent", withParent));
    }

    /** Empty fields ask for the names, empty filters for every document. */
    public static void reportviewGet(String doctype, String fields, String filters) throws IOException {
        // A null fields or filters argument throws NullPointerException at isEmpty.
        send(Method.POST, METHOD + "frappe.desk.reportview.get", params("doctype", doctype,
                "fields", fields.isEmpty() ? "[\"name\"]" : fields, "filters", filters.isEmpty() ? "[]" : filters));
    }

    public static void generateMR(String warehouse) throws IOException {
        // Runs generate_mr on the single doc, with args as JSON text such as
        // {"warehouse":"Stores"}.
        runServerObject(Map.of("dt", "Automation MR Settings", "dn", "Automation MR Settings", "method", "generate_mr",
                "args", json(params("warehouse", warehouse))));
    }

    public static void updateReasonTracker(String doctype, String name, String reason) throws IOException {
        // Sets the field reason on the named document through set_value.
        clientSetValueApi(doctype, name, "reason", reason);
    }

    /** Submits a Purchase Receipt of the map's fields; JSON text values are sent as JSON. */
    public static void createPurchaseReceipt(Map<String, String> formParamMap) throws IOException {
        Map<String, Object> doc = new LinkedHashMap<>(Map.of("doctype", "Purchase Receipt"));
        for (Map.Entry<String, String> entry : formParamMap.entrySet()) {
            String value = AutomationUtils.getTestData(entry.getValue());
            // A value starting with [ or { is parsed, so child tables go as lists. For example,
            // [{"item_code":"X"}] becomes a one-row list. Text that looks like JSON but is invalid
            // throws.
            doc.put(entry.getKey(), value.startsWith("[") || value.startsWith("{") ? mapper.readValue(value, Object.class) : value);
        }
        savedocs(doc, "Submit");
    }

    static void mappedDoc(String method, String sourceName, String action) throws IOException {
        // make_mapped_doc returns a new, unsaved document under message; savedocs then stores it
        // with the given action.
        Object doc = send(Method.POST, METHOD + "frappe.model.mapper.make_mapped_doc", params("method", method, "source_name", sourceName))
                .jsonPath().get("message");
        savedocs(doc, action);
    }

    public static void makeMappedDoc(String method, String sourceName) throws IOException {
        mappedDoc(method, sourceName, "Save");
    }

    /** Submits the Purchase Invoice mapped from the Purchase Receipt of the test context. */
    public static void createPurchaseInvoice() throws IOException {
        // Reads "Purchase Receipt.name", which check stores after a receipt is saved. If it is
        // missing, String.valueOf sends the text "null".
        mappedDoc("erpnext.stock.doctype.purchase_receipt.purchase_receipt.make_purchase_invoice",
                String.valueOf(AutomationUtils.get("Purchase Receipt.name")), "Submit");
    }

    /** Row 0 is | resource | key or path |; later rows are form params. */
    public static void postApiWithFormParamMap(List<List<String>> datatableList) throws IOException {
        // Row 0, column 1 names the resource key; the whole table, including row 0, is then turned
        // into form params.
        String resource = ApiActions.getApiResourceUrlFromFile(datatableList.get(0).get(1));
        send(Method.POST, resource, ApiActions.getPathParam(ApiActions.convertDataTableToMap(DataTable.create(datatableList))));
    }
}
