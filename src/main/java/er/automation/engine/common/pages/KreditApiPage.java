/*
 * Runs Kredit steps as thin calls into FrappeApi, so each request shares its site, headers and
 * status check, and each reply is stored in Step.response. The methods that take path and key read
 * that stored reply right after sending. setDetails only writes the test context.
 */
package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;

import io.restassured.http.Method;

import java.io.IOException;
import java.util.Map;

/**
 * Kredit's reads and writes, on the Frappe endpoints of FrappeApi.
 */
public class KreditApiPage {

    public static void getDocTypeDetailsByFiltersAndFields(String doctype, String filters, String fields, String path, String key) throws IOException {
        // fields is passed through as given, for example ["name","status"]. The reply's message is
        // a list.
        FrappeApi.send(Method.GET, FrappeApi.CLIENT + "get_list", FrappeApi.params("doctype", doctype, "filters", filters, "fields", fields));
        FrappeApi.save(path, key);
    }

    public static void getDocTypeDetailsByName(String doctype, String name, String path, String key) throws IOException {
        FrappeApi.clientGetApiByName(doctype, name, path, key);
    }

    public static void saveDocsPostApiWithPayload(String doctype, String json, String path, String key) throws IOException {
        FrappeApi.saveDocsPostApiWithPayload(doctype, json, path, key);
    }

    /** Keeps the value, as given, under "<doctype>.<fieldname>"; sends nothing. */
    public static void setDetails(String doctype, String fieldname, String value) {
        // Unlike clientGetValueApiByFiltersAndFieldName, the doctype, fieldname and value are not
        // resolved as test data.
        AutomationUtils.getTestContext().put(doctype + "." + fieldname, value);
    }

    /** As saveDocsPostApiWithPayload, with the document and action sent as form params. */
    public static void saveDocsPostApiWithFormData(String doctype, String json, String path, String key) throws IOException {
        // The same document as the JSON-body variant, but form-encoded, with doc as JSON text.
        FrappeApi.send(Method.POST, FrappeApi.SAVEDOCS, Map.of("doc", FrappeApi.json(FrappeApi.payload(doctype, json)), "action", "Save"));
        FrappeApi.save(path, key);
    }
}
