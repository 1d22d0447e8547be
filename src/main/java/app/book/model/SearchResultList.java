package app.book.model;

import java.util.ArrayList;

/**
 * The results of a search, in the order they were added.
 */
public class SearchResultList extends ArrayList<SearchResult> {
}
