package er.automation.engine.common.pages;

import er.automation.engine.helpers.AutomationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Items, their stock and prices, from the templates Item/, Stock Entry/ and Item Price/.
 */
public class ItemOnboarding {

    /** Each row is an Item. */
    public static void itemOnBoarding(List<List<String>> list) throws IOException {
        for (Map<String, Object> row : MasterDataPage.rows(list)) {
            Map<String, Object> doc = MasterDataPage.template("Item/default-payload.json");
            doc.putAll(row);
            FrappeApi.savedocs(doc, "Save");
        }
    }

    /** The rows are the entry's items; the entry is saved, then submitted. */
    public static void createAndUpdateStockEntry(List<List<String>> list) throws IOException {
        Map<String, Object> doc = MasterDataPage.template("Stock Entry/default-payload.json");
        doc.put("items", MasterDataPage.rows(list));
        Object saved = FrappeApi.savedocs(doc, "Save").jsonPath().get("docs[0]");
        FrappeApi.savedocs(saved, "Submit");
    }

    public static void createItemPrice(String itemCode, String uom, String priceList) throws IOException {
        Map<String, Object> doc = MasterDataPage.template("Item Price/default-payload.json");
        doc.put("item_code", AutomationUtils.getTestData(itemCode));
        doc.put("uom", AutomationUtils.getTestData(uom));
        doc.put("price_list", AutomationUtils.getTestData(priceList));
        FrappeApi.savedocs(doc, "Save");
    }
}
