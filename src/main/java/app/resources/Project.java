package app.resources;

/**
 * The app's project: its store of files.
 */
public class Project {
    private final ProjectStore store;

    public Project(ProjectStore store) {
        this.store = store;
    }

    public ProjectStore getStore() {
        return store;
    }
}
