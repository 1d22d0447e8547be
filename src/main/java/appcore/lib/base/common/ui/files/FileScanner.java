package appcore.lib.base.common.ui.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds files to the device's media store.
 */
public class FileScanner {

    public static void scan(Context context, String path, ScanCallback callback) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, callback);
    }

    /**
     * Told when the file has been added; by default nothing is done then.
     */
    public interface ScanCallback extends MediaScannerConnection.OnScanCompletedListener {
        @Override
        default void onScanCompleted(String path, Uri uri) {
        }
    }
}
