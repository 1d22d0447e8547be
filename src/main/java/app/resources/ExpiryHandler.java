package app.resources;

/**
 * Told when the trial period of the app is over.
 */
public interface ExpiryHandler {
    void g();
}
