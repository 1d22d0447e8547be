package app.book.model;

import java.util.ArrayList;

/**
 * The references a page links to, by index.
 */
public class Styles extends ArrayList<Reference> {
}
