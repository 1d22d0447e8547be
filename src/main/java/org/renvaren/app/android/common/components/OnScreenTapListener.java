package org.renvaren.app.android.common.components;

/**
 * Told of taps on a page.
 */
public interface OnScreenTapListener {
    void handleSingleTap();

    void handleDoubleTap();
}
