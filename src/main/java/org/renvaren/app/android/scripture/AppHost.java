package org.renvaren.app.android.scripture;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.bible.parse.BookSearch;
import app.book.BookHelper;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import lib.app.core.model.scripture.reading.ElementSelection;
import app.book.model.Reference;
import app.book.model.Line;
import app.book.model.SearchResult;
import app.book.model.ReaderSession;
import app.common.TextReader;
import app.text.CurrentDay;
import app.text.Localizer;
import lib.app.core.model.scripture.display.ContentBuilder;
import lib.app.core.model.scripture.usfm.reader.UsfmTextParser;
import text.model.AudioSource;
import text.model.PropertyMap;

import org.renvaren.app.android.scripture.audio.AudioState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's host of its definition and books: it reads the app definition from the assets into the
 * session, reads each book's USFM file when it is first needed, and makes the pages' HTML.
 */
public class AppHost {
    private final Context context;
    /**
     * Null until the app definition is read; ensureReady reads it on first need.
     */
    private ReaderSession session;
    private ContentBuilder contentBuilder;
    /**
     * This class only holds the cache; its callers fill and read it.
     */
    private final Map<String, Object> imageCache = new HashMap<>();
    private AudioState audioState = AudioState.OFF;

    public AppHost(Context context) {
        this.context = context;
    }

    public ReaderSession getSession() {
        return session;
    }

    /**
     * Reads the app definition unless it was read.
     */
    public void ensureReady() {
        if (session == null) {
            loadAppDefinition();
        }
    }

    /**
     * Reads the app definition (Config.xml in the assets) and its contents file into a new session.
     */
    public void loadAppDefinition() {
        AssetManager assets = context.getAssets();
        // Filled as a new session and made current only at the end, so getSession gives null or
        // the old session while this runs.
        ReaderSession definition = new ReaderSession("");
        try {
            // The definition's file is chosen among the names at the root of the assets.
            String fileName = BookHelper.findConfigFile(Arrays.asList(assets.list("")));
            try (InputStream input = assets.open(fileName)) {
                BookSearch search = new BookSearch();
                search.setSource(definition);
                search.setInput(input);
                search.parse();
            }
        } catch (IOException e) {
            Log.e("AppHost", "No app definition", e);
        }
        // From here on the localized strings come from this definition's translations.
        Localizer.INSTANCE.setSource(definition.getCatalog().getTranslations());
        BookHelper.removeCache(definition);
        definition.refreshCatalog();
        BookHelper.loadContents(new TextReader(assets), definition);
        // Each section's audio takes the type of the catalog's audio source with the same name; a
        // name with no source keeps its type.
        for (BookCollection collection : definition.getCollections()) {
            for (BookModel book : collection.getBooks()) {
                for (app.book.model.Section section : book.getSections()) {
                    AudioSource source = definition.getCatalog().getAudioSources().getById(section.getAudio().getName());
                    if (source != null) {
                        section.getAudio().setType(source.getType());
                    }
                }
            }
        }
        definition.setAppId(context.getPackageName());
        PropertyMap userSettings = definition.getCatalog().getUserSettings();
        // Stored settings go over the definition's defaults; each is kept as a string, so a stored
        // boolean true becomes "true".
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            userSettings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        session = definition;
        contentBuilder = new ContentBuilder(definition);
    }

    public ContentBuilder getContentBuilder() {
        return contentBuilder;
    }

    /**
     * Reads the book's USFM file (books/collection id/file name in the assets) into its pages, and the
     * reader's annotations of it.
     */
    public void loadBook(BookCollection collection, BookModel book) {
        // No USFM file is read for it, so no annotations are imported either.
        if (book.isBloomPlayer()) {
            book.getOrCreatePage(1); // the Bloom player shows the whole book on one page
            return;
        }
        String path = "books/" + collection.getId() + "/" + book.getShortName();
        String text = new TextReader(context.getAssets()).readText(path);
        // Lines are split on \n or \r\n.
        new UsfmTextParser(session).parseBook(Arrays.asList(text.split("\r?\n")), book);
        // Annotations are read after the pages are made, from the file AnnotationSaver writes.
        BookHelper.importAnnotations(getAnnotationsFile(collection, book).getPath(), book, session);
    }

