package app.resources;

import org.renvaren.app.android.common.components.s;

/**
 * After the first notice that the trial is over the app goes on; it closes on later starts.
 */
public class ExpiryListener implements s {
    private final BaseActivity activity;

    public ExpiryListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.onBackHandled();
    }
}
