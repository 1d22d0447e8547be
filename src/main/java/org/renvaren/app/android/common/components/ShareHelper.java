/*
 * Sends plain text to an app the user picks, by starting an ACTION_SEND intent through the system
 * chooser from the activity given at construction.
 */
package org.renvaren.app.android.common.components;

import android.app.Activity;
import android.content.Intent;

import app.share.ShareConfigList;

/**
 * Shares text through the apps of the device.
 */
public class ShareHelper {
    private final Activity activity;
    private final ShareConfigList settings;

    public ShareHelper(Activity activity, ShareConfigList settings) {
        this.activity = activity;
        this.settings = settings;
    }

    public void share(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The title is shown as the chooser's heading, and the user picks the receiving app each
        // time.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
