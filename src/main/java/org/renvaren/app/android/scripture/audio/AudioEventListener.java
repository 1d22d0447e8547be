/*
 * Callbacks for audio events: a changed path or book, a refresh, cleared audio, changed settings,
 * or a settings-menu request for a view.
 */
package org.renvaren.app.android.scripture.audio;

import android.view.View;

import app.book.model.BookModel;

public interface AudioEventListener
{
    void onPathChanged(String path);

    void onRefresh();

    void onAudioCleared();

    void onBookChanged(BookModel book);

    void onShowAudioSettingsMenu(View view);

    void onSettingsChanged();
}
