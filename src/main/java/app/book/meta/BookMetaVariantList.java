/*
 * A list of metadata variants, where addVariant creates a named variant, appends it and returns it
 * for further setting.
 */
package app.book.meta;

import java.util.ArrayList;

public class BookMetaVariantList extends ArrayList<BookMetaVariant> {
    public BookMetaVariantList() {
    }
    public BookMetaVariant addVariant(String name) {
        BookMetaVariant retVal = new BookMetaVariant();
        retVal.setName(name);
        add(retVal);
        return retVal;
    }
}
