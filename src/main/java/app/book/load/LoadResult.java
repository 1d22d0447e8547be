package app.book.load;

/**
 * Whether a file was loaded, and the error when it was not.
 */
public class LoadResult {
    private final boolean ok;
    private final String error;

    public LoadResult(boolean ok, String error) {
        this.ok = ok;
        this.error = error;
    }
}
