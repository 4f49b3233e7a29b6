Feature: Zephyr Scale results and the GitLab pipeline id

  Scenario: ENG-T1 a passing scenario posts its result
    Then the pipeline id is 4242

  Scenario: A scenario without a test case key posts nothing
    Then Zephyr holds one execution "ENG-T1" with status "Pass" in the run's cycle

  Scenario: ENG-T2 one folder and one cycle per run
    Then Zephyr holds 1 folders
    And Zephyr holds one execution "ENG-T1" with status "Pass" in the run's cycle
