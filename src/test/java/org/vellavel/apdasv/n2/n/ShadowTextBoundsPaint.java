package org.vellavel.apdasv.n2.n;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Stand-in for the device's text measuring, which the host lacks: under Robolectric's default graphics every
 * text has empty bounds, and the book list grows its labels until they fill the row. Here a text is as high
 * as the text size and half of it wide per character. robolectric.properties registers it for every run.
 */
@Implements(Paint.class)
public class ShadowTextBoundsPaint extends ShadowPaint
{
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds)
    {
        float size = getTextSize();
        // The top is negative because it lies above the baseline: 80% of the size above, 20%
        // below. Example: size 20 and 4 characters give (0, -16, 40, 4), so the text is 20 high
        // and 40 wide.
        bounds.set(0, -Math.round(size * 0.8f), Math.round((end - start) * size / 2), Math.round(size * 0.2f));
    }
}
