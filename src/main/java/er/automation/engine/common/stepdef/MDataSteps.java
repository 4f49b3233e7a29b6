/*
 * Cucumber steps for master-data setup that pass table data to MasterDataPage and ItemOnboarding,
 * plus two bulk loops that build numbered records. Before each create call, the loops put
 * generated names and mobile numbers into AutomationUtils' test context, so those values are in
 * place when that pass's records are built. Tables arrive either as a List<String> or as rows of
 * cells, and each step passes them on in the shape its target method takes.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.ItemOnboarding;
import er.automation.engine.common.pages.MasterDataPage;
import er.automation.engine.helpers.AutomationUtils;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MDataSteps {
	/**
	 * The whole table, as rows of cells, is passed with the quoted doc type. MasterDataPage
	 * decides what each row means.
	 */
	@Given("{word} create or update {string} by api")
	public void create_record(String user, String docType, List<List<String>> list) throws IOException {
		MasterDataPage.createOrUpdateDocType(docType, list);
	}

	/**
	 * Create and update take a flat List<String> rather than rows.
	 */
	@Given("{word} create {string} by api")
	public void create_new_record(String user, String docType, List<String> list) throws IOException {
		MasterDataPage.createDocType(docType, list);
	}

	@Given("{word} update {string} by api")
	public void update_new_record(String user, String docType, List<String> list) throws IOException {
		MasterDataPage.updateDocType(docType, list);
	}

	@Given("{word} onboard new item with below data")
	public void onboardItem(String user, List<List<String>> list) throws IOException {
		ItemOnboarding.itemOnBoarding(list);
	}

	@Given("{word} create and approve stock entry")
	public void user_create_and_approve_stock_entry(String user, List<List<String>> list) throws IOException {
		ItemOnboarding.createAndUpdateStockEntry(list);
	}

	/**
	 * Reads only the second row, so the first row acts as a header. Its first three cells are
	 * taken, in order, as itemCode, uom and plName.
	 */
	@Given("{word} create item price by below data")
	public void user_create_item_price(String user, List<List<String>> list) throws IOException {
		String itemCode = list.get(1).get(0);
		String uom = list.get(1).get(1);
		String plName = list.get(1).get(2);
		ItemOnboarding.createItemPrice(itemCode, uom, plName);
	}

	/**
	 * The quoted text is the method name, passed to runServerObject along with the table values.
	 */
	@Given("{word} {string} by withRun on-boarding")
	public void with_run_on_boarding(String user, String methodName, List<String> list) throws IOException {
		MasterDataPage.runServerObject(methodName, list);
	}

	@Given("{word} update sales person config")
	public void update_sales_person_config(String user) throws IOException {
		MasterDataPage.updateSalesPersonConfiguration();
	}

	@Given("{word} onboard new {string} customer")
	public void onboard_new_customer_boarding(String user, String customerType, List<List<String>> dataTableList) throws IOException {
		MasterDataPage.newCustomerOnBoarding(customerType, dataTableList);
	}

	@Given("{word} create new user with role profile")
	public void create_new_user(String user, List<String> list) throws IOException {
		MasterDataPage.createNewUser(list);
	}

	/**
	 * Repeats limit times; a limit of zero or less runs nothing. Counters start at 26 for names
	 * and 136 for mobile suffixes, and both rise by one each pass. The first pass uses FirstName
	 * perf_wh1.sp26 and MobileNumber 9890959136; the second uses perf_wh1.sp27 and 9890959137.
	 */
	@Given("{word} {string} {int} times")
	public void with_run_on_boarding_multiple(String user, String methodName, int limit) throws IOException {
		int num = 26, mob = 136;
		for (int i = 1; i <= limit; i++) {

			// These entries are set before runServerObject and before the lists are built. The
			// lists carry ${FirstName} and ${LastName} placeholders named after these keys.
			AutomationUtils.getTestContext().put("FirstName", "perf_wh1.sp" + num);
			AutomationUtils.getTestContext().put("LastName", "automation");
			AutomationUtils.getTestContext().put("MobileNumber", "9890959" + mob);
			MasterDataPage.runServerObject(methodName);
			List<String> list1 = Arrays.asList("locality_name",
					"PERF-AUTOMATION-WH-1-LOCALITY-" + num, "/default-payload.json");
			List<String> list2 = Arrays.asList("name",
					"${FirstName}-beat-route", "/default-payload.json");
			List<String> list3 = Arrays.asList("NA", "{\"sales_person\":\"${FirstName} ${LastName}\"}", "/default-payload.json");
			// Creates Locality, Beat Route and Recurring Beat Plan in that order. Each is built
			// from a list of field, value and payload path; the last list has NA as its field and
			// a JSON string as its value.
			MasterDataPage.createDocType("Locality", list1);
			MasterDataPage.createDocType("Beat Route", list2);
			MasterDataPage.createDocType("Recurring Beat Plan", list3);
			// Both counters advance only after all three records for this pass are created.
			num++;
			mob++;
		}
	}

	/**
	 * Uses the same counter scheme, with num from 26 and mob from 300. The first pass creates
	 * PERF-AUTOMATION-WH-1-LOCALITY-26 and stores Locality as that name plus " - 411028",
	 * MobileNumber 9890956300 and CustomerName PERF-AUTOMATION-WH-1-CUSTOMER-26.
	 */
	@Given("{word} onboards customer {int} times")
	public void onboard_multiple_customers(String user, int limit) throws IOException, InterruptedException {
		int num = 26, mob = 300;
		for (int i = 1; i <= limit; i++) {
			// The territory is the same on every pass and is stored under both Territory.name and
			// Territory.
			AutomationUtils.getTestContext().put("Territory.name", "PERF-AUTOMATION-WH-1-TERRITORY-1");
			List<String> list1 = Arrays.asList("locality_name", "PERF-AUTOMATION-WH-1-LOCALITY-" + num,
					"/default-payload.json");
			// The locality is created before the remaining context entries are set.
			// multiCustomerOnBoarding runs only after all five entries are in place.
			MasterDataPage.createDocType("Locality", list1);
			AutomationUtils.getTestContext().put("Locality", "PERF-AUTOMATION-WH-1-LOCALITY-" + num + " - 411028");
			AutomationUtils.getTestContext().put("Territory", "PERF-AUTOMATION-WH-1-TERRITORY-1");
			AutomationUtils.getTestContext().put("MobileNumber", "9890956" + mob);
			AutomationUtils.getTestContext().put("CustomerName", "PERF-AUTOMATION-WH-1-CUSTOMER-" + num);
			MasterDataPage.multiCustomerOnBoarding();
			num++;
			mob++;
		}
	}

	/**
	 * Passes the table rows unchanged to createPurchaseInvoice.
	 */
	@Given("{word} create supplier invoice")
	public void create_supplier_invoice(String user, List<List<String>> listOfList) throws IOException {
		MasterDataPage.createPurchaseInvoice(listOfList);
	}

	@Given("{word} create purchase order")
	public void create_purchase_order(String user, List<String> list) throws IOException {
		MasterDataPage.createPurchaseOrder(list);
	}

	/**
	 * The parent and child warehouse steps both pass rows of cells; they differ only in the
	 * MasterDataPage method they call.
	 */
	@Given("{word} create new parent warehouse")
	public void create_new_parent_wh(String user, List<List<String>> listOflist) throws IOException {
		MasterDataPage.createParentWareHouse(listOflist);
	}

	@Given("{word} create new warehouse")
	public void create_new_wh(String user, List<List<String>> listOflist) throws IOException {
		MasterDataPage.createWareHouse(listOflist);
	}
}
