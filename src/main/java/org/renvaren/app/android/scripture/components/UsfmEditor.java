/*
 * An edit text for USFM whose highlightSyntax colours every marker. The class never calls it
 * itself, so callers must call it again after edits.
 */
package org.renvaren.app.android.scripture.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor of a chapter's USFM text; its markers are shown in colour.
 */
public class UsfmEditor extends AppCompatEditText {
    /**
     * Matches a backslash, an optional plus, lowercase letters or digits, and an optional star, so
     * \v, \+nd and \nd* all match.
     */
    private static final Pattern MARKER = Pattern.compile("\\\\\\+?[a-z0-9]+\\*?");
    private static final int MARKER_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    public UsfmEditor(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Colours the markers of the text again.
     */
    public void highlightSyntax() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        // Removes every foreground colour span first, including ones not set here, so text that is
        // no longer a marker loses its colour.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        Matcher matcher = MARKER.matcher(text);
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(MARKER_COLOR), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
