/*
 * Builds a lookup from book id to chapter count once, in a static block, from two parallel arrays.
 * Lookups upper-case the id, so "psa" finds PSA and its 150.
 */
package app.reader.lib.core.bible.book;

import java.util.HashMap;
import java.util.Map;

/**
 * The chapter counts of the books of the Bible, by USFM book id.
 */
public class BookUtils {
    private static final String[] IDS = {
        "GEN", "EXO", "LEV", "NUM", "DEU", "JOS", "JDG", "RUT", "1SA", "2SA", "1KI", "2KI", "1CH", "2CH", "EZR", "NEH",
        "EST", "JOB", "PSA", "PRO", "ECC", "SNG", "ISA", "JER", "LAM", "EZK", "DAN", "HOS", "JOL", "AMO", "OBA", "JON",
        "MIC", "NAM", "HAB", "ZEP", "HAG", "ZEC", "MAL", "MAT", "MRK", "LUK", "JHN", "ACT", "ROM", "1CO", "2CO", "GAL",
        "EPH", "PHP", "COL", "1TH", "2TH", "1TI", "2TI", "TIT", "PHM", "HEB", "JAS", "1PE", "2PE", "1JN", "2JN", "3JN",
        "JUD", "REV"};
    /**
     * Must stay in step with IDS: entry i is the chapter count of IDS[i], and a shorter array
     * would throw inside the static block.
     */
    private static final int[] CHAPTERS = {
        50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13,
        10, 42, 150, 31, 12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4,
        7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6,
        6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1,
        1, 22};
    private static final Map<String, Integer> COUNTS = new HashMap<>();

    static {
        for (int i = 0; i < IDS.length; i++) {
            COUNTS.put(IDS[i], CHAPTERS[i]);
        }
    }

    /**
     * True for the books of the Bible, whose chapters are numbered.
     */
    public static boolean hasNumberedChapters(String bookId) {
        // Null, or an id not in the table, gives false.
        return bookId != null && COUNTS.containsKey(bookId.toUpperCase());
    }

    public static int countChapters(String bookId) {
        Integer count = bookId != null ? COUNTS.get(bookId.toUpperCase()) : null;
        // Unknown or null ids give 0 rather than throwing.
        return count != null ? count : 0;
    }
}
