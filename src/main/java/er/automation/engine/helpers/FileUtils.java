package er.automation.engine.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtils {

    public static String readFile(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    /** Copies the files of src into dest, creating dest. A missing src copies nothing. */
    public static void copyFolder(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            org.apache.commons.io.FileUtils.copyDirectory(src, dest);
        }
    }

    public static void removeScreenShotDir(String path) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(path));
    }
}
