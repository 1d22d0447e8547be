package app.lib.reader.common.book.catalog;

import app.book.config.LayoutConfig;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.meta.BookMetaList;
import app.book.meta.BookMetaVariantList;
import app.book.render.LayoutMode;
import app.core.base.content.text.model.color.ColorScheme;
import app.language.Language;
import app.lib.base.common.core.model.fonts.FontFaces;
import app.lib.reader.common.base.ScriptSupport;
import app.lib.reader.common.base.SettingsProvider;
import app.share.ShareConfigList;
import text.model.AccessConfig;
import text.model.Direction;
import text.model.TrialPeriod;
import app.lib.reader.common.base.data.color.ColorTheme;
import app.reader.lib.core.bible.config.marker.StyleSpecs;
import app.reader.lib.core.common.model.SettingEntry;
import app.reader.lib.core.common.model.SyncSettings;
import app.style.StyleRule;
import lib.app.core.model.common.config.InterfaceConfig;
import lib.app.core.model.common.config.PageSize;
import app.style.StyleRuleList;
import app.text.TextUtils;
import text.model.AudioSourceList;
import text.model.LocaleList;
import text.model.AnalyticsConfig;
import text.model.PreferenceStore;
import text.model.PropertyMap;
import text.model.ImageSet;
import app.core.base.content.text.model.color.ColorEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide part of the app definition: settings and features, layouts, styles, fonts, colours and
 * colour themes; and the user's own choices (user settings).
 */
public class Catalog implements SettingsProvider {
    private final String directory;
    private PreferenceStore preferences;
    private PreferenceStore epubSettings;
    private SyncSettings syncSettings;
    private AudioSourceList audioSources;
    private StyleSpecs styleSpecs;
    private ColorScheme booksScheme;
    private LocaleList translations;
    private String inputButtons;
    private AccessConfig accessConfig;
    private AnalyticsConfig analyticsConfig;
    private Direction direction;
    private ShareConfigList shareItems;
    private ScriptSupport scriptSupport;
    private TrialPeriod trialPeriod;
    private InterfaceConfig interfaceConfig;
    private PreferenceStore videoEmbedOptions;
    private boolean verseHighlighting;
    private PropertyMap userSettings;
    private LayoutConfig layoutConfig;
    private ColorScheme colorScheme;
    private ImageSet pictures;
    private List<ColorTheme> colorThemes;
    private Map<String, List<String>> colorPalette;
    private StyleRuleList styleRules;
    private FontFaces fontConfig;
    private BookMetaList metaList;
    private BookMetaVariantList metaVariants;
    private Language language;
    private String defaultBookName;
    private LayoutMode layoutMode;
    private String themeName;
    private boolean border;
    private boolean embedFonts;

    /**
     * The user settings are created here and not in reset, so reset keeps the reader's choices.
     */
    public Catalog(String directory) {
        this.directory = directory;
        userSettings = new PropertyMap();
        reset();
    }

    /**
     * Puts every part of the app definition back to empty, ready for a new definition to be read.
     */
    public void reset() {
        preferences = new PreferenceStore();
        epubSettings = new PreferenceStore();
        syncSettings = new SyncSettings();
        audioSources = new AudioSourceList();
        styleSpecs = new StyleSpecs();
        booksScheme = new ColorScheme();
        translations = new LocaleList();
        // Null means the definition gave no input buttons.
        inputButtons = null;
        accessConfig = new AccessConfig();
        analyticsConfig = new AnalyticsConfig();
        direction = Direction.FROM_TEXT;
        shareItems = new ShareConfigList();
        scriptSupport = new ScriptSupport();
        // Null means the app has no trial period.
        trialPeriod = null;
        interfaceConfig = new InterfaceConfig();
        videoEmbedOptions = new PreferenceStore();
        verseHighlighting = false;
        layoutConfig = new LayoutConfig();
        colorScheme = new ColorScheme();
        pictures = new ImageSet("pictures");
        colorThemes = new ArrayList<>();
        colorPalette = new LinkedHashMap<>();
        styleRules = new StyleRuleList();
        fontConfig = new FontFaces();
        metaList = new BookMetaList();
        metaVariants = new BookMetaVariantList();
        // Must come after translations is created, because it takes translations' default
        // language; on first construction translations is null before this point.
        language = new Language(translations.getDefaultLanguage());
        defaultBookName = "";
        // Null layout mode and theme name mean fall back to the definition's defaults (see
        // getLayoutMode and getThemeName).
        layoutMode = null;
        themeName = null;
        border = false;
        embedFonts = false;
    }

