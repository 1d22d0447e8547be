package app.lib.reader.common.base;

import app.field.FieldConfigList;
import text.model.PreferenceStore;

/**
 * The state of a running app: its settings provider and the fields of its settings screen.
 */
public abstract class BaseSession {
    private FieldConfigList fields;

    public abstract SettingsProvider getSettingsProvider();

    public void reset() {
        fields = null;
    }

    /**
     * The text a placeholder id stands for; subclasses resolve their own ids.
     */
    protected String resolveText(String id) {
        return "";
    }

    /**
     * The fields of the settings screen, built on first use.
     */
    public FieldConfigList getFields() {
        if (fields == null) {
            fields = new FieldConfigList();
            buildSettings(fields);
        }
        return fields;
    }

    protected void buildSettings(FieldConfigList settings) {
        settings.clear();
    }

    public boolean isBorderEnabled() {
        return false;
    }

    protected void addAudioExtras(FieldConfigList settings, PreferenceStore preferences) {
    }

    protected void addNavigationExtras(FieldConfigList settings, PreferenceStore preferences) {
    }

    protected void addFeatureExtras(FieldConfigList settings, PreferenceStore preferences) {
    }

    protected void addAppExtras(FieldConfigList settings, PreferenceStore preferences) {
    }

    protected void addOtherExtras(FieldConfigList settings, PreferenceStore preferences) {
    }
}
