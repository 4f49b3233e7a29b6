/*
 * Cucumber steps for sales invoice, order, catalog, reconciliation and payment API actions. Each
 * passes its data table, as a List<String>, to one static WRunCommonApiPage method without reading
 * it, so the count and order of values are set by that method. Every step declares IOException, so
 * a failed call fails the scenario.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.WRunCommonApiPage;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.util.List;

public class WRunCommonApiSteps {
	/**
	 * A table with a single column or a single row converts to this List<String>.
	 */
	@Given("{word} creates sales invoice by api for below data")
	public void createsSinvByApi(String user, List<String> list) throws IOException {
		WRunCommonApiPage.makeSalesInvoiceByApi(list);
	}

	@Given("{word} assigns sales invoice to DA")
	public void assignSinvToDaByApi(String user, List<String> list) throws IOException {
		WRunCommonApiPage.assignSalesInvoiceToDaByApi(list);
	}

	@Given("{word} assigns collection task to DA")
	public void assignCollectionTaskByApi(String user, List<String> list) throws IOException {
		WRunCommonApiPage.assignCollectionTaskToDaByApi(list);
	}

	/**
	 * The {word} after "delivers the" captures one word, which is passed as state ahead of the
	 * list.
	 */
	@Given("{word} delivers the {word} Sales Invoice by api")
	public void deliver_invoice_by_api(String user, String state, List<String> list) throws IOException {
		WRunCommonApiPage.deliverSalesInvoiceByApi(state, list);
	}

	@Given("{word} modifies the Sales Invoice by api")
	public void modify_invoice_by_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.modifySalesInvoiceByApi(list);
	}

	@Given("{word} makes Sales Invoice OOR by api")
	public void make_invoice_oor_by_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.makeSalesInvoiceOorByApi(list);
	}

	/**
	 * The step text says get_catalog; the table goes to getCatalogV2Api as is.
	 */
	@Given("{word} hit get_catalog api")
	public void get_catalog_v2_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.getCatalogV2Api(list);
	}

	/**
	 * The only step here without a table; getItemData is called with no arguments.
	 */
	@Given("{word} get item data")
	public void get_item_data(String user) throws IOException {
		WRunCommonApiPage.getItemData();
	}

	@Given("{word} places order for below data by api")
	public void place_order_by_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.placeOrderByApi(list);
	}

	@Given("{word} creates cash reconciliation for below data")
	public void create_cash_reconciliaion_by_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.createCashReconciliationByApi(list);
	}

	@Given("{word} creates remittance for below data")
	public void create_remittance_by_api(String user, List<String> list) throws IOException {
		WRunCommonApiPage.createRemittanceByApi(list);
	}

	/**
	 * Like the steps above, the table goes on unread to createPaymentEntryByApi.
	 */
	@Given("{word} create payment entry")
	public void create_payment_entry(String user, List<String> list) throws IOException {
		WRunCommonApiPage.createPaymentEntryByApi(list);
	}

}
