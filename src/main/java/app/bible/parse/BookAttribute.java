/*
 * Maps attribute name strings to enum constants, each holding a full key and an optional short
 * abbreviation. A static table built once at class load indexes each constant by its key and, when
 * it has an abbreviation, by that abbreviation too. fromKey resolves strings through that table
 * and falls back to UNKNOWN.
 */
package app.bible.parse;

import app.text.TextUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BookAttribute {

    /**
     * UNKNOWN is the fallback result of fromKey, and its own key is also registered, so
     * fromKey("unknown") returns it directly.
     */
    UNKNOWN("unknown", ""),
    A("a", ""),
    B("b", ""),
    I("i", ""),
    U("u", ""),
    /**
     * The second argument is the abbreviation. Only constants with a non-blank one, such as ABBREV
     * ("v") or SUB_GROUP ("sg"), get a second lookup entry.
     */
    ABBREV("abbrev", "v"),
    AUDIO("audio", ""),
    AUDIO_CHAPTERS("audio-chapters", ""),
    AUDIO_IMAGE_FILENAME("audio-image-filename", ""),
    AUDIO_STORY_BOOK("audio-story-book", ""),
    BACKGROUND_FILENAME("background-filename", ""),
    BOOK("book", ""),
    BOOKS("books", ""),
    BOOK_COLLECTION_NAME("book-collection-name", ""),
    BOOK_COLLECTION_ABBREV("book-collection-abbrev", ""),
    BOOK_DETAILS("book-details", ""),
    BOOK_DETAILS_FILENAME("book-details-filename", "bd"),
    BOOKSHELF("bookshelf", ""),
    CANON_NAME("canon-name", ""),
    CHAPTER_NUMBERS("chapter-numbers", "cn"),
    COUNT("count", "ct"),
    COVER_FILENAME("cover-filename", ""),
    CONTENTS_FILENAME("contents-filename", ""),
    EPUB("epub", ""),
    FILE("file", ""),
    FOOTER("footer", ""),
    GROUP("group", "g"),
    IMAGE_FILENAME("image-filename", ""),
    IMAGE_MOTION("image-motion", ""),
    KEYBOARD_ID("keyboard-id", ""),
    LANGUAGE_CODE("language-code", ""),
    LAYOUT("layout", ""),
    LAYOUTS("layouts", ""),
    LAYOUT_COLLECTION("layout-collection", ""),
    MARKER("marker", ""),
    NAME("name", "n"),
    NUMERAL_SYSTEM("numeral-system", ""),
    PAGE("page", ""),
    PORTIONS("portions", ""),
    SONG_INDEX_BY_NUMBER_FILENAME("song-index-by-number-filename", ""),
    SONG_INDEX_BY_TITLE_FILENAME("song-index-by-title-filename", ""),
    SOURCE("source", ""),
    STYLES_INFO("styles-info", ""),
    SUB_GROUP("sub-group", "sg"),
    TEXT_DIRECTION("text-direction", ""),
    TEXT_FONT("text-font", ""),
    TEXT_SIZE("text-size", ""),
    TIMING_FILENAME("timing-filename", "y"),
    VERSE_MAPPING("verse-mapping", "");

    // Lookup by full key and, where present, by abbreviation
    private static final Map<String, BookAttribute> LOOKUP = new HashMap<String, BookAttribute>();

    static {
        // EnumSet.allOf iterates in declaration order, so if an abbreviation ever equalled another
        // constant's key, whichever constant is put later would overwrite the earlier mapping.
        for (BookAttribute s : EnumSet.allOf(BookAttribute.class)) {
            LOOKUP.put(s.getKey(), s);
            if (s.hasAbbreviation()) {
                LOOKUP.put(s.getAbbreviation(), s);
            }
        }
    }

    private String key;
    private String abbreviation;

    BookAttribute(final String aKey, final String aAbbreviation) {
        this.key = aKey;
        this.abbreviation = aAbbreviation;
    }

    /**
     * Matching is exact and case-sensitive against keys and abbreviations. "sg" and "sub-group"
     * both yield SUB_GROUP, while "Sub-Group", an unlisted string or null yields UNKNOWN, so
     * callers never receive null.
     */
    public static BookAttribute fromKey(final String aKey) {
        final BookAttribute attribute = aKey != null ? LOOKUP.get(aKey) : null;
        return attribute == null ? UNKNOWN : attribute;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getKey() {
        return key;
    }

    /**
     * Gates the second registration in the static block, so a constant without an abbreviation is
     * reachable only by its key.
     */
    public boolean hasAbbreviation() {
        return TextUtils.isNotBlank(abbreviation);
    }
}
