package lib.app.core.model.scripture.book;

import app.book.model.SectionPage;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of each page in a section's audio.
 */
public class PageTimings {
    private final Map<Integer, SectionPage> pages = new HashMap<>();

    public SectionPage getPage(int page) {
        return pages.get(page);
    }
}
