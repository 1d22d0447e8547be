package app.lib.base.common.core.model;

/**
 * The progress bar of a message page.
 */
public enum ProgressType {
    NONE,
    DETERMINATE,
    INDETERMINATE
}
