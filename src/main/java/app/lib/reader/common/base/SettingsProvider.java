package app.lib.reader.common.base;

import app.book.meta.BookMetaList;
import app.book.meta.BookMetaVariantList;
import app.core.base.content.text.model.color.ColorScheme;
import app.language.Language;
import app.lib.base.common.core.model.fonts.FontFaces;
import app.share.ShareConfigList;
import app.style.StyleRuleList;
import text.model.AccessConfig;
import text.model.Direction;
import text.model.PropertyMap;
import text.model.TrialPeriod;

/**
 * What the pages of a session are built from: the interface language, fonts, styles and colours.
 */
public interface SettingsProvider {
    /**
     * In Catalog this is true for a theme named "Night" or "Dark", in any case.
     */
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

    AccessConfig getAccessConfig();

    /**
     * Catalog requires both that the app has borders and that the reader has not turned them off.
     */
    boolean isBorderEnabled();

    /**
     * The choices the user made, kept between starts.
     */
    PropertyMap getUserSettings();

    /**
     * How the screens are laid out.
     */
    Direction getDirection();

    /**
     * True when the screen is kept on.
     */
    boolean T();

    /**
     * True when the input field binder runs at start: the app has meta entries or variants.
     */
    boolean hasMetaEntries();

    /**
     * The drawer's link and share items.
     */
    ShareConfigList getShareItems();

    ScriptSupport x();

    /**
     * Can be null: Catalog returns null until a trial period is set.
     */
    TrialPeriod t();

    /**
     * True when the end of the trial period was already shown.
     */
    boolean M();

    /**
     * Catalog keeps this in the user settings, where M reads it back.
     */
    void b(boolean expiryShown);
}
