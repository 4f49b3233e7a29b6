Feature: Browser actions

  Scenario: Browser actions on a local page
    Given the context holds "user" as "Asha"
    When the user does in the browser
      | open          | -        | form.html         |
      | type          | name     | ${user}           |
      | click         | greet    |                   |
      | verify        | out      | Hello Asha        |
      | mismatch      | out      | Hello Ravi        |
      | get           | out      | greeting          |
      | select        | color    | Blue              |
      | verify        | chosen   | Blue              |
      | select        | color    | 1                 |
      | verify        | chosen   | Green             |
      | click         | later    |                   |
      | wait visible  | shown    |                   |
      | wait for      | late     | Ready             |
      | wait gone     | soon     |                   |
      | broken links  | -        |                   |
      | visible       | greet    |                   |
      | absent        | missing  |                   |
      | attribute     | greet    | title=Say hello   |
      | tool tip      | greet    | Say hello         |
      | js type       | name     | Ravi              |
      | js click      | greet    |                   |
      | verify        | out      | Hello Ravi        |
      | upload        | file     | upload.txt        |
      | verify        | fileName | upload.txt        |
      | click         | keys     |                   |
      | keys          | -        | ENTER             |
      | verify        | pressed  | Enter             |
      | local storage | token    | abc               |
      | stored        | token    | abc               |
      | new tab       | -        | other.html        |
      | title         | -        | Other page        |
      | close tab     | -        |                   |
      | title         | -        | Engine form       |
    Then the context "greeting" is "Hello Asha"

  Scenario: The browser is torn down after each scenario
    Then the browser of the scenario "Browser actions on a local page" is quit, its screenshots in its folder
