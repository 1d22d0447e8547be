package app.resources;

import org.renvaren.app.android.common.components.s;

/**
 * Closes the app after an access error was shown.
 */
public class ErrorListener implements s {
    private final BaseActivity activity;

    public ErrorListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.finish();
    }
}
