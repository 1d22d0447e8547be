package org.renvaren.app.android.scripture.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lib.reader.common.book.catalog.Catalog;
import lib.app.core.model.scripture.reading.PositionList;
import org.renvaren.app.android.common.components.TextEditorWrapper;
import org.renvaren.app.android.scripture.ScriptureApplication;

@RunWith(RobolectricTestRunner.class)
public class PagePartsTest
{
    @Test
    public void fontSizeStepsStopAtTheLimits()
    {
        Catalog catalog = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession().getCatalog();
        int start = catalog.getFontSize();
        catalog.increaseFontSize();
        // Each step adds 2.
        assertEquals(start + 2, catalog.getFontSize());
        for (int i = 0; i < 40; i++) {
            catalog.increaseFontSize();
        }
        // From any start of -22 or more, 41 steps of 2 go past the upper limit, so the size must
        // stay at 60.
        assertEquals(60, catalog.getFontSize());
        for (int i = 0; i < 40; i++) {
            catalog.decreaseFontSize();
        }
        // Forty steps down go past the lower limit, so the size must stay at 10.
        assertEquals(10, catalog.getFontSize());
    }

    @Test
    public void verseAtAScrollPositionAndPositionOfAVerse()
    {
        PositionList positions = new PositionList();
        positions.add("v1", 20);
        positions.add("v2", 400);
        positions.add("v3", 800);
        // 500 lies between v2 at 400 and v3 at 800, so the verse whose position is at or before
        // the scroll position wins.
        assertEquals("v2", positions.findIdAt(500, false));
        assertEquals(null, positions.findIdAt(10, false));
        // Above the first verse the flag decides the result: false gives null and true falls back
        // to the first verse.
        assertEquals("v1", positions.findIdAt(10, true));
        assertEquals(800, positions.getPosition("v3"));
        // An id that is not in the list gives -1.
        assertEquals(-1, positions.getPosition("v9"));
        // The position before 800 is v2's 400, not v3's own 800.
        assertEquals(400, positions.getHeadingPositionBefore(800));
    }

    @Test
    public void editorColoursMarkersAndUndoesChanges()
    {
        UsfmEditor editor = new UsfmEditor(RuntimeEnvironment.getApplication(), null);
        TextEditorWrapper history = new TextEditorWrapper(editor);
        editor.setText("\\v 1 In the beginning");
        // The history is cleared after setText, so only the appended words can be undone.
        history.clearHistory();
        editor.getText().append(" was the Word");
        editor.highlightSyntax();

        Editable text = editor.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the marker is coloured, not the verse number or the text.
        assertEquals(1, spans.length);
        assertEquals("\\v", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        assertTrue(history.canUndo());
        history.undo();
        assertEquals("\\v 1 In the beginning", editor.getText().toString());
        assertFalse(history.canUndo());
    }
}
