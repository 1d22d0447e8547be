package app.book.model;

import java.util.ArrayList;

/**
 * The references a page links to, by index.
 */
public class ReferenceList extends ArrayList<Reference> {
}
