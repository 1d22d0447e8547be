/*
 * Holds the content of one notification: channel id, title, text, an optional picture path, an
 * extras map, a style rule and a list of actions, with the type starting at DEFAULT. The
 * constructor and setters store values and the getters return them unchanged. The action list is
 * created lazily on first access, so hasActions can answer without allocating it.
 */
package app.notification;

import app.style.StyleRule;
import text.model.NotificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationData {

    private NotificationType type = NotificationType.DEFAULT;
    private String channelId;
    private String title;
    private String text;
    private String picturePath;
    private Map<String, String> extras;
    private StyleRule cssProperties;

    public NotificationData(String channelId, String title, String text) {
        this.channelId = channelId;
        this.title = title;
        this.text = text;

        // Extras and the style rule start as null, so their getters return null until a setter is
        // called.
        extras = null;
        cssProperties = null;
    }

    /**
     * Stays null until getActions or addAction first runs, so code that reads the list should go
     * through getActions.
     */
    private List<NotificationAction> actions;

    public List<NotificationAction> getActions() {
        // Creates the list once and then returns the same instance, so items a caller adds to it
        // are seen by hasActions.
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public void setCssProperties(StyleRule cssProperties) {
        this.cssProperties = cssProperties;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    /**
     * Appends a new NotificationAction at the end; equal titles are not merged, so insertion order
     * and duplicates are kept.
     */
    public void addAction(String title, Map<String, String> extras) {
        final NotificationAction action = new NotificationAction(title, extras);
        this.getActions().add(action);
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getChannelId() {
        return channelId;
    }

    public StyleRule getCssProperties() {
        return cssProperties;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public NotificationType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasActions() {
        // Reads the field directly so no list is created; returns false both when the list was
        // never created and when it is empty.
        return (actions != null) && (!actions.isEmpty());
    }

    public boolean hasCssProperties() {
        return cssProperties != null;
    }
}
