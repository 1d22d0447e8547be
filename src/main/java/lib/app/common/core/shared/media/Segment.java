package lib.app.common.core.shared.media;

/**
 * A media file of a section: its name, its audio source and, once found, its path on the device.
 */
public class Segment {
    private String fileName;
    private String source;
    private String filePath;
    private boolean found;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The id of the audio source of the file.
     */
    public String getName() {
        return source;
    }

    public void setName(String source) {
        this.source = source;
    }

    public boolean isResolved() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public String getPath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
