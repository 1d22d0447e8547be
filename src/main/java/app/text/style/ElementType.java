package app.text.style;

/**
 * Kinds of USFM element that a style marker can have.
 */
public enum ElementType {
    PARAGRAPH,
    INLINE,
    CHARACTER_STYLING,
    POETRY,
    LIST,
    SECTION_HEADING,
    MAJOR_TITLE,
    BOOK_HEADER,
    INTRODUCTION,
    REFERENCE,
    ILLUSTRATION,
    VIDEO,
    COMMENT
}
