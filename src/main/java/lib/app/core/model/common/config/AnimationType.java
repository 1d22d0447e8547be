package lib.app.core.model.common.config;

/**
 * How a story page's picture moves.
 */
public enum AnimationType {
    NONE,
    PAN_ZOOM
}
