package app.resources;

import app.access.user.AccessPageBuilder;
import app.access.user.User;
import app.fragment.RegisterFragment;
import app.text.TextUtils;

/**
 * Keeps a user an admin added, and shows the access code of the user's device.
 */
public class AddUserListener implements RegisterFragment.Listener {
    private final BaseActivity activity;

    public AddUserListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserEntered(User user) {
        activity.getAppSession().y().addRecord(user, user.getDate());
        activity.refreshUserList();
        if (TextUtils.isNotBlank(user.getDeviceId())) {
            // the code the gate checks for that device
            ((RegisterFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Add"))
                    .showPage(new AccessPageBuilder(activity.getAppConfig()).buildShowCodePage(activity.decodeAccessCode(user.getDeviceId())));
        }
    }
}
