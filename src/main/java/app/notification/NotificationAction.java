package app.notification;

import java.util.Map;

/**
 * Represents an action button for a notification.
 * Encapsulates the label of the action and any extra data
 * that should be attached to the resulting PendingIntent.
 */
public class NotificationAction {

    private String title;
    private Map<String, String> extras;

    public NotificationAction(String title, Map<String, String> extras) {
        this.title = title;
        this.extras = extras;
    }

    /**
     * @return The visible label of the action
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return Extra data passed with the PendingIntent
     */
    public Map<String, String> getExtras() {
        return extras;
    }
}
