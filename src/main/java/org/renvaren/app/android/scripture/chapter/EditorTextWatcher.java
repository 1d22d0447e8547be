package org.renvaren.app.android.scripture.chapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the host of each change of the editor's text.
 */
class EditorTextWatcher implements TextWatcher {
    final ChapterFragment owner;

    EditorTextWatcher(ChapterFragment o) {
        owner = o;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only the finished change is passed on, once per edit; the two earlier callbacks do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        owner.textChangedListener.onTextChanged();
    }
}
