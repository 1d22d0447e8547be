package app.resources;

import org.renvaren.app.android.common.components.s;

import text.model.DialogButton;

/**
 * Told which button of a message was pressed; hands the closing on to the message's own listener.
 */
public class MessageListener {
    private final BaseActivity activity;
    private final s listener;

    public MessageListener(BaseActivity activity, s listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onButton(DialogButton button) {
        activity.dismissMessage();
        if (listener != null) {
            listener.a();
        }
    }
}
