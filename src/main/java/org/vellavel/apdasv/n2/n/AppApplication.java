/*
 * Ties the scripture application base to this app's own launcher icon and alert receiver class. It
 * also picks an alert handler per project, and only digest-type projects get an analytics-backed
 * one.
 */
package org.vellavel.apdasv.n2.n;

import base.app.core.android.common.AlertHandler;
import org.renvaren.app.android.common.analytics.ama.AnalyticsAlertHandler;
import org.renvaren.app.android.scripture.ScriptureApplication;
import base.app.core.lib.common.model.ProjectInfo;
import base.app.core.lib.common.model.ProjectType;

public class AppApplication extends ScriptureApplication {

    @Override
    public int getIconResId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public Class<?> getAlertReceiverClass() {
        return AppAlertReceiver.class;
    }

    @Override
    public AlertHandler createAlertHandler(ProjectInfo projectInfo) {
        AlertHandler alertHandler;
        // For example, a FCBH_DIGEST project gets a handler built on this application, while any
        // other project type falls through to null, meaning no alert handler is created.
        if (projectInfo.getType() == ProjectType.FCBH_DIGEST) {
            alertHandler = new AnalyticsAlertHandler(this);
        }
        else {
            alertHandler = null;
        }
        return alertHandler;
    }
}
