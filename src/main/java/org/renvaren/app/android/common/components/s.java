package org.renvaren.app.android.common.components;

/**
 * Told when a message dialog is closed.
 */
public interface s {
    void a();
}
