@elastic.run.qa-team
Feature: Scenario hooks

  Scenario: Hooks attach API traffic
    Given admin login to application by api
      | Administrator | admin |

  Scenario: Hooks write the result of the scenario before
    Then the file "target/scenario-results.txt" contains "hooks.feature:::::::Hooks attach API traffic=============PASSED"
    And the property "hooks.feature" of "target/author.properties" is "elastic.run.qa-team"
