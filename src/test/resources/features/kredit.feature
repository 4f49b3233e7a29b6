Feature: Kredit API steps

  Scenario: Kredit records and the paid amount
    Given agent login to "Kredit" by api
      | frappe.site | kredit@example.com | kredit-key | kredit-secret |
    When agent create record using save docs api by payload
      | Loan | {"amount": "1000", "status": "Open"} | docs[0].name | loan |
    And agent get docType details by name
      | Loan | ${loan} | message.amount | amount |
    Then the context "amount" is "1000"
    When agent get docType details by filters and fields
      | Loan | {"status": "Open"} | ["name", "amount"] | message[0].name | loanFound |
    Then the context "loanFound" is "${loan}"
    When agent create record by form data
      | Loan | {"amount": "${amount}"} | docs[0].amount | copied |
    Then the context "copied" is "1000"
    When agent set docType details
      | Loan | grand_total | 1000 |
    And agent calculate paid amount for "Loan"
      | Loan.grand_total | 1.5 | 0.18 |
    Then the context "Interest" is "15.0"
    And the context "Tax" is "2.7"
    And the context "PaidAmount" is "1018.0"
