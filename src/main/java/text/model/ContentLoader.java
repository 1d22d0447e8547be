package text.model;

/**
 * What reads the files that a book's content refers to.
 */
public class ContentLoader {
}
