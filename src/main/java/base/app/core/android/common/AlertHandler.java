package base.app.core.android.common;

/**
 * Handles the alerts (notifications) the app receives for its project.
 */
public interface AlertHandler {
}
