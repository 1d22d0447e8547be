package org.renvaren.app.android.common.components;

/**
 * Told when the text in the editor was changed.
 */
public interface OnTextChangedListener {
    void onTextChanged();
}
