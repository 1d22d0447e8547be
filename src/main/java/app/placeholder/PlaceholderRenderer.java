package app.placeholder;

public class PlaceholderRenderer {

    // Keeps nothing between sessions.
    public void reset() {
    }

    // Not supported: always throws.
    public void render() {
        throw null;
    }
}
