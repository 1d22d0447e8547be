package app.resources;

import app.access.user.User;
import app.fragment.RegisterFragment;

/**
 * Keeps the user who signed up in the day's users file, saves the registration and lets the app in.
 */
public class RegisterListener implements RegisterFragment.Listener {
    private final BaseActivity activity;

    public RegisterListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserEntered(User user) {
        activity.getAppSession().y().addRecord(user, user.getDate());
        activity.getPreferences().edit()
                .putString("registered-user-id", Long.toString(user.getDate().getTime())).apply();
        activity.clearFragments();
        activity.showActionBar();
    }
}
