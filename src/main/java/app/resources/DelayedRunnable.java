package app.resources;

/**
 * Opens the app once the right PIN was entered: removes the calculator and sign-up screens.
 */
public class DelayedRunnable implements Runnable {
    private final BaseActivity activity;

    public DelayedRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearFragments();
    }
}
