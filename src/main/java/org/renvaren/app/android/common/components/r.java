package org.renvaren.app.android.common.components;

/**
 * Told whether the app may be used after the access check.
 */
public interface r {
    void a(boolean granted);
}
