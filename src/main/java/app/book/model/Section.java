package app.book.model;

import app.reader.lib.core.common.model.AudioEntry;
import lib.app.common.core.scripture.model.Verse;
import lib.app.common.core.shared.media.Segment;
import app.text.TextUtils;
import lib.app.core.model.scripture.book.PageTimings;
import text.model.AudioSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio of one page (chapter) of a book: its files, background audio, timing file and duration.
 */
public class Section {
    private int pageNumber;
    private final AudioSource audio = new AudioSource();
    private final PageTimings timings = new PageTimings();
    private final List<AudioEntry> audioFiles = new ArrayList<>();
    private AudioEntry backgroundAudio;
    private StartPlaybackMode playbackMode = StartPlaybackMode.NORMAL;
    private String label;
    private int duration;
    private String bookId;
    private final Verse verse = new Verse();

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The audio source the section's files come from.
     */
    public AudioSource getAudio() {
        return audio;
    }

    public PageTimings getTimings() {
        return timings;
    }

    /**
     * The main audio file of the section.
     */
    public AudioEntry findAudio() {
        if (audioFiles.isEmpty()) {
            audioFiles.add(new AudioEntry());
        }
        return audioFiles.get(0);
    }

    /**
     * Adds an audio file (one per phrase).
     */
    public AudioEntry createAudio() {
        AudioEntry entry = new AudioEntry();
        audioFiles.add(entry);
        return entry;
    }

    /**
     * The background audio of the section.
     */
    public AudioEntry getAudioEntry() {
        if (backgroundAudio == null) {
            backgroundAudio = new AudioEntry();
        }
        return backgroundAudio;
    }

    public void setPlaybackMode(StartPlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The timings of the section's audio, once its timing file is read.
     */
    public Verse getVerse() {
        return verse;
    }

    /**
     * The section's main audio file and its source.
     */
    public Segment getSegment() {
        AudioEntry entry = findAudio();
        Segment segment = new Segment();
        segment.setFileName(entry.getFileName());
        segment.setName(entry.getSource() != null ? entry.getSource() : audio.getName());
        return segment;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Sets the name of the timing file.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = TextUtils.parseAllDigits(duration);
    }

    /**
     * True when the section has an audio file.
     */
    public boolean hasAudio() {
        return !audioFiles.isEmpty() && TextUtils.isNotBlank(audioFiles.get(0).getFileName());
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
        return hasAudio();
    }

    public boolean isActive() {
        return hasAudio();
    }

    public boolean accepts(AudioSource source) {
        return source != null && TextUtils.isNotBlank(source.getName()) && source.getName().equals(audio.getName());
    }
}