    /**
     * The settings and features of the app definition.
     */
    public PreferenceStore getPreferences() {
        return preferences;
    }

    /**
     * The choices the user made on the settings screen and elsewhere.
     */
    @Override
    public PropertyMap getUserSettings() {
        return userSettings;
    }

    /**
     * Sets a setting of the app definition's main scope.
     */
    public void setValue(String name, String value) {
        preferences.put(name, value);
    }

    public void setInputButtons(String inputButtons) {
        this.inputButtons = inputButtons;
    }

    public PreferenceStore getEpubSettings() {
        return epubSettings;
    }

    public SyncSettings getSyncSettings() {
        return syncSettings;
    }

    /**
     * The audio sources of the app; the first is the default one.
     */
    public AudioSourceList getAudioSources() {
        return audioSources;
    }

    public StyleSpecs getStyleSpecs() {
        return styleSpecs;
    }

    /**
     * The colours of the books' groups.
     */
    public ColorScheme getBooksScheme() {
        return booksScheme;
    }

    /**
     * The interface strings in each language.
     */
    public LocaleList getTranslations() {
        return translations;
    }

    /**
     * The value of a property of a style rule, or null.
     */
    @Override
    public String getStyleValue(String selector, String property) {
        StyleRule rule = styleRules.findRule(selector);
        String value = rule != null ? rule.getProperty(property) : null;
        // A value that names a colour of the scheme is replaced by that colour in the current
        // theme; any other value is returned as it is.
        return value != null && colorScheme.hasColor(value) ? colorScheme.getColor(value, getThemeName()) : value;
    }

    /**
     * The pictures of the app, which the reader can put a verse on.
     */
    public ImageSet getPictures() {
        return pictures;
    }

    /**
     * The colours of the current theme, by name.
     */
    public PropertyMap getStrings() {
        PropertyMap colors = new PropertyMap();
        for (ColorEntry color : colorScheme) {
            // Builds a new map on each call, so changes to it do not reach the scheme.
            colors.put(color.getKey(), colorScheme.getColor(color.getKey(), getThemeName()));
        }
        return colors;
    }

    /**
     * The colour of a name the theme lacks: none, so that the caller's own default is used.
     */
    public String getDefaultColor() {
        return null;
    }

    /**
     * The app's style rule of the selector, or null.
     */
    public StyleRule getStyle(String selector) {
        return styleRules.findRule(selector);
    }

    /**
     * A new rule that merges the app's, the collection's and the book's rule of the selector.
     */
    public StyleRule getStyleFor(String selector, BookCollection collection, BookModel book) {
        // A null collection or book contributes no rule; the three rules are merged in the order
        // app, collection, book.
        StyleRule collectionRule = collection != null ? collection.getRenderContext().getStyleRules().findRule(selector) : null;
        StyleRule bookRule = book != null ? book.getRenderOptions().getStyleRules().findRule(selector) : null;
        StyleRule rule = StyleRuleList.mergeAll(styleRules.findRule(selector), collectionRule, bookRule);
        return rule;
    }

    /**
     * The text size the reader chose, in pixels, or 0.
     */
    public int getBodyFontSize() {
        // 0 means the reader has not chosen a size.
        return userSettings.getInt("font-size", 0);
    }

    /**
     * The text size in pixels: the reader's choice, else the body style's size, else 18.
     */
    public int getFontSize() {
        int styleSize = TextUtils.parseLeadingInt(String.valueOf(getStyleValue("body", "font-size")));
        // A stored "font-size" always wins; a body style size that parses to 0 or less falls back
        // to 18.
        return userSettings.getInt("font-size", styleSize > 0 ? styleSize : 18);
    }

    /**
     * A step larger, up to 60 pixels.
     */
    public void increaseFontSize() {
        // Steps from the current size, which may come from the style: 18 gives 20, 59 gives 60,
        // and 60 stays 60. A stored size above 60 is pulled down to 60.
        userSettings.putInt("font-size", Math.min(getFontSize() + 2, 60));
    }

    /**
     * A step smaller, down to 10 pixels.
     */
    public void decreaseFontSize() {
        // 12 gives 10, 11 gives 10, and 10 stays 10.
        userSettings.putInt("font-size", Math.max(getFontSize() - 2, 10));
    }

    /**
     * The page size the border pictures were drawn for.
     */
    public PageSize getPageSize() {
        return new PageSize(preferences.getInt("page-width"), preferences.getInt("page-height"));
    }

    public InterfaceConfig getInterfaceConfig() {
        return interfaceConfig;
    }

    /**
     * True while the verse opened from elsewhere is to be highlighted when its page loads.
     */
    public boolean isVerseHighlighting() {
        return verseHighlighting;
    }

