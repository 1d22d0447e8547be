package app.reader.lib.core.common.model;

/**
 * A setting: its key and value.
 */
public class SettingEntry {
    /**
     * The key is fixed once made; only the value can be replaced later.
     */
    private final String key;
    private String value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
