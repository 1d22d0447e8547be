package app.book.model;

/**
 * A section heading of a book: the chapter it is in, the chapter's label and the heading's text.
 */
public class Heading {
    private int chapterNumber;
    private String label;
    private String text;

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setText(String text) {
        this.text = text;
    }
}
