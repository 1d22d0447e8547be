package app.book;

import app.common.TextReader;
import app.text.Localizer;
import app.text.TextUtils;
import app.book.load.ContentsParser;
import app.book.load.LoadResult;
import app.book.model.BookModel;
import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.text.style.AnnotationImporter;
import app.book.render.BookListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Utility class for loading books
 *
 */
public class BookHelper {

    /**
     * Static method that invokes the SAX parser to load content table information
     */
    public static LoadResult loadContents (TextReader source, ReaderSession book) {
        // With no contents file named, the result is success, so a blank path is not an error.
        LoadResult result = new LoadResult(true, null);
        String path = book.getContentsStore().getFileName();

        // Nothing to load if no contents file is specified
        if (TextUtils.isNotBlank(path)) {
            // Once a path is given, the result stays a failure unless parsing completes, including
            // when the file reads as blank.
            result = new LoadResult(false, null);
            // Plain-text books read the file as text; other books read it in the format detected
            // from the path and convert it to a string.
            String content = (book.isPlainText()) ?
                source.readText (path) :
                source.read (path, TextReader.detectFormat(path)).toString();

            // Load content
            if (TextUtils.isNotBlank(content)) {
                ContentsParser parser = new ContentsParser();
                ByteArrayInputStream input;

                // If the contents file is non-blank then attempt to parse content info
                parser.setContentsStore (book.getContentsStore());
                try {
                    // The parser takes bytes, so the text is encoded as UTF-8 here. The stream is
                    // closed in the finally block even when parsing throws.
                    input = new ByteArrayInputStream (content.getBytes ("UTF-8"));

                    try {
                        parser.setInput (input);
                        parser.parse();
                        result = new LoadResult(true, null);
                    }
                    finally {
                        input.close();
                    }
                }
                catch (IOException e) {
                    // Only IOException is turned into a failed result naming the path; other
                    // exceptions reach the caller.
                    result = new LoadResult(false, "Could not process contents file: " + path);
                }
            }
        }

        return result;
    }

    /**
     * Return the book with the given name from the primary collection, falling back on the
     * catalog default and then on the primary book
     */
    public static BookModel resolveStyle(ReaderSession session, String name) {
        BookCollection collection = session.getPrimaryCollection();
        // A blank name or a missing primary collection skips straight to the catalog default.
        BookModel result = (TextUtils.isNotBlank(name) && (collection != null)) ? collection.findBook(name) : null;

        // Fallback on the catalog default
        if (result == null) {
            name = session.getCatalog().getDefaultBookName();

            if (TextUtils.isNotBlank(name) && (collection != null)) {
                result = collection.findBook(name);
            }
        }

        // Fallback on the primary book
        if (result == null) {
            // The primary book is the last fallback; nothing further is tried after it.
            result = session.getPrimaryBook();
        }

        return result;
    }

    /**
     * Find the config file
     */
    public static String findConfigFile (List<String> list) {
        // Returns an empty string, not null, when nothing matches. The first match in list order
        // wins.
        String result = "";

        for (String name : list) {

            if (TextUtils.isNotBlank(name)) {

                // Test for a configuration file name
                if (name.equals ("Config.xml") || ( name.contains ("c") && !name.contains(".") && (name.length() == 10)))
                {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    // Pass the catalog language to the shared localizer
    public static void removeCache(ReaderSession book) {
        Localizer.INSTANCE.apply(book.getCatalog().getLanguage());
    }

    public static void notifyListener(BookCollection collection, BookModel book, BookListener listener) {
        // The listener is optional; a null listener means no notification.
        if (listener != null) {
            listener.onBookChanged(collection, book);
        }
    }

    /**
     * Load an annotations file and import its contents into the book
     */
    public static boolean importAnnotations (String path, BookModel book, ReaderSession languageEntry) {
        boolean result = false;
        // A null line list counts as failure and nothing is imported; an empty list still returns
        // true.
        List<String> content = TextReader.readLines(path);

        if (content != null) {
            AnnotationImporter annotations = new AnnotationImporter(languageEntry);

            annotations.importLines (content, book);
            result = true;
        }

        return result;
    }
}
