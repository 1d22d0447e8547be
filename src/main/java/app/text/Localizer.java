package app.text;

import app.language.Language;
import text.model.LocaleList;

public enum Localizer {
    INSTANCE;

    /** Source. */
    private LocaleList source;

    /** Language of the interface, when one is applied. */
    private String language;

    /**
     * Instantiates a new localizer.
     */
    private Localizer() {
    }

    /**
     * Gets the locale.
     *
     * @return the locale
     */
    public String getLocale() {
        if (TextUtils.isNotBlank(language)) {
            return language;
        }
        return source != null ? source.getDefaultLanguage() : "";
    }

    /**
     * Translates into the given interface language from now on.
     *
     * @param interfaceLanguage the language
     */
    public void apply(final Language interfaceLanguage) {
        this.language = interfaceLanguage != null ? interfaceLanguage.getCode() : null;
    }

    /**
     * Translate.
     *
     * @param key the key
     * @return the string
     */
    public String translate(final String key) {
        return translate(key, getLocale());
    }

    /**
     * Translate.
     *
     * @param key the key
     * @param locale the locale
     * @return the string
     */
    public String translate(final String key, final String locale) {
        String result;
        if (source == null || !TextUtils.isNotBlank(key)) {
            result = "";
        } else {
            result = source.translate(locale, key);
            if (result == null) {
                result = source.translate(source.getDefaultLanguage(), key);
                if (result == null) {
                    result = key;
                }
            }
            // Allow new lines to be escaped
            result = result.replace("\\n", "\n");
        }
        return result;
    }

    /**
     * Sets the source.
     *
     * @param list the list
     */
    public void setSource(final LocaleList list) {
        this.source = list;
    }

    /**
     * Checks for translation.
     *
     * @param key the key
     * @param locale the locale
     * @return true, if successful
     */
    public boolean hasTranslation(final String key, final String locale) {
        return source != null && TextUtils.isNotBlank(key) && TextUtils.isNotBlank(source.translate(locale, key));
    }

}
