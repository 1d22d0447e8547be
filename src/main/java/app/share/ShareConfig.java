/*
 * Holds the settings for one share entry: a share type, two translated title lists and a set of
 * images. The title getters run a key through a fallback chain, so callers still get a value when
 * the translation they asked for is blank.
 */
package app.share;

import text.model.ImageSet;
import text.model.TranslationList;
import app.text.TextUtils;

public class ShareConfig {
    private ShareType type;
    private TranslationList titles;
    private TranslationList defaultTitles;
    private ImageSet images;

    public ShareConfig() {
        type = ShareType.DEFAULT;
        titles = new TranslationList();
        defaultTitles = new TranslationList();
        images = new ImageSet("menu-item");
    }

    /**
     * Tries the key, then TranslationList.defaultKey, then the first non-empty value. For example,
     * a blank entry for "de" next to a default entry "Share" yields "Share".
     */
    private String resolveTitle(TranslationList list, String key) {
        String retVal = list.getValue(key);
        if (TextUtils.isBlank(retVal))
            retVal = list.getValue(TranslationList.defaultKey);
        if (TextUtils.isBlank(retVal))
            retVal = list.getFirstNonEmptyValue();
        return retVal;
    }

    public ImageSet getImages() { return images; }
    public String getDefaultTitle(String key) {
        return resolveTitle(defaultTitles, key);
    }
    public void setType(ShareType type) { this.type = type; }

    public TranslationList getDefaultTitles() {
        return defaultTitles;
    }

    public String getTitle(String key) {
        return resolveTitle(titles, key);
    }
    public TranslationList getTitles() {
        return titles;
    }
    public ShareType getType() {
        return type;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }
}
