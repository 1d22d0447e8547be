package app.lib.reader.common.base;

import app.field.FieldConfigList;
import base.app.core.lib.common.model.books.BookIndex;
import text.model.PreferenceStore;

/**
 * The state of a running app: its settings provider and the fields of its settings screen.
 */
public abstract class BaseSession {
    private FieldConfigList fields;
    /**
     * Names start empty rather than null, so the getters return null only after a setter is given
     * null.
     */
    private String appName = "";
    private String appId = "";
    private String version = "";

    public abstract SettingsProvider getSettingsProvider();

    /**
     * The app the session runs.
     */
    public BaseSession getApp() {
        // A base session is its own app.
        return this;
    }

    /**
     * Every book of the app by its code.
     */
    public abstract BookIndex getBookIndex();

    /**
     * The app's name.
     */
    public String g() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The app's id in the app store.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Clears only the cached fields; the next getFields builds them again.
     */
    public void reset() {
        fields = null;
    }

    /**
     * The text a placeholder id stands for; subclasses resolve their own ids.
     */
    protected String resolveText(String id) {
        // The base resolves every id to the empty string.
        return "";
    }

    /**
     * The fields of the settings screen, built on first use.
     */
    public FieldConfigList getFields() {
        // Built once and cached until reset.
        if (fields == null) {
            fields = new FieldConfigList();
            buildSettings(fields);
        }
        return fields;
    }

    protected void buildSettings(FieldConfigList settings) {
        // The base leaves the list empty; subclasses add their fields after calling this.
        settings.clear();
    }

    public boolean isBorderEnabled() {
        return getSettingsProvider().isBorderEnabled();
    }

    /**
     * Empty hooks, which subclasses override to add their own fields.
     */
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
