/*
 * Holds a collection's or book's text settings. formatNumber maps ASCII digits into the chosen
 * script by offset from that script's zero digit, and isEmpty tells whether any setting was given.
 */
package app.book.config;

import app.model.TextDirection;
import app.style.StyleRuleList;
import app.text.IndicScript;
import app.text.TextUtils;

/**
 * How the text of a collection or a book is shown: direction and digits.
 */
public class RenderContext {
    private boolean enabled;
    /**
     * Defaults to left to right, which isEmpty treats as unset.
     */
    private TextDirection textDirection = TextDirection.LEFT_TO_RIGHT;
    private IndicScript numeralSystem;
    /**
     * Final and filled through getStyleRules; isEmpty checks it.
     */
    private final StyleRuleList styleRules = new StyleRuleList();
    private String fontFamily;
    /**
     * Zero means no size given, as isEmpty reads it.
     */
    private int textSize;
    private String keyboardId;
    private String languageCode;
    private boolean modified;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public StyleRuleList getStyleRules() {
        return styleRules;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setKeyboardId(String keyboardId) {
        this.keyboardId = keyboardId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setNumeralSystem(IndicScript numeralSystem) {
        this.numeralSystem = numeralSystem;
    }

    public void setTextDirection(TextDirection textDirection) {
        this.textDirection = textDirection;
    }

    /**
     * True when nothing was set: no font, size, direction, digits, keyboard, language or styles.
     */
    public boolean isEmpty() {
        // Direction counts only when right to left; enabled and modified play no part.
        return TextUtils.isBlank(fontFamily) && textSize == 0 && !isRightToLeft() && numeralSystem == null
                && TextUtils.isBlank(keyboardId) && TextUtils.isBlank(languageCode) && styleRules.isEmpty();
    }

    public TextDirection getDirection() {
        return textDirection;
    }

    public boolean isRightToLeft() {
        return textDirection.isRightToLeft();
    }

    public boolean hasNumeralSystem() {
        // DEFAULT is treated like no numeral system, so formatNumber leaves the digits as they
        // are.
        return numeralSystem != null && numeralSystem != IndicScript.DEFAULT;
    }

    /**
     * Writes the digits of the text in the numeral system's digits.
     */
    public String formatNumber(String number) {
        if (!hasNumeralSystem() || number == null) {
            return number;
        }
        char zero = zeroOf(numeralSystem);
        // Sized to the input, since the output keeps one character per input character.
        StringBuilder sb = new StringBuilder(number.length());
        for (char c : number.toCharArray()) {
            // Relies on each script's ten digits following its zero in order; for example "12:3"
            // becomes zero+1, zero+2, ':' and zero+3, and non-digit characters pass through
            // unchanged.
            sb.append(c >= '0' && c <= '9' ? (char) (zero + (c - '0')) : c);
        }
        return sb.toString();
    }

    /**
     * Returns the script's digit zero; any script not listed falls to '0', which leaves the digits
     * plain ASCII.
     */
    private static char zeroOf(IndicScript script) {
        switch (script) {
            case BENGALI: return '\u09E6';
            case DEVANAGARI: return '\u0966';
            case EASTERN_ARABIC: return '\u0660';
            case GUJARARTI: return '\u0AE6';
            case GURMUKHI: return '\u0A66';
            case KANNADA: return '\u0CE6';
            case KHMER: return '\u17E0';
            case LAO: return '\u0ED0';
            case LIMBU: return '\u1946';
            case MALAYALAM: return '\u0D66';
            case MONGOLIAN: return '\u1810';
            case MYANMAR: return '\u1040';
            case NKO: return '\u07C0';
            case ORIYA: return '\u0B66';
            case PERSIAN: return '\u06F0';
            case TAMIL: return '\u0BE6';
            case TELUGU: return '\u0C66';
            case THAI: return '\u0E50';
            case TIBETAN: return '\u0F20';
            default: return '0';
        }
    }
}
