package app.lib.reader.common.book.history;

import app.book.contents.ContentsModel;
import text.model.PreferenceStore;

/**
 * The contents screen of the app: the name of its contents file, its settings and its items.
 */
public class ContentsStore {
    private String fileName;
    /**
     * Settings and contents are made once and kept when the file name changes.
     */
    private final PreferenceStore preferences = new PreferenceStore();
    private final ContentsModel contents = new ContentsModel();

    /**
     * Sets the name of the contents file.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isEnabled() {
        // A null or empty file name means the app has no contents screen.
        return fileName != null && !fileName.isEmpty();
    }

    public String getFileName() {
        return fileName;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public ContentsModel getContents() {
        return contents;
    }
}
