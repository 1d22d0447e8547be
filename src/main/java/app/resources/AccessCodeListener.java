package app.resources;

/**
 * Checks an access code entered: a valid one is saved and lets the app in.
 */
public class AccessCodeListener {
    private final BaseActivity activity;

    public AccessCodeListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onCodeEntered(String code) {
        if (activity.isValidAccessCode(code)) {
            activity.saveAccessCode(code.replace(" ", ""));
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code"))
                    .commitNow();
            activity.onPermissionResult(200);
        } else {
            activity.showNotice(activity.getLocalizedString("Access_Code_Invalid"));
        }
    }
}
