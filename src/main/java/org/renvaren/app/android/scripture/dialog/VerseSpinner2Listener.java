/*
 * Selection listener for the second of three spinners in InterlinearFragment: it recolours the
 * chosen item's text and passes a three-pane choice, the new item in slot 1 between the other two
 * spinners' current choices, to selectPaneItems as pane 1.
 */
package org.renvaren.app.android.scripture.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.book.model.BookCollection;

class VerseSpinner2Listener implements android.widget.AdapterView.OnItemSelectedListener {
    final InterlinearFragment owner;

    VerseSpinner2Listener(InterlinearFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        owner.applyTextColor(view);
        BookCollection[] items = {
                owner.getSelectedCollection1(),
                owner.getItemAt(i),
                owner.getSelectedCollection3()
        };
        owner.selectPaneItems(items, 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
