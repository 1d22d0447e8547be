package org.renvaren.app.android.scripture.chapter;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.book.model.ReaderSession;
import app.lib.reader.common.book.catalog.Catalog;
import app.resources.ResourceProvider;
import app.share.ShareConfigList;
import app.text.Localizer;
import lib.app.core.model.common.config.AudioSourceType;
import text.model.AudioSource;
import text.model.PreferenceStore;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.scripture.AppHost;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.audio.AudioFileManager;
import org.renvaren.app.android.scripture.audio.AudioState;
import org.renvaren.app.android.scripture.audio.MediaRequest;
import org.renvaren.app.android.scripture.components.ReaderEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The base of the reading page: the app's session, settings, host of books and audio, and the screen
 * helpers the page uses.
 */
public abstract class BaseFragment extends Fragment {
    protected ReaderSession appDefinition;

    protected ScriptureApplication getAppInstance() {
        return (ScriptureApplication) requireActivity().getApplication();
    }

    /**
     * Takes the session of the app.
     */
    protected void initFragment() {
        // Until this runs, appDefinition is null and getConfig returns null. In that state
        // getAppFeatures, isFeatureEnabled and getShareSettings throw NullPointerException.
        appDefinition = getAppInstance().getAppHost().getSession();
    }

    /**
     * Tells the audio files the page's session.
     */
    protected void initServices() {
        getAudioManager();
    }

    /**
     * Keeps the reader's settings for the next start.
     */
    protected void syncState() {
        // Once detached, nothing is saved, because getLibrary goes through requireActivity and
        // would throw.
        if (getActivity() != null) {
            getLibrary().saveSettings();
        }
    }

    protected ReaderSession getAppDefinition() {
        return appDefinition;
    }

    protected boolean hasAppDefinition() {
        return appDefinition != null;
    }

    protected Catalog getConfig() {
        return hasAppDefinition() ? appDefinition.getCatalog() : null;
    }

    protected AppHost getLibrary() {
        return getAppInstance().getAppHost();
    }

    protected AppHost getImageManager() {
        return getLibrary();
    }

    protected AudioFileManager getAudioManager() {
        return getAppInstance().getAudioManager();
    }

    protected AudioState getAudioState() {
        return getLibrary().getAudioState();
    }

    protected AssetManager getAssetManager() {
        return requireActivity().getAssets();
    }

    /**
     * The app's numeric settings, such as "annotation-max-select".
     */
    protected PreferenceStore getAppFeatures() {
        return getConfig().getPreferences();
    }

    protected boolean isFeatureEnabled(String key) {
        return getConfig().isOptionSet(key);
    }

    protected AppWebView createWebView() {
        return new AppWebView(requireActivity());
    }

    protected void applyTextStyle(ReaderSession session, TextView view, String styleKey, Context context) {
        ResourceProvider.INSTANCE.applyStyle(session, view, styleKey, context);
    }

    /**
     * True when the media of the source can be read: files on the device need the storage permission,
     * which is asked for with the request code.
     */
    protected boolean hasPermissionFor(AudioSource source, int requestCode) {
        // Sources of any other type need no permission and pass at once.
        if (source.getType() != AudioSourceType.FOLDER && source.getType() != AudioSourceType.DOWNLOAD) {
            return true;
        }
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // This returns false while the request is still open. The answer comes to
        // onRequestPermissionsResult under this request code, so the caller has to try again from
        // there.
        requestPermissions(new String[] { permission }, requestCode);
        return false;
    }

    protected Activity getHostActivity() {
        return requireActivity();
    }

    /**
     * No verses can be selected while the audio plays.
     */
    protected boolean isSelectionLocked() {
        // Only PLAYING locks the selection; a paused or stopped player leaves verses selectable.
        return getAudioState() == AudioState.PLAYING;
    }

    protected void onCurrentChapterLoading() {
    }

    protected void unlockOrientation() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected void lockLandscape() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void lockPortrait() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    protected void openLinkUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected ShareConfigList getShareSettings() {
        return getConfig().getShareItems();
    }

    protected String getLocalizedString(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    protected void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getLocalizedString("Text_Copied"), text));
    }

    /**
     * Shows a short message; -1 is a short time, others a long one.
     */
    protected void showMessage(String message, int duration) {
        // Only -1 gives the short time. Any other value is long, including Toast.LENGTH_SHORT,
        // which is 0.
        Toast.makeText(requireContext(), message, duration == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    protected int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen's width less the status bar's height, for a picture shown across a landscape screen.
     */
    protected int getAvailableWidth() {
        // The status bar's height is looked up by name. When no such resource exists the id is 0,
        // and the full width is returned.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getScreenWidth() - (id > 0 ? getResources().getDimensionPixelSize(id) : 0);
    }

    protected boolean isPortrait() {
        // A square screen counts as portrait.
        return getScreenHeight() >= getScreenWidth();
    }

    protected boolean isLandscape() {
        return !isPortrait();
    }

    protected boolean isRightToLeft() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    protected int dpToPx(int dp) {
        // For example, 16dp at density 2.75 is 44px after rounding.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    protected boolean isActionBarShown() {
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    protected int getActionBarHeight() {
        TypedValue value = new TypedValue();
        // When the theme has no action bar size, 0 is returned.
        if (requireActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    protected boolean hasBottomNavigation() {
        return false;
    }

    protected int getBottomNavigationHeight() {
        return 0;
    }

    /**
     * Downloads a request's video from its address into its source's folder on the device; once the file is
     * there, the listener is told that the request ended.
     */
    public static class DownloadMediaTask extends AsyncTask<String, Void, Boolean> {
        private final MediaRequest request;
        private final ReaderEventListener listener;

        public DownloadMediaTask(MediaRequest request, ReaderEventListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... folders) {
            String url = request.getVideoSettings().getUrl();
            // The file goes to external storage, in the file reference's folder, under the name
            // held in the video settings' subtitle.
            File target = new File(new File(Environment.getExternalStorageDirectory(), request.getFileRef().getFolder()),
                    request.getVideoSettings().getSubtitle());
            // The result of mkdirs is not checked. If the folder is missing, opening the output
            // stream throws the IOException caught below.
            target.getParentFile().mkdirs();
            try (InputStream input = new URL(url).openStream(); FileOutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Log.e("DownloadMediaTask", "The video cannot be downloaded from " + url, e);
                // A partly written file is removed, so a failed download leaves no file behind.
                target.delete();
                return false;
            }
            // The settings change only after the whole file is written: they turn autoplay on and
            // point the description at the local path.
            request.getVideoSettings().setAutoPlay(true);
            request.getVideoSettings().setDescription(target.getPath());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // This runs on the main thread. After a failure the listener is never told; only the
            // log records it.
            if (downloaded) {
                listener.onRequestEnd(request);
            }
        }
    }
}
