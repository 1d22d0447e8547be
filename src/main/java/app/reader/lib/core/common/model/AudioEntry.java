package app.reader.lib.core.common.model;

/**
 * One audio file: its name, length, volume, audio source and key.
 */
public class AudioEntry {
    private String id;
    private String fileName;
    private int length;
    private int volume = 100;
    private String source;
    private String key;

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Sets the obfuscation key, or (when isKey is false) the file name the text stands for.
     */
    public void setKey(String text, boolean isKey) {
        if (isKey) {
            key = text;
        } else {
            fileName = text;
        }
    }
}
