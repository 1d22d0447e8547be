package base.app.core.lib.common.model;

/**
 * What the app knows of the project it was built from.
 */
public class ProjectInfo {
    private final ProjectType type;

    public ProjectInfo(ProjectType type) {
        this.type = type;
    }

    public ProjectType getType() {
        return type;
    }
}
