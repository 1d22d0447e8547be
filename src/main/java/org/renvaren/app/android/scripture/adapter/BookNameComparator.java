/*
 * Orders book codes by the display names the app's book index gives them. A code with no index
 * entry is compared by the code itself, so unknown and known books still sort together.
 */
package org.renvaren.app.android.scripture.adapter;

import java.util.Comparator;

import base.app.core.lib.common.model.books.BookEntry;
import base.app.core.lib.common.model.books.BookIndex;

class BookNameComparator implements Comparator<String> {
    final BookListAdapter owner;

    BookNameComparator(BookListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public int compare(String code1, String code2) {
        String name1;
        String name2;

        BookIndex index = this.owner.project.getApp().getBookIndex();

        BookEntry bc1 = index.getEntry(code1);
        name1 = (bc1 != null ? bc1.getName() : code1);

        BookEntry bc2 = index.getEntry(code2);
        name2 = (bc2 != null ? bc2.getName() : code2);

        // Plain String.compareTo, so the order is case-sensitive and follows character values
        // rather than any locale rules.
        return name1.compareTo(name2);
    }
}
