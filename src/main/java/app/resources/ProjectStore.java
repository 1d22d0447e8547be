/*
 * Keeps the app's base folder path and writes whole text files as UTF-8.
 */
package app.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Where the app keeps its own files.
 */
public class ProjectStore {
    private final String baseDirectory;

    public ProjectStore(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * The path is used as given, not joined to the base directory; an existing file is
     * overwritten, and any I/O failure returns false instead of throwing.
     */
    public boolean writeTextFile(String path, String text) {
        try (FileOutputStream output = new FileOutputStream(new File(path))) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
