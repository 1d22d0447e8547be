package lib.app.core.android.common.fragments;

/**
 * Unique ids for the fragments of the app.
 */
public class FragmentIds {
    private static int last = 0;

    public static synchronized int next() {
        return ++last;
    }
}
