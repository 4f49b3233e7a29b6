Feature: Master data steps

  Background:
    Given admin login to application by api
      | Administrator | admin |

  Scenario: Create, update and create or update a doc type
    When admin create "Locality" by api
      | locality_name | L-1 | /default-payload.json |
    Then the response "docs[0].locality_name" is "L-1"
    When admin update "Locality" by api
      | pincode | 411028 |
    Then the response "message.pincode" is "411028"
    When admin update "Locality" by api
      | NA | {"pincode": "411029", "city": "Pune"} |
    Then the response "message.city" is "Pune"
    When admin create or update "Locality" by api
      | locality_name | pincode |
      | L-1           | 411030  |
      | L-2           | 411031  |
    And admin get list by frappe client getList api with filters
      | Locality | [["locality_name", "in", ["L-1", "L-2"]]] |
    Then the response "message.pincode" is "[411030, 411031]"
    And the response "message[0].city" is "Pune"

  Scenario: Items, stock entry and item price
    When admin onboard new item with below data
      | item_code | item_name |
      | PEN-9     | Pen       |
    Then the response "docs[0].stock_uom" is "Nos"
    When admin create and approve stock entry
      | item_code | qty | t_warehouse |
      | PEN-9     | 10  | Stores      |
    Then the response "docs[0].docstatus" is "1"
    And the response "docs[0].items[0].qty" is "10"
    When admin create item price by below data
      | item_code | uom | price_list       |
      | PEN-9     | Nos | Standard Selling |
    Then the response "docs[0].price_list" is "Standard Selling"
    And the response "docs[0].price_list_rate" is "10"

  Scenario: Customers, user and warehouses
    When admin onboard new "retail" customer
      | field         | value       |
      | customer_name | Corner shop |
    Then the response "docs[0].customer_group" is "Retail"
    And the response "docs[0].customer_name" is "Corner shop"
    When admin onboards customer 2 times
    And admin get list by frappe client getList api with filters
      | Customer | {"territory": "PERF-AUTOMATION-WH-1-TERRITORY-1"} |
    Then the response "message.mobile_no" is "[9890956300, 9890956301]"
    And the response "message[1].locality" is "PERF-AUTOMATION-WH-1-LOCALITY-27 - 411028"
    When admin create new user with role profile
      | asha@example.com | Asha | Sales |
    And admin get details by frappe client get api with name
      | User | ${User.name} |
    Then the response "message.role_profile_name" is "Sales"
    When admin create new parent warehouse
      | warehouse_name | name   |
      | Stores         | Stores |
    Then the response "docs[0].is_group" is "1"
    When admin create new warehouse
      | warehouse_name | parent_warehouse |
      | Shelf          | ${Warehouse.name} |
    Then the response "docs[0].is_group" is "0"
    And the response "docs[0].parent_warehouse" is "Stores"

  Scenario: Purchase order and supplier invoice
    When admin create purchase order
      | supplier | Acme | /default-payload.json |
    Then the response "docs[0].docstatus" is "1"
    And the response "docs[0].items[0].item_code" is "PEN-9"
    When admin create supplier invoice
      | item_code | qty |
      | PEN-9     | 3   |
    Then the response "docs[0].docstatus" is "1"
    And the response "docs[0].items[0].qty" is "3"

  Scenario: WRun on-boarding, its loop and the sales person configuration
    Given the context holds "FirstName" as "Asha"
    When admin "onboard_sales_person" by withRun on-boarding
      | mobile_no | 9000000001 | /default-payload.json |
    Then the response "docs[0].first_name" is "Asha"
    And the response "docs[0].mobile_no" is "9000000001"
    When admin "onboard_sales_person" 2 times
    Then the response "docs[0].sales_person" is "perf_wh1.sp27 automation"
    When admin get list by frappe client getList api with filters
      | Beat Route | {"name": ["like", "perf_wh1.sp%"]} |
    Then the response "message.name" is "[perf_wh1.sp26-beat-route, perf_wh1.sp27-beat-route]"
    When admin update sales person config
    Then the response "docs[0].enabled" is "1"
