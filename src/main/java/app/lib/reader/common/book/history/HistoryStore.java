package app.lib.reader.common.book.history;

/**
 * The contents menu of the app: the name of its contents file.
 */
public class HistoryStore {
    private String fileName;

    /**
     * Sets the name of the contents file.
     */
    public void add(String fileName) {
        this.fileName = fileName;
    }

    public boolean isEnabled() {
        return fileName != null && !fileName.isEmpty();
    }

    public String getFileName() {
        return fileName;
    }
}
