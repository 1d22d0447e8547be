package app.reader.lib.core.common.parse;

import lib.app.core.model.common.config.links.DeepLinkProperty;
import lib.app.core.model.common.config.links.DeepLinks;
import text.model.AnalyticsSource;
import app.book.model.ReaderSession;
import app.core.base.content.text.model.color.ColorEntry;
import app.core.base.content.text.model.color.ColorScheme;
import app.language.Language;
import app.lib.base.common.core.model.fonts.FontFace;
import app.lib.reader.common.base.data.color.TranslationKey;
import app.lib.reader.common.book.catalog.Catalog;
import app.reader.lib.core.common.model.SyncSettings;
import app.style.StyleRule;
import app.style.StyleRuleList;
import app.text.TextUtils;
import app.xml.parse.SaxHandler;
import lib.app.core.model.common.config.AudioSourceType;
import text.model.AudioSource;
import text.model.CssClass;
import text.model.IconSource;
import text.model.LegalNotice;

import org.xml.sax.Attributes;

/**
 * Reads the elements that every app definition has: settings (features), interface strings
 * (translation mappings), colour themes and colours, styles, fonts, audio sources and images. A subclass
 * reads the rest through the hooks.
 */
public abstract class ElementHandler extends SaxHandler {
    private ReaderSession definition;
    private String search = "";
    private String settingsScope = "main";
    private String colorScope;
    private ColorEntry currentColor;
    private StyleRule currentStyle;
    private String translationId;
    private String translationLanguage;
    private String fontFamily;
    private AudioSource currentAudioSource;
    private AnalyticsSource currentAnalytics;

