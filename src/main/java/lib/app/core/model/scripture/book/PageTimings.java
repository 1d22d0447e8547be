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

    /**
     * How long the page lasts: from its start to the next page's, in milliseconds; 0 when unknown.
     */
    public int getDuration(int page) {
        SectionPage start = pages.get(page);
        SectionPage next = pages.get(page + 1);
        return start != null && next != null ? next.getStartTime() - start.getStartTime() : 0;
    }
}
