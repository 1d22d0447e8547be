/*
 * Keeps the picture fragment in step with one section's media requests. On start it shows the
 * section picture for the segment's path. On each update it clears the picture and shows the one
 * named by the segment. On end it clears the picture.
 */
package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.scripture.audio.MediaRequest;
import org.renvaren.app.android.scripture.components.ReaderEventListener;

import app.book.model.Section;

class PictureAudioListener implements ReaderEventListener {

    final PictureFragment picture;
    final Section section;

    PictureAudioListener(PictureFragment p, Section section) {
        picture = p;
        this.section = section;
    }

    @Override
    public void onRequestStart(MediaRequest request) {
        String path = request.getSegment().getPath();
        picture.showSectionPicture(section, path);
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
