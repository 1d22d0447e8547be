package app.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Helpers for file paths.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String joinPath(String first, String second) {
        return new File(first, second).getPath();
    }

    public static String buildPath(String first, String second, String third) {
        return joinPath(joinPath(first, second), third);
    }

    /**
     * The folder as it is when absolute, else in the app's external files (its default subfolder when none is given).
     */
    public static String resolvePath(Context context, String folder, String defaultSubfolder) {
        if (folder != null && folder.startsWith("/")) {
            return folder;
        }
        File base = context.getExternalFilesDir(null);
        String root = base != null ? base.getPath() : context.getFilesDir().getPath();
        return joinPath(root, folder != null && !folder.isEmpty() ? folder : defaultSubfolder);
    }
}
