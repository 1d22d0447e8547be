package app.book.model;

import java.util.ArrayList;

/**
 * The USFM lines of a page or a book.
 */
public class ElementList extends ArrayList<Line> {
}
