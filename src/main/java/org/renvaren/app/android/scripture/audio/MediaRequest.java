/*
 * Describes a media request in one of two forms chosen by constructor. A video request carries the
 * source and video settings; an audio request carries book, source, segment, listener and a force
 * flag. Fields the chosen constructor does not set stay null or false, so callers should check
 * getMediaType or hasVideoSettings before reading them.
 */
package org.renvaren.app.android.scripture.audio;

import app.book.model.BookModel;
import text.model.AudioSource;
import org.renvaren.app.android.scripture.components.ReaderEventListener;
import text.model.MediaType;
import lib.app.common.core.shared.media.Segment;
import app.video.model.VideoItem;

public class MediaRequest
{
    private BookModel book;
    private AudioSource fileRef;
    private Segment segment;
    private MediaType mediaType;
    private ReaderEventListener listener;
    /**
     * Reported by isForced; video requests always report false because only the audio constructor
     * sets it.
     */
    private boolean forceSearch = false;
    private VideoItem videoSettings;

    public MediaRequest(AudioSource fileRef, VideoItem videoSettings)
    {
        this.mediaType = MediaType.VIDEO;
        this.fileRef = fileRef;
        this.videoSettings = videoSettings;
    }

    public MediaRequest(BookModel book, AudioSource fileRef, Segment segment,
                        ReaderEventListener listener, boolean force)
    {
        this.mediaType = MediaType.AUDIO;
        this.book = book;
        this.fileRef = fileRef;
        this.segment = segment;
        this.listener = listener;
        this.forceSearch = force;
    }

    public Segment getSegment()
    {
        return segment;
    }

    public BookModel getBook()
    {
        return book;
    }

    public ReaderEventListener getListener()
    {
        return listener;
    }

    public AudioSource getFileRef()
    {
        return fileRef;
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public VideoItem getVideoSettings()
    {
        return videoSettings;
    }

    public boolean hasVideoSettings()
    {
        // Also false for a video request built with null settings, and always false for audio
        // requests.
        return videoSettings != null;
    }

    public boolean isForced()
    {
        return forceSearch;
    }
}
