/*
 * Orientations that, with a border position, key each border picture.
 */
package lib.app.core.model.common.config;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
