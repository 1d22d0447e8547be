package app.resources;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.ui.util.TextLayout;
import text.model.CaptionStyle;
import text.model.TextAlignment;
import text.model.TextEffect;

/**
 * Lays out a caption's text in its style, measures its height and draws it when given a canvas.
 */
public class TextMeasurer {

    /**
     * The height of the text in pixels; the text is drawn on the canvas unless it is null.
     */
    public int measure(Canvas canvas, CaptionStyle style, TextLayout layout, String text, String extra) {
        TextPaint paint = new TextPaint(layout.getPaint());
        paint.setFakeBoldText(style.isBold());
        int left = style.getHorizontalOffsetPx(style.getBaseWidth());
        int width = Math.max(1, style.getBaseWidth() - 2 * left);
        Layout.Alignment alignment = style.getHorizontalAlign() == TextAlignment.CENTER ? Layout.Alignment.ALIGN_CENTER
                : style.getHorizontalAlign() == TextAlignment.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout lines = StaticLayout.Builder.obtain(text + extra, 0, (text + extra).length(), paint, width)
                .setAlignment(alignment).build();
        if (canvas != null) {
            paint.setColor(Color.parseColor(style.getColorHex()));
            if (style.getEffect() == TextEffect.GLOW) {
                paint.setShadowLayer(Math.max(1, style.getBlurRadiusPx()), 0, 0, Color.WHITE);
            }
            canvas.save();
            canvas.translate(left, style.getTopMarginPx());
            lines.draw(canvas);
            canvas.restore();
        }
        return lines.getHeight();
    }
}
