/*
 * Builds the SAX handler for a ContentParser run by passing a reader session, book, collection and
 * search string into a new BookContentHandler. Unset references stay null, and the search defaults
 * to an empty string.
 */
package app.bible.parse;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.xml.parse.ContentParser;
import app.xml.parse.SaxHandler;

public class BookSearch extends ContentParser {
    private ReaderSession source;
    private BookModel type;
    private BookCollection folder;
    private String search = "";

    @Override
    protected SaxHandler createHandler() {
        // The fields are read when this method runs, so setter calls made after a handler is built
        // do not reach that handler.
        BookContentHandler handler = new BookContentHandler();
        handler.setPublication(this.source);
        handler.setCurrentBook(this.type);
        handler.setCurrentVolume(this.folder);
        handler.setSearch(this.search);
        return handler;
    }

    public void setSource(ReaderSession source) {
        this.source = source;
    }

    public void setType(BookModel type) {
        this.type = type;
    }

    public void setFolder(BookCollection folder) {
        this.folder = folder;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
