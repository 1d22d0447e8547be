package app.fragment;

import app.resources.MessageListener;
import app.text.TextUtils;
import text.model.DialogButton;

import java.util.EnumSet;

/**
 * A message to show: its title, text, buttons and listener.
 */
public class MessageInfo {
    private final String title;
    private final String message;
    /**
     * Only OK until setButtons replaces the set.
     */
    private EnumSet<DialogButton> buttons = EnumSet.of(DialogButton.OK);
    private MessageListener listener;

    public MessageInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void setButtons(EnumSet<DialogButton> buttons) {
        this.buttons = buttons;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public EnumSet<DialogButton> getButtons() {
        return buttons;
    }

    public MessageListener getListener() {
        return listener;
    }

    /**
     * True when the message is written to the log.
     */
    public boolean isLogged() {
        // Every message is logged; this never returns false.
        return true;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasTitle() {
        // False for a null title and for a blank one.
        return TextUtils.isNotBlank(title);
    }

    public String getTitle() {
        return title;
    }
}
