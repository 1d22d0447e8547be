/*
 * Selection listener for the first of three spinners in InterlinearFragment: it recolours the
 * chosen item's text and passes a three-pane choice, the new item in slot 0 plus the other two
 * spinners' current choices, to selectPaneItems as pane 0.
 */
package org.renvaren.app.android.scripture.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.book.model.BookCollection;

class VerseSpinner1Listener implements android.widget.AdapterView.OnItemSelectedListener {
    final InterlinearFragment owner;

    VerseSpinner1Listener(InterlinearFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        owner.applyTextColor(view);
        BookCollection[] items = {
                owner.getItemAt(i),
                owner.getSelectedCollection2(),
                owner.getSelectedCollection3()
        };
        owner.selectPaneItems(items, 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
