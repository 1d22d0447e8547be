package app.lib.reader.common.base;

import app.book.meta.BookMetaList;
import app.book.meta.BookMetaVariantList;
import app.core.base.content.text.model.color.ColorScheme;
import app.language.Language;
import app.lib.base.common.core.model.fonts.FontFaces;
import app.style.StyleRuleList;

/**
 * What the pages of a session are built from: the interface language, fonts, styles and colours.
 */
public interface SettingsProvider {
    boolean isDarkTheme();

    Language getLanguage();

    FontFaces getFontConfig();

    boolean isEmbedFonts();

    StyleRuleList getStyleRules();

    ColorScheme getColorScheme();

    String getThemeName();

    /**
     * The value of a property of a style rule, or null.
     */
    String getStyleValue(String selector, String property);

    BookMetaList getMetaList();

    BookMetaVariantList getMetaVariants();
}
