package app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.access.user.AccessPageBuilder;
import app.access.user.User;
import app.access.user.UserField;
import app.text.TextUtils;
import text.model.AccessConfig;
import text.model.AccessType;
import app.ui.util.UiUtils;

import java.util.Date;

/**
 * The sign-up form (or an admin's add-user form): a submission that fills every required field hands the
 * new user to the listener; a sign-up shows the registration-completed page first, whose Start does it.
 */
public class RegisterFragment extends ScreenFragment {
    private Listener listener;
    private WebView page;
    private User registered;

    public static RegisterFragment E() {
        return new RegisterFragment();
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getScreenId() {
        return 24;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = UiUtils.createPage(requireContext(), new AccessPageBuilder(getSession()).buildAddUserPage(), this::onLink);
        return page;
    }

    private void onLink(String link) {
        if (!link.startsWith("?")) {
            return;
        }
        // Once registered is set, the form is never read again; any submitted link hands on the
        // same user.
        if (registered != null) {
            listener.onUserEntered(registered); // Start on the registration-completed page
            return;
        }
        Uri form = Uri.parse("form://page/" + link);
        User user = new User();
        // Stamped with the time of submission.
        user.setDate(new Date());
        for (String name : form.getQueryParameterNames()) {
            String value = form.getQueryParameter(name);
            // Only device-id and input- fields count: "input-email" gives the detail email. Other
            // names are ignored.
            if (name.equals("device-id")) {
                user.setDeviceId(value);
            } else if (name.startsWith("input-")) {
                user.setDetail(name.substring(6), value);
            }
        }
        AccessConfig access = getSession().getSettingsProvider().getAccessConfig();
        for (UserField field : access.getUserFields()) {
            // Fields are checked in the config's order. The first blank required one gets the
            // focus, and nothing is handed on.
            if (field.isRequired() && TextUtils.isBlank(user.getDetails().getValue(field.getName()))) {
                page.evaluateJavascript("document.getElementById('input-" + field.getName() + "').focus()", null);
                return; // refused: the form stays
            }
        }
        // Without a device id a code-required submission is dropped without a message; the form
        // stays.
        if (access.getCodeRequirement() == AccessType.CODE_REQUIRED && TextUtils.isBlank(user.getDeviceId())) {
            return;
        }
        if (access.getCodeRequirement() == AccessType.REGISTER) {
            registered = user;
            showPage(new AccessPageBuilder(getSession()).buildRegistrationCompletedPage(user));
        } else {
            listener.onUserEntered(user);
        }
    }

    /**
     * Shows the page that follows the form.
     */
    public void showPage(String html) {
        // The asset base URL lets the page's relative links load from the app's assets. Needs the
        // view made by onCreateView.
        page.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * Told of the user the form describes.
     */
    public interface Listener {
        void onUserEntered(User user);
    }
}
