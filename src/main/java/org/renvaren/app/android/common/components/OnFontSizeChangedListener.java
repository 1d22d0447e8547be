package org.renvaren.app.android.common.components;

/**
 * Told when the reader changed the text size.
 */
public interface OnFontSizeChangedListener {
    void onFontSizeChanged();
}
