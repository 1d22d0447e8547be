/*
 * A list of book metadata that creates named entries and finds them by kbId.
 */
package app.book.meta;

import java.util.ArrayList;

public class BookMetaList extends ArrayList<BookMeta> {
    public BookMetaList() { }
    public BookMeta addMeta(String name) {
        BookMeta retVal = new BookMeta();
        retVal.setName(name);
        add(retVal);
        return retVal;
    }
    /**
     * Returns the first entry whose kbId matches, or null. Entries with no kbId match an empty
     * search string.
     */
    public BookMeta findByKbId(String search) {
        BookMeta retVal = null;
        for (BookMeta bt: BookMetaList.this) {
            if (bt.getKbId().equals(search))
                return bt;
        }
        return retVal;
    }
}
