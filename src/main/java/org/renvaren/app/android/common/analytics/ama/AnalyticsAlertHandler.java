package org.renvaren.app.android.common.analytics.ama;

import android.content.Context;

import base.app.core.android.common.AlertHandler;

/**
 * Plain stand-in for the alert handler of FCBH digest projects: the analytics service it reports to is an
 * outside server and is not rebuilt here, so it holds the app's context and does nothing more.
 */
public class AnalyticsAlertHandler implements AlertHandler {
    private final Context context;

    public AnalyticsAlertHandler(Context context) {
        this.context = context;
    }
}
