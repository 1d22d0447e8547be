package lib.app.core.model.common.config;

/**
 * The places of the border pictures around a page.
 */
public enum BorderPosition {
    TOP,
    TOP_LEFT,
    TOP_RIGHT,
    LEFT,
    RIGHT,
    BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
