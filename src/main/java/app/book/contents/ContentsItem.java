/*
 * Holds one entry of the contents screen. The has methods judge by content, not by null: a title
 * or subtitle counts only when some translation is non-empty, and an image only when its path is
 * not blank.
 */
package app.book.contents;

import app.book.model.Reference;
import app.text.TextUtils;
import text.model.TranslationList;

/**
 * An item of the contents screen: titles and subtitles per language, a reference or screen to open, and a picture.
 */
public class ContentsItem {
    /**
     * Final; the contents model's header item uses the empty string.
     */
    private final String id;
    /**
     * Final and changed in place through getTitles.
     */
    private final TranslationList titles = new TranslationList();
    private final TranslationList subtitles = new TranslationList();
    private Reference reference;
    private String imagePath;

    public ContentsItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public TranslationList getTitles() {
        return titles;
    }

    public boolean hasTitle() {
        return titles.hasNonEmptyValue();
    }

    /**
     * The first title given.
     */
    public String getTitle() {
        return titles.getFirstNonEmptyValue();
    }

    public TranslationList getSubtitles() {
        return subtitles;
    }

    public boolean hasSubtitle() {
        return subtitles.hasNonEmptyValue();
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public boolean hasReference() {
        // Only null counts as missing; any reference that is set counts.
        return reference != null;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean hasImage() {
        return TextUtils.isNotBlank(imagePath);
    }
}
