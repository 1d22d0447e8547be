package app.reader.lib.core.common.parse;

import lib.app.core.model.common.config.links.DeepLinkProperty;
import lib.app.core.model.common.config.links.DeepLinks;
import text.model.AnalyticsSource;
import app.book.model.ReaderSession;
import app.core.base.content.text.model.color.ColorEntry;
import app.core.base.content.text.model.color.ColorScheme;
import app.language.Language;
import app.lib.base.common.core.model.fonts.FontFace;
import app.lib.reader.common.base.data.color.ColorTheme;
import app.lib.reader.common.book.catalog.Catalog;
import app.reader.lib.core.common.model.SyncSettings;
import app.style.StyleRule;
import app.style.StyleRuleList;
import app.text.TextUtils;
import app.xml.parse.SaxHandler;
import lib.app.core.model.common.config.AudioSourceType;
import text.model.AudioSource;
import text.model.ImageSet;
import text.model.IconSource;
import text.model.LegalNotice;

import app.access.user.UserField;
import app.share.ShareConfig;
import app.share.ShareType;
import text.model.AccessConfig;
import text.model.AccessEntry;
import text.model.AccessType;
import text.model.TranslationList;
import text.model.TrialPeriod;

import org.xml.sax.Attributes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the elements that every app definition has: settings (features), interface strings
 * (translation mappings), colour themes and colours, styles, fonts, audio sources and images, the app's
 * name, its access control (security, its devices and key), its trial (expiry), the sign-up form's fields
 * and the drawer's menu items. A subclass reads the rest through the hooks.
 */