    /**
     * The reference of the day's verse: the app's list of verses of the day (verse-of-the-day.txt in the
     * assets, a reference such as JHN.3.16 a line) taken in turn, one a day; empty when there is none.
     */
    public String getVerseReference(CurrentDay day) {
        // Trimming drops blank lines at either end, so they do not count as references.
        String text = new TextReader(context.getAssets()).readText("verse-of-the-day.txt").trim();
        if (text.isEmpty()) {
            return "";
        }
        String[] references = text.split("\r?\n");
        // Day 1 takes the first line, and past the last line the list starts again: with 10
        // references, day 41 takes the first ((41 - 1) % 10 = 0).
        return references[(day.getDayOfYear() - 1) % references.length].trim();
    }

    /**
     * Finds the words in the verses of the collection's books: each verse that holds them all becomes one
     * of the session's search results (its reference and its text), in the order of the books.
     */
    public void search(BookCollection collection, String words) {
        // Earlier results are dropped, so each search stands alone.
        session.resetSearchResults();
        // Terms are split on runs of white space and lower-cased: "Love  God" gives love and god.
        String[] terms = words.toLowerCase().trim().split("\\s+");
        for (BookModel book : collection.getBooks()) {
            // Books not read yet are read here, so every book of the collection is searched.
            prepareBook(collection, book);
            for (Passage chapter : session.getChapters(book)) {
                for (Line line : chapter.getLines()) {
                    if (line.getType().equals("v")) {
                        // The verse's text comes from a selection of just that verse, whose
                        // element id is v plus its number.
                        ElementSelection verse = new ElementSelection();
                        verse.addElement("v" + line.getValue());
                        String text = contentBuilder.getSelectionText(chapter, verse);
                        // Blank words find nothing; otherwise a verse must hold every term, in any
                        // case, also inside longer words.
                        boolean found = !words.trim().isEmpty();
                        for (String term : terms) {
                            found &= text.toLowerCase().contains(term);
                        }
                        if (found) {
                            Reference reference = new Reference(collection.getId(), book.getSourceId(), chapter.getChapterNumber(), line.getValue());
                            session.getSearchResults().add(new SearchResult(reference, text));
                        }
                    }
                }
            }
        }
    }

    /**
     * The file of the reader's annotations of a book.
     */
    public File getAnnotationsFile(BookCollection collection, BookModel book) {
        // For example, collection C01 and book JHN give annotations/C01-JHN.txt in the app's
        // files.
        return new File(new File(context.getFilesDir(), "annotations"), collection.getId() + "-" + book.getSourceId() + ".txt");
    }

    private SharedPreferences getPreferences() {
        // A store of its own, apart from the activity's "app" preferences.
        return context.getSharedPreferences("user-settings", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the reader's settings for the next start.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Every entry is stored, defaults included; at the next start they all come back over the
        // definition's values.
        for (Map.Entry<String, String> entry : session.getCatalog().getUserSettings().entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes in the background and does not wait for the disk.
        editor.apply();
    }

    /**
     * The chapter shown: the session's current book and chapter are those of the first pane's page.
     */
    public void setCurrentChapter(BookCollection collection, BookModel book, Passage passage) {
        // Compared by identity: only the primary collection object itself counts as the first
        // pane.
        if (collection != session.getPrimaryCollection()) {
            return; // a page of the second pane
        }
        session.setCurrentBook(book);
        session.setForcedChapter(passage);
    }

    public Map<String, Object> getImageCache() {
        return imageCache;
    }

    /**
     * A picture of the app's assets.
     */
    public Drawable loadDrawable(String path) throws IOException {
        // The stream is closed once the drawable is made; a missing path throws.
        try (InputStream input = context.getAssets().open(path)) {
            return Drawable.createFromStream(input, path);
        }
    }

    public AudioState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioState audioState) {
        this.audioState = audioState;
    }

    /**
     * Makes the pages of an edited book again.
     */
    public void updateBook(BookModel book) {
        book.refreshPages();
        book.clearState();
    }

    /**
     * Reads the book if it has not been read yet.
     */
    public void prepareBook(BookCollection collection, BookModel book) {
        // A null book is passed over.
        if (book != null && !book.isLoaded()) {
            loadBook(collection, book);
        }
    }

    /**
     * Makes sure the passage's lines are there, and drops its page when refresh is set.
     */
    public void openPassage(BookCollection collection, BookModel book, Passage passage, boolean refresh) {
        prepareBook(collection, book);
        if (refresh) {
            passage.refresh();
        }
    }
}
