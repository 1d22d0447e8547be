package org.renvaren.app.android.scripture;

import app.resources.AnalyticsProvider;
import org.renvaren.app.android.scripture.notifications.NotificationsManager;
import base.app.core.android.common.AlertHandler;
import base.app.core.lib.common.model.ProjectInfo;
import base.app.core.lib.common.model.ProjectType;

import app.lib.reader.common.base.BaseSession;
import app.resources.NotificationApplication;
import lib.app.common.android.base.FileSearch;

import org.renvaren.app.android.scripture.audio.AudioFileManager;

/**
 * The scripture app: its host of the app definition and books, its audio files and its alert handler.
 */
public abstract class ScriptureApplication extends NotificationApplication {
    private AppHost appHost;
    private AudioFileManager audioManager;
    private AlertHandler alertHandler;
    private AnalyticsProvider analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // the project type is the app definition's setting "project-type"
        boolean digest = "fcbh-digest".equals(getAppHost().getSession().getCatalog().getPreferences().getString("project-type"));
        alertHandler = createAlertHandler(new ProjectInfo(digest ? ProjectType.FCBH_DIGEST : ProjectType.STANDARD));
    }

    /**
     * The host of the app definition and books; the definition is read on first use.
     */
    public AppHost getAppHost() {
        boolean created = appHost == null;
        if (created) {
            appHost = new AppHost(this);
        }
        appHost.ensureReady();
        if (created) {
            analytics = new AnalyticsProvider(this);
            analytics.initialize(appHost.getSession().getCatalog().getAnalyticsConfig(), this);
        }
        return appHost;
    }

    @Override
    public BaseSession getBaseSession() {
        return getAppHost().getSession();
    }

    /**
     * Keeps the settings and sets the alarms they ask for.
     */
    @Override
    public void onSettingsChanged() {
        getAppHost().saveSettings();
        new NotificationsManager(this, getAppHost().getSession()).render();
    }

    public AnalyticsProvider getAnalytics() {
        getAppHost();
        return analytics;
    }

    public AudioFileManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioFileManager(this, getAppHost().getSession(), new FileSearch(this));
        }
        return audioManager;
    }

    public ReaderJsInterfaceBuilder getJsInterfaceBuilder() {
        return new ReaderJsInterfaceBuilder();
    }

    /**
     * The handler of the project's alerts, or null when it has none.
     */
    public AlertHandler createAlertHandler(ProjectInfo projectInfo) {
        return null;
    }
}
