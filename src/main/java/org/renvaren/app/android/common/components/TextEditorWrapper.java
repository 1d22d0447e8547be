/*
 * Keeps an undo stack for an EditText. A text watcher pushes the whole text before each change,
 * and undo pops the latest copy back into the editor.
 */
package org.renvaren.app.android.common.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo history of an editor: each change can be undone, the last first.
 */
public class TextEditorWrapper {
    private final EditText editor;
    private final Deque<String> history = new ArrayDeque<>();
    /**
     * Set while undo writes text back, so that this write is not pushed as a new change.
     */
    private boolean undoing;

    public TextEditorWrapper(EditText editor) {
        this.editor = editor;
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!undoing) {
                    // Pushes the full text and not just the changed range: typing "ab" into an
                    // empty editor pushes "" and then "a".
                    history.push(s.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void clearHistory() {
        history.clear();
    }

    public boolean canUndo() {
        return !history.isEmpty();
    }

    /**
     * Puts the text back as it was before the last change.
     */
    public void undo() {
        if (canUndo()) {
            undoing = true;
            // setText fires beforeTextChanged again; the flag set on the line above keeps that
            // from pushing.
            editor.setText(history.pop());
            undoing = false;
        }
    }
}
