/*
 * Parses colour strings with a fallback and recolours a bitmap in place by comparing each pixel's
 * red, green and blue with a target.
 */
package lib.app.core.android.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.ui.util.UiUtils;

/**
 * Helpers for colours and pictures.
 */
public class GraphicsUtils {

    public static int parseColor(String color, int defaultColor) {
        return UiUtils.parseColorSafe(color, defaultColor);
    }

    /**
     * Changes the pixels of one colour (within the fuzz on each channel) into another, keeping their alpha.
     */
    public static void replaceColor(Bitmap bitmap, int color, int newColor, int fuzz) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // All pixels are read into one row-major array with a stride equal to the width, so index
        // i is row i / width, column i % width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Each channel must be within fuzz of the target; a fuzz of 0 requires an exact match.
            if (Math.abs(Color.red(pixel) - Color.red(color)) <= fuzz && Math.abs(Color.green(pixel) - Color.green(color)) <= fuzz
                    && Math.abs(Color.blue(pixel) - Color.blue(color)) <= fuzz) {
                // Keeps the pixel's own alpha and takes only newColor's RGB. For example, pixel
                // 0x80FF0000 with newColor 0xFF00FF00 becomes 0x8000FF00.
                pixels[i] = (Color.alpha(pixel) << 24) | (newColor & 0x00FFFFFF);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
