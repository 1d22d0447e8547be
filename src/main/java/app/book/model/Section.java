package app.book.model;

import app.text.TextUtils;
import lib.app.core.model.scripture.book.PageTimings;
import text.model.AudioSource;

/**
 * The audio of one page (chapter) of a book: its file, timing file and duration.
 */
public class Section {
    private int pageNumber;
    private final AudioSource audio = new AudioSource();
    private final PageTimings timings = new PageTimings();
    private String label;
    private int duration;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public AudioSource getAudio() {
        return audio;
    }

    public PageTimings getTimings() {
        return timings;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * True when the section has an audio file.
     */
    public boolean hasIntro() {
        return TextUtils.isNotBlank(audio.getPath());
    }

    /**
     * True when the section has a timing file.
     */
    public boolean hasNotes() {
        return TextUtils.isNotBlank(label);
    }

    public boolean hasContent() {
        return duration > 0;
    }

    public boolean isValid() {
        return hasIntro();
    }

    public boolean isActive() {
        return hasIntro();
    }

    public boolean accepts(AudioSource source) {
        return source != null && TextUtils.isNotBlank(source.getName()) && source.getName().equals(audio.getName());
    }
}
