package text.model;

/**
 * What handles the content of the session.
 */
public class ContentHandler {
}
