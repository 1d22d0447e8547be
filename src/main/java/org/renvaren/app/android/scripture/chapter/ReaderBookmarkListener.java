package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.scripture.audio.MediaRequest;
import org.renvaren.app.android.scripture.components.ReaderEventListener;

import app.book.model.Section;

class ReaderBookmarkListener implements ReaderEventListener {

    final PictureFragment picture;
    final Section item;

    ReaderBookmarkListener(PictureFragment p, Section passage) {
        picture = p;
        item = passage;
    }

    @Override
    public void onRequestStart(MediaRequest request) {
        String settings_path = request.getSegment().getPath();
        picture.showSectionPicture(item, settings_path);
    }

    @Override
    public void onRequestUpdate(MediaRequest request) {
        picture.resetPicture();
        picture.showPicture(request.getSegment().getName());

    }

    @Override
    public void onRequestEnd(MediaRequest request) {
        picture.resetPicture();
    }
}
