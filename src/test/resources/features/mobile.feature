Feature: Mobile actions

  Scenario: Mobile actions on the stand-in device
    Given the context holds "phone" as "9890000001"
    When the user does on the device
      | click          | login    |            |
      | click id       | login    |            |
      | click text     | -        | Login      |
      | wait and click | login    |            |
      | clicks         | login    | 4          |
      | wait and click | hidden   |            |
      | clicks         | hidden   |            |
      | type id        | username | asha       |
      | verify id      | username | asha       |
      | type           | mobile   | ${phone}   |
      | get            | mobile   | typedPhone |
      | verify         | mobile   | 9890000001 |
      | mismatch       | mobile   | 9890000002 |
      | visible        | login    |            |
      | visible        | submit   |            |
      | disabled       | submit   |            |
      | present        | username |            |
      | absent         | missing  |            |
    Then the context "typedPhone" is "9890000001"

  Scenario: The device is torn down after each scenario
    Then the device of the scenario "Mobile actions on the stand-in device" is quit, its screenshots in its folder
