/*
 * Resolves the element names used in app definition XML to enum constants. Each constant carries
 * an XML name and an optional short code, and a static block puts both forms into one shared map.
 * fromXmlName then accepts either form and returns UNKNOWN for null or unrecognised input. No
 * setup call is needed, because the map is filled when the class is initialised.
 */
package app.definition.element;

import app.text.TextUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ElementType {
    
    /**
     * Returned by fromXmlName for any null or unmatched name, and also reachable directly through
     * "unknown".
     */
    UNKNOWN("unknown",""),
    ABOUT("about",""),
    ANALYTICS("analytics",""),
    ANALYTICS_PROVIDER("analytics-provider",""),
    ANALYTICS_PARAMETER("analytics-parameter",""),
    ANDROID_SDK("android-sdk",""),
    APP_DEFINITION("app-definition",""),
    APP_NAME("app-name",""),
    APK_FILENAME("apk-filename",""),
    AUDIO_SOURCE("audio-source",""),
    BORDER_IMAGE("border-image",""),
    BORDER_IMAGES("border-images",""),
    BRANCH("branch",""),
    CHANGE("change",""),
    CHANGES("changes",""),
    COLOR("color",""),
    COLORS("colors",""),
    /**
     * A non-blank second argument makes the constant reachable by that code too, so
     * fromXmlName("cm") and fromXmlName("color-mapping") both return COLOR_MAPPING.
     */
    COLOR_MAPPING("color-mapping", "cm"),
    COLOR_THEME("color-theme",""),
    COLOR_SCHEME("color-scheme", ""),
    COMPRESSION("compression",""),
    CROSSWALK("crosswalk",""),
    DEEP_LINKING("deep-linking",""),
    DESCRIPTION("description",""),
    DEVICE("device",""),
    DISPLAY_NAME("display-name",""),
    EXPIRY("expiry",""),
    EXPIRY_DATE("expiry-date",""),
    EXPIRY_DAYS("expiry-days",""),
    FEATURE("feature", "e"),
    FEATURES("features", ""),
    FILENAME("filename", "f"),
    FONT("font",""),
    FONT_NAME("font-name",""),
    FOREGROUND("foreground",""),
    FORM("form",""),
    GOOGLE_PLAY("google-play",""),
    GRANDROID("grandroid",""),
    IMAGE("image",""),
    IMAGES("images",""),
    IPA_FILENAME("ipa-filename",""),
    IPA_VERSION("ipa-version",""),
    INSTALL_LOCATION("install-location",""),
    INTERFACE_LANGUAGES("interface-languages",""),
    KEY("key",""),
    KEYBOARD("keyboard",""),
    LEXICAL_MODEL("lexical-model",""),
    LINK("link",""),
    LIST_ITEM("list-item",""),
    MENU_ITEM("menu-item",""),
    META("meta",""),
    MULTIPLE_APKS("multiple-apks",""),
    PLACEMENT("placement",""),
    PUBLISHING("publishing",""),
    SECURITY("security",""),
    STYLE("style",""),
    STYLES("styles",""),
    STYLE_DECL("style-decl", "sd"),
    /**
     * Lookup is exact, so only the underscored "sync_options" resolves here and "sync-options"
     * gives UNKNOWN.
     */
    SYNC_OPTIONS("sync_options",""),
    THUMBNAIL("thumbnail",""),
    TITLE("title",""),
    TRAIT("trait",""),
    TRANSLATION("translation", "t"),
    TRANSLATION_MAPPING("translation-mapping", "tm"),
    TRANSLATION_MAPPINGS("translation-mappings",""),
    URI("uri",""),
    USER_DETAIL("user-detail",""),
    VERSION("version",""),
    VIDEO("video",""),
    WRITING_SYSTEM("writing-system","");
    
    private String xmlName;
    private String shortCode;
    
    /**
     * Keyed by XML names and short codes together; it is written only in the static block and read
     * afterwards.
     */
    private static final Map<String, ElementType> lookupMap = new HashMap<String, ElementType>();

    // Index every type by its XML name and, where it has one, by its short code.
    static {
        for (ElementType type : EnumSet.allOf(ElementType.class)) {
            lookupMap.put(type.getXmlName(), type);
            if (type.hasShortCode()) {
                // HashMap.put replaces an existing key, so a short code equal to another
                // constant's XML name would displace that constant.
                lookupMap.put(type.getShortCode(), type);
            }
        }
    }

    private ElementType(String xmlName, String shortCode) {
        this.xmlName = xmlName;
        this.shortCode = shortCode;
    }
    
    public static ElementType fromXmlName(String xmlName) {
        // Matching is case-sensitive, so "Color" yields UNKNOWN rather than COLOR.
        ElementType type = xmlName != null ? lookupMap.get(xmlName) : null;
        return type == null ? UNKNOWN : type;
    }
    
    public String getShortCode() {
        return shortCode;
    }
    
    public String getXmlName() {
        return xmlName;
    }
    
    /**
     * Decides whether the static block adds the second map entry for this constant.
     */
    public boolean hasShortCode() {
        return TextUtils.isNotBlank(shortCode);
    }

}