    public void setDefinition(ReaderSession definition) {
        this.definition = definition;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    protected Catalog getCatalog() {
        return definition.getCatalog();
    }

    @Override
    protected void onElementStart(String name, Attributes attributes) {
        if (name.equals("features")) {
            String type = attributes.getValue("type");
            settingsScope = TextUtils.isNotBlank(type) ? type : "main";
        } else if (name.equals("feature") || name.equals("e")) {
            String key = attributes.getValue("name");
            String value = attributes.getValue("value");
            if (key != null && value != null) {
                setSettingValue(key, value);
            }
        } else if (name.equals("translation-mapping") || name.equals("tm")) {
            translationId = attributes.getValue("id");
        } else if (name.equals("translation") || name.equals("t")) {
            translationLanguage = attributes.getValue("lang");
        } else if (name.equals("interface-languages")) {
            String code = attributes.getValue("default");
            if (TextUtils.isNotBlank(code)) {
                getCatalog().setLanguage(new Language(code));
                getCatalog().getTranslations().setDefaultLanguage(code);
            }
        } else if (name.equals("color-theme")) {
            String theme = attributes.getValue("name");
            if (TextUtils.isNotBlank(theme)) {
                getCatalog().getTranslationKeys().add(new TranslationKey(theme));
            }
        } else if (name.equals("colors")) {
            String type = attributes.getValue("type");
            colorScope = TextUtils.isNotBlank(type) ? type : "main";
        } else if (name.equals("color")) {
            ColorScheme scheme = getSettingsStore(colorScope != null ? colorScope : "main");
            String key = attributes.getValue("name");
            currentColor = (scheme != null && key != null) ? scheme.addColor(key) : null;
        } else if (name.equals("color-mapping") || name.equals("cm")) {
            String theme = attributes.getValue("theme");
            String value = attributes.getValue("value");
            if (currentColor != null && theme != null && value != null) {
                currentColor.setValue(theme, value);
            }
        } else if (name.equals("style")) {
            String selector = attributes.getValue("name");
            currentStyle = selector != null ? resolveStyle(selector, getCatalog().getStyleRules()) : null;
        } else if (name.equals("style-decl") || name.equals("sd")) {
            String property = attributes.getValue("property");
            String value = attributes.getValue("value");
            if (currentStyle != null && property != null && value != null) {
                currentStyle.setProperty(property, value);
            }
        } else if (name.equals("font")) {
            fontFamily = attributes.getValue("family");
        } else if (name.equals("audio-source")) {
            currentAudioSource = new AudioSource();
            currentAudioSource.setName(attributes.getValue("id"));
            currentAudioSource.setType(AudioSourceType.fromValue(attributes.getValue("type")));
            currentAudioSource.setFolder(attributes.getValue("folder"));
            getCatalog().getBookEntries().add(currentAudioSource);
        } else if (name.equals("filename") || name.equals("f")) {
            readAudioAttributes(attributes);
        } else if (name.equals("deep-linking")) {
            getCatalog().getInterfaceConfig().getDeepLinks().setEnabled(!"false".equals(attributes.getValue("enabled")));
        } else if (name.equals("branch") && attributes.getValue("link-domain") != null) {
            getCatalog().getInterfaceConfig().getDeepLinks().getProperties()
                    .put(DeepLinkProperty.BRANCH_LINK_DOMAIN, new DeepLinks.Value(attributes.getValue("link-domain")));
        } else if (name.equals("analytics-provider")) {
            currentAnalytics = new AnalyticsSource(attributes.getValue("id"));
            getCatalog().getAnalyticsConfig().getSources().add(currentAnalytics);
        } else if (name.equals("analytics-parameter") && currentAnalytics != null) {
            currentAnalytics.getParameters().put(attributes.getValue("name"), attributes.getValue("value"));
        }
        handleElementStart(name, attributes);
    }

    @Override
    protected void onElementEnd(String name, String text) {
        if (name.equals("features")) {
            settingsScope = "main";
        } else if (name.equals("translation") || name.equals("t")) {
            if (translationId != null && translationLanguage != null) {
                getCatalog().getTranslations().getOrCreateEntry(translationLanguage).addTranslation(translationId, text);
            }
        } else if (name.equals("colors")) {
            colorScope = null;
        } else if (name.equals("color")) {
            currentColor = null;
        } else if (name.equals("style")) {
            currentStyle = null;
        } else if (name.equals("image")) {
            CssClass images = getSectionStyle(name);
            if (images != null && TextUtils.isNotBlank(text)) {
                images.add(new IconSource(text.trim()));
            }
        } else if (name.equals("filename") || name.equals("f")) {
            if (getParentElement().equals("font") && TextUtils.isNotBlank(fontFamily)) {
                String file = text.trim();
                getCatalog().getFontConfig().add(new FontFace(fontFamily, fontFamily, "fonts/" + file,
                        file.toLowerCase().endsWith(".otf") ? "opentype" : "truetype", ""));
            }
            handleElementEnd(text.trim());
        }
        handleElementText(name, text);
    }

    /**
     * Called at the start of every element.
     */
    protected void handleElementStart(String element, Attributes attrib) {
    }

    /**
     * Called at the end of every element, with its text.
     */
    protected void handleElementText(String element, String text) {
    }

    /**
     * Called at the end of a file-name element, with the file name.
     */
    protected void handleElementEnd(String element) {
    }

    /**
     * Called at the start of a file-name element, with its attributes.
     */
    protected void readAudioAttributes(Attributes attrib) {
    }

    /**
     * The rule of a style element, found or added in the rules.
     */
    protected StyleRule resolveStyle(String selector, StyleRuleList styleRules) {
        return styleRules.getOrAddRule(selector);
    }

    protected SyncSettings resolveTarget(String tag) {
        return null;
    }

    /**
     * Called for every setting, in the scope that getSettingsScope gives.
     */
    protected void setSettingValue(String name, String value) {
    }

    /**
     * The scope of the settings being read: "main", "bc", "epub", "layout" or "book".
     */
    protected String getSettingsScope() {
        return settingsScope;
    }

    /**
     * The colours of a scope ("main" or "books").
     */
    protected ColorScheme getSettingsStore(String scope) {
        return null;
    }

    /**
     * Where the names of images go: outside a book, the app's pictures.
     */
    protected CssClass getSectionStyle(String element) {
        return getCatalog().getPictures();
    }

    protected LegalNotice getRootStyle() {
        return null;
    }
}
