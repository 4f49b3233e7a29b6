/*
 * Cucumber steps that pass data-table values to KreditApiPage, plus one step that computes
 * interest, tax and a rounded-up paid amount and puts them in the shared test context for later
 * steps. Most steps first run the table through AutomationUtils.replaceListData and then read
 * values from the returned list, not the raw table.
 */
package er.automation.engine.common.stepdef;

import er.automation.engine.common.pages.KreditApiPage;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.setup.Step;

import io.cucumber.java.en.Given;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class KreditApiSteps extends Step {
    /**
     * Needs five values after replacement, passed in table order.
     */
    @Given("{word} get docType details by filters and fields")
    public void get_docType_details_by_filter_fields(String user, List<String> list) throws IOException {
        list = AutomationUtils.replaceListData(list);
        KreditApiPage.getDocTypeDetailsByFiltersAndFields(list.get(0), list.get(1), list.get(2), list.get(3),list.get(4));
    }
    /**
     * Four replaced values, in order, go to getDocTypeDetailsByName.
     */
    @Given("{word} get docType details by name")
    public void get_docType_details_by_filters(String user, List<String> list) throws IOException {
        list = AutomationUtils.replaceListData(list);
        KreditApiPage.getDocTypeDetailsByName(list.get(0), list.get(1), list.get(2), list.get(3));
    }
    @Given("{word} create record using save docs api by payload")
    public void save_docs_with_payload(String user, List<String> list) throws IOException {
        list = AutomationUtils.replaceListData(list);
        KreditApiPage.saveDocsPostApiWithPayload(list.get(0), list.get(1), list.get(2),list.get(3));
    }

    /**
     * Unlike its neighbours, this step uses the table as given, without replaceListData, and needs
     * three values.
     */
    @Given("{word} set docType details")
    public void set_doc_type_detail(String user, List<String> list) throws IOException {
        KreditApiPage.setDetails(list.get(0), list.get(1),list.get(2));
    }

    @Given("{word} create record by form data")
    public void record_form_data(String user, List<String> list) throws IOException {
        list = AutomationUtils.replaceListData(list);
        KreditApiPage.saveDocsPostApiWithFormData(list.get(0), list.get(1), list.get(2),list.get(3));
    }
    /**
     * Example: test data 1000, rate 1.5 and factor 0.18 give interest 15.00, tax 2.7, a sum of
     * 1017.7 and a stored PaidAmount of 1018.0.
     */
    @Given("{word} calculate paid amount for {string}")
    public void calculate_paid_amount(String user, String ft, List<String> list) {
        DecimalFormat decfor = new DecimalFormat("0.00");
        // The first cell is a key resolved through getTestData. The second and third cells are
        // parsed directly, so they must be numeric text.
        Double grandTotal = Double.parseDouble(AutomationUtils.getTestData(list.get(0)));
        Double interest = grandTotal * Double.parseDouble(list.get(1)) / 100;
        // Tax is computed on interest already rounded to two places, but the tax itself is left
        // unrounded.
        Double tax = Double.parseDouble(decfor.format(interest)) * Double.parseDouble(list.get(2));
        Double paidAmount = grandTotal + tax + Double.parseDouble(decfor.format(interest));
        // Math.ceil rounds up to the next whole number, so any fraction adds one: 1017.01 becomes
        // 1018.0.
        double roundedPaidAmount = Math.ceil(paidAmount);
        System.out.println("grandTotal>>>>>>>"+grandTotal);
        System.out.println("interest>>>>>>>"+Double.parseDouble(decfor.format(interest)));
        System.out.println("tax>>>>>>>"+tax);
        System.out.println("paidAmount>>>>>>>"+ roundedPaidAmount);
        // Interest is stored rounded to two places, Tax unrounded, and PaidAmount after the
        // ceiling.
        AutomationUtils.getTestContext().put("Interest", Double.parseDouble(decfor.format(interest)));
        AutomationUtils.getTestContext().put("Tax", tax);
        AutomationUtils.getTestContext().put("PaidAmount", roundedPaidAmount);
        // Reads the three values back by key and prints them.
        System.out.println("interest>>>>>>>"+AutomationUtils.get("Interest"));
        System.out.println("tax>>>>>>>"+AutomationUtils.get("Tax"));
        System.out.println("paidAmount>>>>>>>"+AutomationUtils.get("PaidAmount"));
    }
}
