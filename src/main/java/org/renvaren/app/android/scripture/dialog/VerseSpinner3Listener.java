/*
 * Selection listener for the third InterlinearFragment spinner: it recolours the chosen text and
 * reads the new collection from the owner's secondItems, a list separate from the other spinners'
 * list, using null for a negative position, then passes all three choices to selectPaneItems as
 * pane 2.
 */
package org.renvaren.app.android.scripture.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.book.model.BookCollection;

class VerseSpinner3Listener implements android.widget.AdapterView.OnItemSelectedListener {
    final InterlinearFragment owner;

    VerseSpinner3Listener(InterlinearFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        owner.applyTextColor(view);
        BookCollection item = null;
        if (i >= 0) {
            item = owner.secondItems.get(i);
        }
        BookCollection[] items = {
                owner.getSelectedCollection1(),
                owner.getSelectedCollection2(),
                item
        };
        owner.selectPaneItems(items, 2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
