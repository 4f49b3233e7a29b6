package er.automation.engine.helpers;

import java.io.File;

/**
 * Paths of the settings files the engine reads and of the result files it writes under target/.
 */
public class Constant {
    public static final String ENV_PROPERTIES_FILE_PATH = "src/test/resources/test-data/env.properties";
    public static final String UI_SCREEN_SHOT_PATH = "target/screenshots/";
    public static final String UPLOAD_FILE_PATH = new File("src/test/resources/test-data/upload-files").getAbsolutePath() + File.separator;
    public static final String TEMP_PROPERTIES_PATH = "target/temp.properties";
    public static final String PIPELINE_PROPERTIES_PATH = "target/pipeline.properties";
    public static final String AUTHOR_PROPERTIES_PATH = "target/author.properties";
    public static final String SCENARIO_TEXT_PATH = "target/scenario-results.txt";
}
