package app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.access.user.AccessPageBuilder;
import app.access.user.User;
import app.ui.util.UiUtils;

import java.util.Date;

/**
 * The sign-up form (or an admin's add-user form): submitting it hands the new user to the listener.
 */
public class RegisterFragment extends ScreenFragment {
    private Listener listener;

    public static RegisterFragment E() {
        return new RegisterFragment();
    }

    public void a(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int i() {
        return 24;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return UiUtils.createPage(requireContext(), new AccessPageBuilder(getSession()).buildAddUserPage(), this::onLink);
    }

    private void onLink(String link) {
        if (!link.startsWith("?")) {
            return;
        }
        Uri form = Uri.parse("form://page/" + link);
        User user = new User();
        user.setDate(new Date());
        for (String name : form.getQueryParameterNames()) {
            String value = form.getQueryParameter(name);
            if (name.equals("device-id")) {
                user.setDeviceId(value);
            } else if (name.startsWith("input-")) {
                user.setDetail(name.substring(6), value);
            }
        }
        listener.onUserEntered(user);
    }

    /**
     * Told of the user the form describes.
     */
    public interface Listener {
        void onUserEntered(User user);
    }
}
