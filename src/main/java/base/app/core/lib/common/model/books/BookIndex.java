package base.app.core.lib.common.model.books;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The books of the app by their codes, each once, in the order they were added.
 */
public class BookIndex {
    private final Map<String, BookEntry> entries = new LinkedHashMap<>();

    /**
     * Adds the book unless a book of its code is already there.
     */
    public void add(BookEntry entry) {
        entries.putIfAbsent(entry.getCode(), entry);
    }

    /**
     * The book of the code, or null.
     */
    public BookEntry getEntry(String code) {
        return entries.get(code);
    }

    /**
     * The codes of all books, in a new list.
     */
    public List<String> getAllCodes() {
        return new ArrayList<>(entries.keySet());
    }
}
