package app.placeholder;

public class PlaceholderRenderer {

    // Not supported: always throws.
    public void render() {
        throw null;
    }
}
