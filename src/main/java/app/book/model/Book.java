package app.book.model;

import app.text.TextUtils;

/**
 * Represents a book and its lines
 */
public class Book
{
    private String name;
    // All book lines
    private ElementList lines;
    private ReferenceList info;

    /**
     * Constructs a new Book with the given name
     *
     * @param name The name of the book
     */
    public Book(String name)
    {
        this.name = name;
        lines = new ElementList();
        info = new ReferenceList();
    }

    public ElementList getLines()
    {
        return lines;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        // Trailing punctuation is cut before whitespace is trimmed, so the display name has
        // neither at its end; the stored name is left unchanged.
        return TextUtils.trimTrailingPunctuation(name).trim();
    }

}
