/*
 * Parses a verse label once into two bounds.
 */
package app.book.model;

import app.text.TextUtils;

/**
 * A verse label such as "4-6".
 */
public class VerseRange {
    private final int start;
    private final int end;

    public VerseRange(String label) {
        start = TextUtils.parseLeadingInt(label);
        end = TextUtils.parseTrailingInt(label);
    }

    public boolean contains(int verse) {
        // Both bounds are inclusive: "4-6" contains 4, 5 and 6 but not 7.
        return verse >= start && verse <= end;
    }
}
