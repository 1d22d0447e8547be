package org.renvaren.app.android.common.components;

import app.field.FieldConfig;

/**
 * Told when a setting was changed in a settings dialog.
 */
public interface OnSettingChangedListener {
    /**
     * Called with the field of the setting that was changed.
     */
    void onSettingChanged(FieldConfig field);
}
