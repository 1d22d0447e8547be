package org.renvaren.app.android.scripture;

import android.content.Context;
import android.content.Intent;

import app.resources.AsyncBroadcastReceiver;

/**
 * Receives the app's alarms: the verse of the day and the daily reminder.
 */
public class ScriptureAlertReceiver extends AsyncBroadcastReceiver {

    @Override
    protected void handleIntent(Context context, Intent intent) {
    }
}
