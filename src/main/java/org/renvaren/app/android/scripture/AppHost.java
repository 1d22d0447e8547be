package org.renvaren.app.android.scripture;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.bible.parse.BookSearch;
import app.book.BookHelper;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.common.SearchRequest;
import app.text.Localizer;
import lib.app.core.model.scripture.display.ContentBuilder;
import lib.app.core.model.scripture.usfm.reader.UsfmTextParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The app's host of its definition and books: it reads the app definition from the assets into the
 * session, reads each book's USFM file when it is first needed, and makes the pages' HTML.
 */
public class AppHost {
    private final Context context;
    private ReaderSession session;
    private ContentBuilder contentBuilder;

    public AppHost(Context context) {
        this.context = context;
    }

    public ReaderSession getSession() {
        return session;
    }

    /**
     * Reads the app definition (Config.xml in the assets) and its contents file into a new session.
     */
    public void loadAppDefinition() {
        AssetManager assets = context.getAssets();
        ReaderSession definition = new ReaderSession("");
        try {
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
        Localizer.INSTANCE.setSource(definition.getCatalog().getTranslations());
        BookHelper.removeCache(definition);
        definition.refreshCatalog();
        BookHelper.loadContents(new SearchRequest(assets), definition);
        session = definition;
        contentBuilder = new ContentBuilder(definition);
    }

    public ContentBuilder getContentBuilder() {
        return contentBuilder;
    }

    /**
     * Reads the book's USFM file (books/collection id/file name in the assets) into its pages.
     */
    public void loadBook(BookCollection collection, BookModel book) {
        String path = "books/" + collection.getId() + "/" + book.getShortName();
        String text = new SearchRequest(context.getAssets()).readText(path);
        new UsfmTextParser(session).parseBook(Arrays.asList(text.split("\r?\n")), book);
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
