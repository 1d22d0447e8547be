package app.book.model;

import java.util.ArrayList;

/**
 * Extra data strings of a book or a collection.
 */
public class ExtraElementList extends ArrayList<String> {
}
