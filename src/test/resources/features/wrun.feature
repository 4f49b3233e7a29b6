Feature: WRun steps

  Scenario: The sales invoice chain of WRun
    Given admin login to application by api
      | Administrator | admin |
    When admin creates sales invoice by api for below data
      | WRun/invoice.json | invoice |
    Then the response "message.status" is "Draft"
    When admin assigns sales invoice to DA
      | WRun/invoice.json | assign |
    Then the response "message.delivery_agent" is "DA-1"
    When admin assigns collection task to DA
      | WRun/invoice.json | task |
    Then the response "message.sales_invoice" is "${Sales Invoice.name}"
    When admin delivers the Partial Sales Invoice by api
      | WRun/invoice.json |
    Then the response "message.status" is "Partly Delivered"
    When admin modifies the Sales Invoice by api
      | WRun/invoice.json | modify |
    Then the response "message.status" is "Modified"
    When admin makes Sales Invoice OOR by api
      | WRun/invoice.json | oor |
    And admin hit get_catalog api
      | WRun/invoice.json | catalog |
    Then the response "message[0].oor" is "1"
    And the response "message[0].qty" is "4"
    When admin places order for below data by api
      | WRun/invoice.json | order |
    Then the response "message.doctype" is "Sales Order"
    When admin creates cash reconciliation for below data
      | WRun/invoice.json | cash |
    Then the response "message.amount" is "500"
    When admin creates remittance for below data
      | WRun/invoice.json | remittance |
    And admin get item data
    Then the response "message.amount" is "[500]"
    When admin create payment entry
      | WRun/invoice.json | payment |
    Then the response "message.reference_name" is "${Sales Invoice.name}"
