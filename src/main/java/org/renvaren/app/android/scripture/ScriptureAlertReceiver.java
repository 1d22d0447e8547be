/*
 * Handles the app's alarm broadcasts. It builds a notifications manager on the application's
 * session, then shows either the verse of the day or the daily reminder, depending on the intent's
 * action.
 */
package org.renvaren.app.android.scripture;

import org.renvaren.app.android.scripture.notifications.NotificationsManager;
import android.content.Context;
import android.content.Intent;

import app.resources.AsyncBroadcastReceiver;

/**
 * Receives the app's alarms: the verse of the day and the daily reminder.
 */
public class ScriptureAlertReceiver extends AsyncBroadcastReceiver {

    @Override
    protected void handleIntent(Context context, Intent intent) {
        ScriptureApplication app = (ScriptureApplication) context.getApplicationContext();
        NotificationsManager notifications = new NotificationsManager(app, app.getAppHost().getSession());
        // Comparing from the constant's side copes with an intent that has no action; any other
        // action does nothing.
        if ("intent.action.VERSE_OF_THE_DAY".equals(intent.getAction())) {
            notifications.showVerseOfDay();
        } else if ("intent.action.DAILY_REMINDER".equals(intent.getAction())) {
            notifications.showDailyReminder();
        }
    }
}
