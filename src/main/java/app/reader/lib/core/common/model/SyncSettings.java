package app.reader.lib.core.common.model;

import text.model.PreferenceStore;

/**
 * The settings of the app's synchronisation.
 */
public class SyncSettings extends PreferenceStore {
}
