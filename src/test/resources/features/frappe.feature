Feature: Frappe API steps

  Scenario: Login in each form
    Given admin login to application by api
      | Administrator | admin |
    Then the response "message" is "Logged In"
    When kredit login to "Kredit" by api
      | base.url | kredit@example.com | kredit-key | kredit-secret |
    And admin login to application by api
      | frappe.site | Administrator | admin |
    And admin login to application by api
      | http://localhost:8000 | Administrator | admin | login |
    And admin login to "frappe.site" application by api
      | Administrator | admin |
    And admin get list by frappe client getList api with filters
      | Workflow | {} |
    Then the request log after the last "/api/method/login" lacks "Authorization="
    And login as "Administrator" with password "wrong" fails with status 401

  Scenario: Read a document in every way
    Given admin login to application by api
      | Administrator | admin |
    And the context holds "code" as "PEN-1"
    And admin create record by frappe desk save docs api
      | Frappe/docs.json | item |
    When admin get details by frappe client get api with name
      | Item | ${Item.name} |
    Then the response "message.item_code" is "PEN-1"
    When admin get details by frappe client get api with name
      | Item | ${Item.name} | message.item_name | name1 |
    And admin get details by frappe client get api with single filter
      | Item | item_code | ${code} | message.item_group | group |
    And admin get details by frappe client get api with filters
      | Item | [["item_code", "like", "PEN%"]] | message.name | found |
    And admin retries and get details by frappe client get api with filters
      | Item | {"item_code": "${code}"} |
    And admin get list by frappe client getList api with filters
      | Item | {"item_group": "Products"} |
    Then the response "message[0].item_name" is "Pen"
    When admin get value by frappe client get value api with filters and fieldname
      | Item | {"item_code": "PEN-1"} | item_name |
    Then the context "Item.item_name" is "Pen"
    And the context "name1" is "Pen"
    And the context "group" is "Products"
    And the context "found" is "${Item.name}"

  Scenario: Write, update, set, delete
    Given admin login to application by api
      | Administrator | admin |
    And the context holds "code" as "PEN-2"
    When admin create record by frappe desk save docs api
      | Frappe/docs.json | item | docs[0].item_code | saved |
    Then the context "saved" is "PEN-2"
    When admin update record by frappe desk save docs api
      | Frappe/docs.json | update |
    Then the response "docs[0].item_name" is "Blue pen"
    When admin set value by frappe client set value api with filters and fieldname
      | Item | ${Item.name} | item_group | Tools |
    Then the response "message.item_group" is "Tools"
    When admin set value by frappe client set value api with filters and fieldname
      | Item | ${Item.name} | description | Zoë ₹ | message.description | description |
    Then the context "description" is "Zoë ₹"
    When admin create record by frappe desk save docs api with payload
      | Item Group | {"name": "Tools"} |
    Then the context "Item Group.name" is "Tools"
    When admin delete doc type
      | Item | ${Item.name} |
    And admin get value by frappe client get value api with filters and fieldname
      | Item | {"item_code": "PEN-2"} | name |
    Then the context "Item.name" is "null"

  Scenario: Workflow, super flow and power flow
    Given admin login to application by api
      | Administrator | admin |
    And admin create record by frappe desk save docs api
      | Frappe/docs.json | workflow |
    And admin create record by frappe desk save docs api
      | Frappe/docs.json | order |
    When admin apply work flow
      | Leave Application | ${Leave Application.name} | Review |
    Then the response "message.workflow_state" is "Pending"
    When admin apply super flow with reason
      | Leave Application | ${Leave Application.name} | Approve | urgent |
    Then the response "message.workflow_state" is "Approved"
    And the request log contains "reason=urgent"
    When admin apply power flow
      | Leave Application | ${Leave Application.name} | Reopen | message.workflow_state | reopened |
    Then the context "reopened" is "Draft"
    When admin apply super flow
      | Leave Application | ${Leave Application.name} | Review |
    And admin apply work flow
      | Leave Application | ${Leave Application.name} | Approve | approved |
    Then the context "approved" is "Approved"

  Scenario: Server calls, report view, doc type, reason, form params and headers
    Given admin login to application by api
      | Administrator | admin |
    And admin create record by frappe desk save docs api
      | Frappe/docs.json | mr |
    When admin generate mr by automation mr settings for wh "Stores"
    Then the response "docs[0].name" is "Automation MR Settings"
    And the request log contains 'args={"warehouse":"Stores"}'
    When admin run server object
      | dt     | Automation MR Settings |
      | dn     | Automation MR Settings |
      | method | generate_mr            |
    Then the response "docs[0].doctype" is "Automation MR Settings"
    When admin create record by frappe desk save docs api with payload
      | Item Group | {"name": "Products"} |
    And admin get details by reportview api
    Then the response "message.values.flatten().contains('Products')" is "true"
    When admin get doc type "Item Group"
    Then the response "docs[0].name" is "Item Group"
    When admin get doc type with different param
      | Item Group | 1 |
    Then the request log contains "with_parent=1"
    When admin update reason tracker
      | doctype                | name                   | reason    |
      | Automation MR Settings | Automation MR Settings | Stock out |
    Then the response "message.reason" is "Stock out"
    When the context holds "code" as "MR-1"
    And admin set api headers
      | X-Trace | ${code} |
    And admin hit post api with form param
      | resource  | /api/method/frappe.client.set_value |
      | doctype   | Automation MR Settings              |
      | name      | Automation MR Settings              |
      | fieldname | note                                |
      | value     | ${code}                             |
    Then the response "message.note" is "MR-1"
    And the request log contains "X-Trace=MR-1"

  Scenario: Purchase receipt, mapped invoice and cancel
    Given admin login to application by api
      | Administrator | admin |
    When admin create purchase receipt
      | supplier | Acme                               |
      | items    | [{"item_code": "PEN-1", "qty": 2}] |
    Then the response "docs[0].docstatus" is "1"
    When admin user make mapped doc
      | erpnext.stock.doctype.purchase_receipt.purchase_receipt.make_purchase_invoice | ${Purchase Receipt.name} |
    Then the response "docs[0].items[0].qty" is "2"
    When admin user create purchase invoice
    Then the response "docs[0].docstatus" is "1"
    And the response "docs[0].supplier" is "Acme"
    When admin cancel details by frappe desk save cancel api
      | Purchase Invoice | ${Purchase Invoice.name} |
    Then the response "docs[0].docstatus" is "2"
