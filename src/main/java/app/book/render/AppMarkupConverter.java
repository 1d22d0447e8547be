package app.book.render;

import app.book.model.ReaderSession;
import app.html.OutputFormat;

/**
 * Turns the USFM text of the app's books into plain text.
 */
public class AppMarkupConverter extends MarkupConverter {
    private final ReaderSession session;

    public AppMarkupConverter(ReaderSession session, OutputFormat format) {
        super(format);
        this.session = session;
    }
}
