package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Master data documents built from templates under api-request-body/ and from tables, saved by
 * savedocs.
 */
public class MasterDataPage {

    /** The template api-request-body/<file> as a document, its ${key} placeholders replaced. */
    static Map<String, Object> template(String file) throws IOException {
        return FrappeApi.parse(FrappeApi.body(file, "$"));
    }

    /** Row 0 names the fields; each later row gives the values of one document or child row. */
    static List<Map<String, Object>> rows(List<List<String>> table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<String> row : table.subList(1, table.size())) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < row.size(); i++) {
                values.put(table.get(0).get(i), AutomationUtils.getTestData(row.get(i)));
            }
            rows.add(values);
        }
        return rows;
    }

    /** Sets field to value; field NA merges the fields of value, a JSON object. */
    static void set(Map<String, Object> doc, String field, String value) throws IOException {
        value = AutomationUtils.getTestData(value);
        if (field.equals("NA")) {
            doc.putAll(FrappeApi.parse(value));
        } else {
            doc.put(field, value);
        }
    }

    /** Row [field, value, file]: the template <folder><file> with the field set. */
    static Map<String, Object> document(String folder, List<String> list) throws IOException {
        Map<String, Object> doc = template(folder + list.get(2));
        set(doc, list.get(0), list.get(1));
        return doc;
    }

    public static void createDocType(String doctype, List<String> list) throws IOException {
        FrappeApi.savedocs(document(doctype, list), "Save");
    }

    /** Row [field, value] set on the document "<doctype>.name" of the test context. */
    public static void updateDocType(String doctype, List<String> list) throws IOException {
        String name = String.valueOf(AutomationUtils.get(doctype + ".name"));
        if (list.get(0).equals("NA")) {
            FrappeApi.clientSetValueApi(doctype, name, list.get(1), "");
        } else {
            FrappeApi.clientSetValueApi(doctype, name, list.get(0), list.get(1));
        }
    }

    /** Each row updates the document found by its first field, or else is saved as a new one. */
    public static void createOrUpdateDocType(String doctype, List<List<String>> list) throws IOException {
        String first = list.get(0).get(0);
        for (Map<String, Object> row : rows(list)) {
            FrappeApi.clientGetValueApiByFiltersAndFieldName(doctype, FrappeApi.json(Map.of(first, row.get(first))), "name");
            Object name = AutomationUtils.get(doctype + ".name");
            if (name != null) {
                FrappeApi.clientSetValueApi(doctype, name.toString(), FrappeApi.json(row), "");
            } else {
                row.put("doctype", doctype);
                FrappeApi.savedocs(row, "Save");
            }
        }
    }

    static void runDocMethod(String method, Map<String, Object> doc) throws IOException {
        FrappeApi.runServerObject(Map.of("docs", FrappeApi.json(doc), "method", method));
    }

    public static void runServerObject(String method, List<String> list) throws IOException {
        runDocMethod(method, document(method, list));
    }

    public static void runServerObject(String method) throws IOException {
        runDocMethod(method, template(method + "/default-payload.json"));
    }

    public static void updateSalesPersonConfiguration() throws IOException {
        FrappeApi.savedocs(template("Sales Person Configuration/default-payload.json"), "Save");
    }

    /** Template Customer/<type>.json; each later row is a field and its value. */
    public static void newCustomerOnBoarding(String type, List<List<String>> list) throws IOException {
        Map<String, Object> doc = template("Customer/" + type + ".json");
        for (List<String> row : list.subList(1, list.size())) {
            set(doc, row.get(0), row.get(1));
        }
        FrappeApi.savedocs(doc, "Save");
    }

    public static void multiCustomerOnBoarding() throws IOException {
        FrappeApi.savedocs(template("Customer/default-payload.json"), "Save");
    }

    /** Rows [email, first name, role profile]. */
    public static void createNewUser(List<String> list) throws IOException {
        list = AutomationUtils.replaceListData(list);
        FrappeApi.savedocs(Map.of("doctype", "User", "email", list.get(0), "first_name", list.get(1),
                "role_profile_name", list.get(2), "send_welcome_email", 0), "Save");
    }

    /** The table rows are the invoice's items. */
    public static void createPurchaseInvoice(List<List<String>> listOfList) throws IOException {
        Map<String, Object> doc = template("Purchase Invoice/default-payload.json");
        doc.put("items", rows(listOfList));
        FrappeApi.savedocs(doc, "Submit");
    }

    public static void createPurchaseOrder(List<String> list) throws IOException {
        FrappeApi.savedocs(document("Purchase Order", list), "Submit");
    }

    static void createWareHouses(List<List<String>> list, int isGroup) throws IOException {
        for (Map<String, Object> row : rows(list)) {
            row.put("doctype", "Warehouse");
            row.put("is_group", isGroup);
            FrappeApi.savedocs(row, "Save");
        }
    }

    public static void createParentWareHouse(List<List<String>> listOflist) throws IOException {
        createWareHouses(listOflist, 1);
    }

    public static void createWareHouse(List<List<String>> listOflist) throws IOException {
        createWareHouses(listOflist, 0);
    }
}
