package app.resources;

import text.model.AnalyticsSource;
import android.app.Application;

import app.lib.reader.common.base.BaseSession;
import app.reply.InputFieldBinder;
import lib.app.common.android.base.util.FfmpegRunner;

/**
 * The application: its classes (activities, alarm receiver, icon), whether it is in the foreground, a
 * permission result that came while it was not, and its services (access control, users, input binder).
 */
public abstract class NotificationApplication extends Application {
    private boolean visible;
    /**
     * -1 means no result is kept; hasPendingRequest treats any negative code as none, so only
     * codes of 0 or more are ever reported.
     */
    private int pendingRequest = -1;
    private AccessControl accessControl;
    private UserStore userStore;
    private InputFieldBinder inputFieldBinder;
    private Project project;

    /**
     * The session of the app, read from its definition.
     */
    public abstract BaseSession getBaseSession();

    public abstract int getIconResId();

    public abstract Class<?> getAlertReceiverClass();

    /**
     * The app's activity class of the given kind ("Main", "Intro", "ImageViewer").
     */
    public Class<?> getActivityClass(String baseName) {
        try {
            // For package "a.b" and "Main" this loads "a.b.AppMainActivity"; a missing class gives
            // null, which callers must check.
            return Class.forName(getPackageName() + ".App" + baseName + "Activity");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The home activity, which notifications open.
     */
    public Class<?> getActivityClass() {
        return getActivityClass("Main");
    }

    /**
     * Created on first call and kept, so every caller shares one instance.
     */
    public AccessControl q() {
        if (accessControl == null) {
            accessControl = new AccessControl(this);
        }
        return accessControl;
    }

    public InputFieldBinder getInputFieldBinder() {
        if (inputFieldBinder == null) {
            inputFieldBinder = new InputFieldBinder();
        }
        return inputFieldBinder;
    }

    /**
     * getBaseSession is read only on the first call; a later change to it does not reach the kept
     * store.
     */
    public UserStore y() {
        if (userStore == null) {
            userStore = new UserStore(this, getBaseSession());
        }
        return userStore;
    }

    /**
     * The runner of ffmpeg command lines.
     */
    public FfmpegRunner getFfmpegRunner() {
        // Each call makes a new runner; none is kept.
        return new FfmpegRunner();
    }

    /**
     * The handler of an analytics source of the app definition.
     */
    public AppAnalyticsHandler createAnalyticsHandler(AnalyticsSource source) {
        return new AppAnalyticsHandler();
    }

    /**
     * Told when the reader changed a setting.
     */
    public void onSettingsChanged() {
    }

    /**
     * The icon shown in the status bar instead of the app's icon, or 0 for the app's icon.
     */
    public int getSmallIconOverride() {
        return 0;
    }

    public TextServices getTextServices() {
        return new TextServices();
    }

    /**
     * The drawing of texts into pictures.
     */
    public static class TextServices {
        public TextMeasurer getMeasurer() {
            return new TextMeasurer();
        }
    }

    public Project getProject() {
        if (project == null) {
            // Created once, over a store rooted in the app's private files folder.
            project = new Project(new ProjectStore(getFilesDir().getPath()));
        }
        return project;
    }

    /**
     * True while an activity of the app is in the foreground.
     */
    public boolean isInForeground() {
        return visible;
    }

    public void onActivityResumed() {
        // Android pauses the leaving activity before resuming the next, so moving between the
        // app's activities ends with true.
        visible = true;
    }

    public void onActivityPaused() {
        visible = false;
    }

    /**
     * Keeps a permission result that came while the app was in the background.
     */
    public void setPendingRequest(int requestCode) {
        pendingRequest = requestCode;
    }

    public boolean hasPendingRequest() {
        return pendingRequest >= 0;
    }

    public int getPendingRequest() {
        return pendingRequest;
    }

    public void clearPendingRequest() {
        pendingRequest = -1;
    }
}
