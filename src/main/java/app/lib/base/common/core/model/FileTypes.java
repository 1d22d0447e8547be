/*
 * Tells image files by their extension alone.
 */
package app.lib.base.common.core.model;

import app.text.TextUtils;

public class FileTypes {

    public static boolean isImageFile(String path) {
        // Lower-cased first, so "Photo.PNG" counts as an image; the file's content is never read.
        String extension = TextUtils.getExtension(path).toLowerCase();
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
                || extension.equals("gif") || extension.equals("webp") || extension.equals("svg");
    }
}
