package app.ui.util;

/**
 * A storage volume of the device: its root folder.
 */
public class StorageInfo {
    private final String path;

    public StorageInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
