package text.model;

import java.util.HashMap;

/**
 * An index of a book's content by key.
 */
public class IndexMap extends HashMap<String, Integer> {
}
