package org.renvaren.app.android.scripture.chapter;

import android.view.View;

import org.renvaren.app.android.scripture.adapter.ImageAdapter;

import text.model.IconSource;
import text.model.SourceType;

class PictureSelectionListener implements ImageAdapter.ItemClickListener {
    final PictureFragment owner;
    PictureSelectionListener (PictureFragment p){
        owner = p;
    }
    @Override
    public void onItemClick(View view, int position) {
        // We got a selection from the picture browser control,
        // so it's no longer in the process of thinking about a selection.
        owner.selectionPending = false;

        // The first item in the grid clears the picture selection.
        if (position == 0)
            owner.clearPictureSelection();
        else {
            // Otherwise, store the selected picture as the picture source.
            IconSource selectedPicture = owner.adapter.getItem(position);

            owner.getSettings().setSource(SourceType.ASSETS, selectedPicture.getPath());

            owner.reloadPictures();
            owner.notifyChanged();
        }
    }

}
