package app.resources;

import org.renvaren.app.android.common.components.s;

/**
 * Asks for the permission once its explanation was read.
 */
public class PermissionRationaleListener implements s {
    private final BaseActivity activity;

    public PermissionRationaleListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        new PermissionHelper(activity).request();
    }
}
