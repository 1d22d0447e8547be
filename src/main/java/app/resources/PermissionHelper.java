/*
 * Checks and requests the phone-state permission for the activity it wraps.
 */
package app.resources;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the permission that reading the device id needs (request code 200).
 */
public class PermissionHelper {
    private final BaseActivity activity;

    public PermissionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Checked at each call, so a later grant or revoke in settings is seen next time.
     */
    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void request() {
        // The answer arrives in the activity's permission-result callback with request code 200.
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_PHONE_STATE }, 200);
    }
}