public abstract class ElementHandler extends SaxHandler {
    /**
     * Must be set before parsing starts, because getCatalog reads from it.
     */
    private ReaderSession definition;
    private String search = "";
    /**
     * "main" outside any features element; the end of a features element sets it back.
     */
    private String settingsScope = "main";
    /**
     * Null outside a colors element; a color element then goes to the "main" scheme.
     */
    private String colorScope;
    private ColorEntry currentColor;
    private StyleRule currentStyle;
    private String translationId;
    private String translationLanguage;
    private String fontFamily;
    private AudioSource currentAudioSource;
    private AnalyticsSource currentAnalytics;
    private String expiryMessage;
    private boolean expiryClosesApp;
    private UserField currentField;
    private String listItemValue;
    private ShareConfig currentMenuItem;
    private String menuItemLanguage;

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
            // A missing or blank type means the main scope.
            settingsScope = TextUtils.isNotBlank(type) ? type : "main";
        } else if (name.equals("feature") || name.equals("e")) {
            String key = attributes.getValue("name");
            String value = attributes.getValue("value");
            // A feature without a name or value is skipped.
            if (key != null && value != null) {
                setSettingValue(key, value);
            }
        } else if (name.equals("translation-mapping") || name.equals("tm")) {
            // The id stays set after the mapping ends, so it is read by each translation element
            // inside the mapping.
            translationId = attributes.getValue("id");
        } else if (name.equals("translation") || name.equals("t")) {
            translationLanguage = attributes.getValue("lang");
        } else if (name.equals("interface-languages")) {
            String code = attributes.getValue("default");
            // A blank default keeps the language and default the catalog already has.
            if (TextUtils.isNotBlank(code)) {
                getCatalog().setLanguage(new Language(code));
                getCatalog().getTranslations().setDefaultLanguage(code);
            }
        } else if (name.equals("color-theme")) {
            String theme = attributes.getValue("name");
            if (TextUtils.isNotBlank(theme)) {
                getCatalog().getColorThemes().add(new ColorTheme(theme));
            }
        } else if (name.equals("colors")) {
            String type = attributes.getValue("type");
            colorScope = TextUtils.isNotBlank(type) ? type : "main";
        } else if (name.equals("color")) {
            // The base getSettingsStore returns null, so currentColor stays null and the colour's
            // mappings are ignored unless a subclass supplies a scheme.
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
            // The declarations that follow go into this rule, found or newly added.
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
            // Sources are added in document order; the first one becomes the default.
            getCatalog().getAudioSources().add(currentAudioSource);
        } else if (name.equals("filename") || name.equals("f")) {
            // Runs for every filename element, whatever its parent, including font files.
            readAudioAttributes(attributes);
        } else if (name.equals("deep-linking")) {
            // Enabled unless the attribute is exactly "false"; a missing attribute enables deep
            // links.
            getCatalog().getInterfaceConfig().getDeepLinks().setEnabled(!"false".equals(attributes.getValue("enabled")));
        } else if (name.equals("branch") && attributes.getValue("link-domain") != null) {
            getCatalog().getInterfaceConfig().getDeepLinks().getProperties()
                    .put(DeepLinkProperty.BRANCH_LINK_DOMAIN, new DeepLinks.Value(attributes.getValue("link-domain")));
        } else if (name.equals("analytics-provider")) {
            currentAnalytics = new AnalyticsSource(attributes.getValue("id"));
            getCatalog().getAnalyticsConfig().getSources().add(currentAnalytics);
        } else if (name.equals("analytics-parameter") && currentAnalytics != null) {
            currentAnalytics.getParameters().put(attributes.getValue("name"), attributes.getValue("value"));
        } else if (name.equals("security")) {
            AccessConfig access = getCatalog().getAccessConfig();
            access.setCodeRequirement(AccessType.fromValue(attributes.getValue("type")));
            // Without a pin attribute the earlier pin is kept.
            if (attributes.getValue("pin") != null) {
                access.setPin(attributes.getValue("pin"));
            }
            // Only the exact value "true" turns this on.
            access.setExplainPermission("true".equals(attributes.getValue("explain-permission")));
        } else if (name.equals("key") && getParentElement().equals("security")) {
            AccessConfig access = getCatalog().getAccessConfig();
            if (attributes.getValue("length") != null) {
                // A length that is not a number throws NumberFormatException and ends the parse.
                access.setCodeLength(Integer.parseInt(attributes.getValue("length")));
            }
            if (attributes.getValue("algorithm") != null) {
                access.e().put("access-code-algorithm", attributes.getValue("algorithm"));
            }
        } else if (name.equals("device")) {
            getCatalog().getAccessConfig().d().add(new AccessEntry(attributes.getValue("id"), attributes.getValue("user")));
        } else if (name.equals("expiry")) {
            // Kept for the expiry-days or expiry-date element that ends later, so the expiry
            // attributes must come before that element closes.
            expiryMessage = attributes.getValue("message");
            expiryClosesApp = "true".equals(attributes.getValue("close-app"));
        } else if (name.equals("user-detail")) {
            // The field stays current until its user-detail ends, so the list items inside it
            // become its options.
            currentField = getCatalog().getAccessConfig().getUserFields().addField(attributes.getValue("label"), attributes.getValue("name"));
            currentField.setType(attributes.getValue("type"));
            currentField.setRequired("true".equals(attributes.getValue("required")));
            if (attributes.getValue("description") != null) {
                currentField.getDescription().putValue(TranslationList.defaultKey, attributes.getValue("description"));
            }
        } else if (name.equals("list-item")) {
            listItemValue = attributes.getValue("value");
        } else if (name.equals("menu-item")) {
            currentMenuItem = new ShareConfig();
            ShareType type = ShareType.fromValue(attributes.getValue("type"));
            // An unknown or missing type falls back to ShareType.DEFAULT.
            currentMenuItem.setType(type != null ? type : ShareType.DEFAULT);
            getCatalog().getShareItems().add(currentMenuItem);
        } else if ((name.equals("title") || name.equals("link")) && currentMenuItem != null) {
            String language = attributes.getValue("lang");
            // A missing or blank lang stores the text under the default key.
            menuItemLanguage = TextUtils.isNotBlank(language) ? language : TranslationList.defaultKey;
        }
        // Called for every element, after the built-in handling above, even for elements already
        // read here.
        handleElementStart(name, attributes);
    }

    @Override
    protected void onElementEnd(String name, String text) {
        if (name.equals("features")) {
            settingsScope = "main";
        } else if (name.equals("translation") || name.equals("t")) {
            if (translationId != null && translationLanguage != null) {
                // The same text goes to both the catalog's interface strings and the access
                // control's strings.
                getCatalog().getTranslations().getOrCreateEntry(translationLanguage).addTranslation(translationId, text);
                // the access screens read their texts from the access control
                getCatalog().getAccessConfig().getTranslations().computeIfAbsent(translationId, id -> new TranslationList())
                        .putValue(translationLanguage, text);
            }
        } else if (name.equals("colors")) {
            colorScope = null;
        } else if (name.equals("color")) {
            currentColor = null;
        } else if (name.equals("style")) {
            currentStyle = null;
        } else if (name.equals("app-name")) {
            definition.setAppName(text.trim());
        } else if (name.equals("key") && getParentElement().equals("security")) {
            getCatalog().getAccessConfig().a(text.trim());
        } else if (name.equals("expiry-days")) {
            // A day count that is not a number throws NumberFormatException; whichever of
            // expiry-days and expiry-date ends last sets the trial.
            getCatalog().setTrialPeriod(new TrialPeriod(Integer.parseInt(text.trim()), expiryMessage, expiryClosesApp));
        } else if (name.equals("expiry-date")) {
            Calendar date = Calendar.getInstance();
            try {
                // Parsed as yyyy-MM-dd with US locale rules; the time is midnight in the device's
                // default time zone.
                date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.trim()));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a date (yyyy-MM-dd): " + text, e);
            }
            getCatalog().setTrialPeriod(new TrialPeriod(date, expiryMessage, expiryClosesApp));
        } else if (name.equals("list-item") && currentField != null) {
            // A list item outside a user-detail is ignored.
            currentField.getOptions().addOption(listItemValue, text.trim());
        } else if (name.equals("user-detail")) {
            currentField = null;
        } else if (name.equals("title") && currentMenuItem != null) {
            currentMenuItem.getTitles().putValue(menuItemLanguage, text.trim());
        } else if (name.equals("link") && currentMenuItem != null) {
            currentMenuItem.getDefaultTitles().putValue(menuItemLanguage, text.trim()); // the link the item opens
        } else if (name.equals("menu-item")) {
            currentMenuItem = null;
        } else if (name.equals("image")) {
            // An image inside a menu item belongs to that item; elsewhere getImageSet decides.
            // Blank names are skipped.
            ImageSet images = currentMenuItem != null ? currentMenuItem.getImages() : getImageSet(name);
            if (images != null && TextUtils.isNotBlank(text)) {
                images.add(new IconSource(text.trim()));
            }
        } else if (name.equals("filename") || name.equals("f")) {
            // Font files are looked up under "fonts/"; a name ending in ".otf" in any case, such
            // as "A.OTF", is OpenType, and all others are TrueType.
            if (getParentElement().equals("font") && TextUtils.isNotBlank(fontFamily)) {
                String file = text.trim();
                getCatalog().getFontConfig().add(new FontFace(fontFamily, fontFamily, "fonts/" + file,
                        file.toLowerCase().endsWith(".otf") ? "opentype" : "truetype", ""));
            }
            // Every filename element reaches this hook with its trimmed name, font files included.
            handleElementEnd(text.trim());
        }
        // Called for every element, after the built-in handling above.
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
        // Subclasses can override this to place a style's rule elsewhere.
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
        // The base has no schemes, so colours are ignored unless a subclass returns one.
        return null;
    }

    /**
     * Where the names of images go: outside a book, the app's pictures.
     */
    protected ImageSet getImageSet(String element) {
        // Subclasses can override this to send images to another set, such as a book's.
        return getCatalog().getPictures();
    }

    protected LegalNotice getRootStyle() {
        return null;
    }
}
