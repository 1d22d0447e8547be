package app.book.annotation;

import app.text.TextUtils;
import app.book.model.Reference;

import java.util.Date;

/**
 * This class contains items of text that relate to a range of chapters or verses
 *
 */
public class Annotation {

    // Fields
    private AnnotationType type;
    private String elementId;
    private Date date;
    private String text;            // Raw text
    private Reference location;      // Associated reference
    private String noteText;        // Note plaintext
    private String highlightText;   // Highlight plaintext
    private boolean active = true;

    /**
     * Create empty annotation
     */
    public Annotation (AnnotationType type) {
        super();
        this.type = type;
    }

    /**
     * Create an annotation of a given type with the given text, for example, a highlight whose text
     * is its color code
     */
    public Annotation (AnnotationType type, String text) {
        super();
        this.type = type;
        // For highlights the text holds the color as a decimal string, so color 3 is stored as "3"
        // and read back by getNumericValue.
        this.text = text;
    }

    // Getters and setters
    public AnnotationType getType() {
        return type;
    }

    /**
     * True if the annotation has a reference
     */
    public boolean hasLocation() {
        // An annotation without a location compares equal to everything under REFERENCE sorting.
        return (location != null);
    }

    /**
     * Return a reference associated with the annotation
     */
    public Reference getReference() {
        return location;
    }

    public void setLocation (Reference location) {
        this.location = location;
    }

    /**
     * True if the text is not blank
     */
    public boolean hasHighlightText() {
        // Whitespace-only text counts as absent here, even though getHighlightText still returns
        // it.
        return TextUtils.isNotBlank(highlightText);
    }

    /**
     * Get the highlighted text
     */
    public String getHighlightText() {
        return highlightText;
    }

    /**
     * Set the highlighted text
     */
    public void setHighlightText (String text) {
        this.highlightText = text;
    }

    /**
     * True if the note text is not blank
     */
    public boolean hasNoteText() {
        return TextUtils.isNotBlank(noteText);
    }

    /**
     * Get the note plaintext
     */
    public String getNoteText() {
        return noteText;
    }

    /**
     * Set the attached note
     */
    public void setNoteText (String text) {
        this.noteText = text;
    }

    /**
     * Get the annotation identifier
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * Set the identifier
     */
    public void setElementId (String id) {
        this.elementId = id;
    }

    /**
     * Get the annotation date
     */
    public Date getDate() {
        return date;
    }

    /**
     * True if the annotation has a valid date
     */
    public boolean hasDate() {
        // Undated annotations sort after dated ones under DATE_MODIFIED sorting.
        return (date != null);
    }

    /**
     * Set the annotation date
     */
    public void setDate (Date date) {
        this.date = date;
    }

    /**
     * Get a string representation of the annotation
     */
    public String getText() {
        return text;
    }

    /**
     * Get the numeric value of the text, such as a color code
     */
    public int getNumericValue() {
        // COLOR sorting compares this value, so highlights order by the number parsed from their
        // text.
        return TextUtils.parseAllDigits(text);
    }

    /**
     * Set a string representation of the annotation
     */
    public void setText (String text) {
        this.text = text;
    }
}
