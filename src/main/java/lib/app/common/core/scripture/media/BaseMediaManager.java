package lib.app.common.core.scripture.media;

import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Section;
import app.common.TextReader;
import lib.app.core.model.common.config.AudioSourceType;
import lib.app.common.android.base.FileSearch;
import text.model.AudioSource;
import text.model.AudioSourceList;

import java.util.List;

/**
 * Finds the media files of the session's books and keeps the chapter being read.
 */
public abstract class BaseMediaManager {
    private final ReaderSession session;
    private final FileSearch fileSearch;
    private BookModel book;
    /**
     * Both are null until setChapter, which sets them together.
     */
    private Passage chapter;

    public BaseMediaManager(ReaderSession session, FileSearch fileSearch) {
        this.session = session;
        this.fileSearch = fileSearch;
    }

    /**
     * The path of the file of the audio source, or null.
     */
    public abstract String findAudio(BookModel book, AudioSource audio, String fileName);

    /**
     * The folder of the app's media of the kind.
     */
    public abstract String getMediaFolder(String mediaFolder);

    public ReaderSession getSession() {
        return session;
    }

    /**
     * The audio sources, by which a file's source is found.
     */
    public AudioSourceList getIndex() {
        return session.getCatalog().getAudioSources();
    }

    public void setChapter(BookModel book, Passage chapter) {
        this.book = book;
        this.chapter = chapter;
    }

    public BookModel getBook() {
        return book;
    }

    public Passage getChapter() {
        return chapter;
    }

    /**
     * Reads the timing file of the chapter's section, when it has one: from the assets for an assets
     * source, else from where the device keeps the source's files.
     */
    public void loadTimings(BookModel book, Passage chapter) {
        Section section = book.getSectionFor(chapter);
        // Only sections with notes have a timing file; others are left as they are.
        if (section != null && section.hasNotes()) {
            AudioSource source = getIndex().lookup(section.getSegment());
            List<String> lines;
            // lookup may give null; findAudio is then called with a null source and must accept
            // it.
            if (source != null && source.getType() == AudioSourceType.ASSETS) {
                // The asset path is the source's folder, a slash and the section's label.
                lines = fileSearch.readAsset(source.getFolder() + "/" + section.getLabel());
            } else {
                String path = findAudio(book, source, section.getLabel());
                lines = path != null ? TextReader.readLines(path) : null;
            }
            // When no file is found or read, the section's verse is not touched.
            if (lines != null) {
                section.getVerse().load(lines);
            }
        }
    }
}
