package base.app.core.lib.common.model;

/**
 * The kind of project the app was built from.
 */
public enum ProjectType {
    STANDARD,
    FCBH_DIGEST
}