    public void setVerseHighlighting(boolean verseHighlighting) {
        this.verseHighlighting = verseHighlighting;
    }

    /**
     * The colour a highlighted verse fades to.
     */
    public String getHighlightFadeValue() {
        String value = getStyleValue("highlighting", "color");
        return value != null ? value : "transparent";
    }

    public PreferenceStore getVideoEmbedOptions() {
        return videoEmbedOptions;
    }

    /**
     * True when the app has borders and the reader has not turned them off.
     */
    @Override
    public boolean isBorderEnabled() {
        // "border-enabled" defaults to true, so a reader who has never chosen sees the app's
        // borders.
        return hasBorder() && userSettings.getBoolean("border-enabled", true);
    }

    public boolean isOptionSet(String key) {
        return preferences.getBoolean(key);
    }

    /**
     * The user's choice for the setting, else its default in the app definition ("key-default", or the key).
     */
    public boolean isEnabled(String key) {
        // A stored choice, once present, decides even over the definition; it is parsed with false
        // as the fallback.
        String choice = userSettings.get(key);
        if (choice != null) {
            return TextUtils.parseBoolean(choice, false);
        }
        // For key "x", "x-default" is read when the definition has it, else "x" itself.
        return preferences.hasKey(key + "-default") ? preferences.getBoolean(key + "-default") : preferences.getBoolean(key);
    }

    /**
     * The app definition's settings with the user's choices in their place.
     */
    public PreferenceStore getSettings() {
        PreferenceStore settings = new PreferenceStore();
        for (SettingEntry entry : preferences) {
            settings.put(entry.getKey(), entry.getValue()); // a copy: the definition's values stay its own
        }
        for (Map.Entry<String, String> choice : userSettings.entrySet()) {
            // Choices overwrite definition values with the same key; keys only the reader set are
            // added.
            settings.put(choice.getKey(), choice.getValue());
        }
        return settings;
    }

    /**
     * True when the app shows a translation's text (verses).
     */
    public boolean isTranslationSelected() {
        // Always true here.
        return true;
    }

    public boolean hasBorder() {
        return border;
    }

    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * The layout mode chosen, else the default layout of the app definition.
     */
    public LayoutMode getLayoutMode() {
        // The chosen mode is not saved in the definition; a reset drops it.
        return layoutMode != null ? layoutMode : layoutConfig.getDefaultLayout();
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public List<ColorTheme> getColorThemes() {
        return colorThemes;
    }

    /**
     * The colours given to collections, by theme name.
     */
    public Map<String, List<String>> getColorPalette() {
        return colorPalette;
    }

    public String getDefaultBookName() {
        return defaultBookName;
    }

    @Override
    public boolean isDarkTheme() {
        // Compared without case, so "night" and "DARK" count too.
        return getThemeName().equalsIgnoreCase("Night") || getThemeName().equalsIgnoreCase("Dark");
    }

    @Override
    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @Override
    public FontFaces getFontConfig() {
        return fontConfig;
    }

    @Override
    public boolean isEmbedFonts() {
        return embedFonts;
    }

    @Override
    public StyleRuleList getStyleRules() {
        return styleRules;
    }

    @Override
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * The colour theme in use, else the first theme of the app definition.
     */
    @Override
    public String getThemeName() {
        if (themeName == null) {
            // "Normal" when the definition declares no colour themes.
            return colorThemes.isEmpty() ? "Normal" : colorThemes.get(0).getName();
        }
        return themeName;
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    @Override
    public AccessConfig getAccessConfig() {
        return accessConfig;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public boolean T() {
        // Read from the definition's settings, not the user's choices.
        return preferences.getBoolean("keep-screen-on");
    }

    @Override
    public boolean hasMetaEntries() {
        // True if either list has at least one entry.
        return !metaList.isEmpty() || !metaVariants.isEmpty();
    }

    @Override
    public ShareConfigList getShareItems() {
        return shareItems;
    }

    @Override
    public ScriptSupport x() {
        return scriptSupport;
    }

    @Override
    public TrialPeriod t() {
        return trialPeriod;
    }

    public void setTrialPeriod(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    @Override
    public boolean M() {
        // False until b stores a value.
        return userSettings.getBoolean("expiry-shown", false);
    }

    @Override
    public void b(boolean expiryShown) {
        userSettings.putBoolean("expiry-shown", expiryShown);
    }

    @Override
    public BookMetaList getMetaList() {
        return metaList;
    }

    @Override
    public BookMetaVariantList getMetaVariants() {
        return metaVariants;
    }
}
