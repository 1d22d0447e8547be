package org.renvaren.app.android.scripture.components;

import org.renvaren.app.android.scripture.audio.MediaRequest;

/**
 * Told how a media request goes: started, updated, ended.
 */
public interface ReaderEventListener {
    /**
     * Each call gets the whole MediaRequest, so listeners check its type themselves.
     */
    void onRequestStart(MediaRequest request);

    void onRequestUpdate(MediaRequest request);

    void onRequestEnd(MediaRequest request);
}
