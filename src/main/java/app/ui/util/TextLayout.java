package app.ui.util;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * How a text is drawn: its typeface and size.
 */
public class TextLayout {
    private final TextPaint paint;

    public TextLayout(Typeface typeface, float textSize) {
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
    }

    public TextPaint getPaint() {
        return paint;
    }
}
