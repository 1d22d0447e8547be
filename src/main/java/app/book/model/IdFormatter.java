package app.book.model;

public class IdFormatter {

    /**
     * The book id as shown: upper case, without spaces.
     */
    public static String formatId(String sourceId) {
        return sourceId == null ? "" : sourceId.replace(" ", "").toUpperCase();
    }
}
