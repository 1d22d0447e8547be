package app.book.selection;

import java.util.ArrayList;

/**
 * The selected elements of a page.
 */
public class SelectionList extends ArrayList<Selection> {
}
