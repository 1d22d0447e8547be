package app.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The identity of this device for the app's access control: its device id, and the day the app was installed.
 */
public class AccessControl {
    private final Context context;

    public AccessControl(Context context) {
        this.context = context;
    }

    /**
     * The ids of this device (empty when it has none).
     */
    public List<String> a() {
        List<String> ids = new ArrayList<>();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isNotBlank(androidId)) {
            ids.add(androidId);
        }
        return ids;
    }

    /**
     * The ids whose access codes are accepted.
     */
    public Iterable<String> b() {
        return a();
    }

    /**
     * The id used when the device has none: the day the app was installed.
     */
    public String c() {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(installed));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean d() {
        return !a().isEmpty();
    }

    public boolean a(PermissionHelper helper) {
        return helper.isGranted();
    }
}
