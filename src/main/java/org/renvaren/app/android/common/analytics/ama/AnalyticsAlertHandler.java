package org.renvaren.app.android.common.analytics.ama;

import android.content.Context;

import base.app.core.android.common.AlertHandler;

/**
 * The alert handler of FCBH digest projects.
 */
public class AnalyticsAlertHandler implements AlertHandler {
    private final Context context;

    public AnalyticsAlertHandler(Context context) {
        this.context = context;
    }
}
