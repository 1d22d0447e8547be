package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.access.user.AccessPageBuilder;
import app.resources.AccessCodeListener;
import app.resources.AccessControl;
import app.resources.NotificationApplication;
import app.ui.util.UiUtils;

/**
 * Asks for the access code of this device; the device id can be shared to get one.
 */
public class AccessCodeDialog extends DialogFragment {
    private AccessCodeListener listener;

    public static AccessCodeDialog b(int statusBarHeight) {
        AccessCodeDialog dialog = new AccessCodeDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("top", statusBarHeight);
        dialog.setArguments(arguments);
        // Not cancelable: back or a tap outside does not close it, so only the page's links act.
        dialog.setCancelable(false);
        return dialog;
    }

    public void a(AccessCodeListener listener) {
        this.listener = listener;
    }

    private String getDeviceId() {
        AccessControl control = ((NotificationApplication) requireActivity().getApplication()).q();
        return control.d() ? control.a().get(0) : control.c();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NotificationApplication app = (NotificationApplication) requireActivity().getApplication();
        String html = new AccessPageBuilder(app.getBaseSession()).buildAccessCodePage(getDeviceId());
        return UiUtils.createPage(requireContext(), html, this::onLink);
    }

    private void onLink(String link) {
        // The device id is shared as plain text; the chooser's title is the id too.
        if (link.equals("SHARE")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getDeviceId());
            startActivity(Intent.createChooser(intent, getDeviceId()));
        } else if (link.startsWith("?")) {
            String code = Uri.parse("form://page/" + link).getQueryParameter("code");
            // The listener must be set through a() before a code is submitted; it is not kept in
            // the arguments.
            listener.onCodeEntered(code != null ? code : "");
        }
    }
}
