/*
 * A list of source-to-target reference pairs, kept in the order added.
 */
package app.text.map;

import app.book.model.Reference;

import java.util.ArrayList;

public class MappingList extends ArrayList<RangePair> {

    public void addPair(Reference source, Reference target) {
        add(new RangePair(source, target));
    }
}
