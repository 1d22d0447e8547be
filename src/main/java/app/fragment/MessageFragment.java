package app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.util.EnumSet;

import app.html.MessageHtmlBuilder;
import app.lib.base.common.core.model.ProgressType;
import app.resources.NotificationApplication;
import app.ui.util.UiUtils;
import text.model.DialogButton;

/**
 * A message dialog: the message page in a web view; its buttons reach the message's listener.
 */
public class MessageFragment extends DialogFragment {
    private MessageInfo info;
    private WebView page;

    public static MessageFragment newInstance(MessageInfo info) {
        MessageFragment fragment = new MessageFragment();
        // The info, with its listener, lives only in this field. The arguments keep title, message
        // and buttons for when the system recreates the dialog.
        fragment.info = info;
        Bundle arguments = new Bundle();
        arguments.putString("title", info.getTitle());
        arguments.putString("message", info.getMessage());
        arguments.putSerializable("buttons", info.getButtons());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (info == null) {
            // recreated by the system: the message comes back from its arguments, without its listener
            info = new MessageInfo(requireArguments().getString("title"), requireArguments().getString("message"));
            info.setButtons((EnumSet<DialogButton>) requireArguments().getSerializable("buttons"));
        }
        String html = new MessageHtmlBuilder(((NotificationApplication) requireActivity().getApplication()).getBaseSession())
                .buildMessage(info.getTitle(), info.getMessage(), null, info.getButtons(), ProgressType.NONE);
        page = UiUtils.createPage(requireContext(), html, this::onLink);
        return page;
    }

    private void onLink(String link) {
        if (link.startsWith("button-")) {
            // "button-" is 7 characters, so "button-x" gives "x".
            String id = link.substring(7);
            for (DialogButton button : DialogButton.values()) {
                if (button.getId().equals(id)) {
                    if (info.getListener() != null) {
                        // With a listener, closing the dialog is left to it; without one, a button
                        // just dismisses.
                        info.getListener().onButton(button);
                    } else {
                        dismiss();
                    }
                }
            }
        }
    }

    /**
     * Back or a tap outside closes the message as its buttons do: its listener runs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (info.getListener() != null) {
            info.getListener().onButton(DialogButton.CANCEL);
        }
    }

    /**
     * Moves the message's progress bar to the percentage.
     */
    public void updateProgress(int progress) {
        // Before onCreateView there is no page, and the call does nothing.
        if (page != null) {
            page.evaluateJavascript("updateProgress(" + progress + ")", null);
        }
    }
}
