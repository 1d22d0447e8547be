/*
 * Represents one CSS rule: a selector and an optional scope, plus properties, a kind, levels and a
 * style type, and it can render itself as CSS text. Properties are read and written through the
 * inherited holder methods, and the copy constructor, equality check and right-to-left mirroring
 * all go through them. Equality compares the selector, the scope and the property values, while
 * hashing uses the selector alone, so equal rules hash alike.
 */
package app.style;

import app.core.base.content.text.model.color.ColorScheme;
import app.text.TextUtils;

import java.util.EnumSet;

public class StyleRule extends StyleHolder {
    private String selector;
    private String scope;
    private String kind; // e.g. 'ui' or 'custom'
    private EnumSet<StyleLevel> levels;
    private StyleType styleType;
    private String title;
    private boolean enabled;

    /**
     * A new rule starts at APP_LEVEL with style type NONE, and this class sets no properties on
     * it.
     */
    public StyleRule(String selector) {
        this.selector = selector;
        initDefaults();
    }
    /**
     * Copies the selector, scope, kind, levels and style type, and re-adds each property by name
     * through setProperty. Title and enabled keep their defaults. A null source gives a rule with
     * only the defaults.
     */
    public StyleRule(StyleRule source) {
        initDefaults();
        if (source != null) {
            selector = source.getSelector();
            scope = source.getScope();
            kind = source.getKind();
            // A fresh EnumSet, so changing the copy's levels leaves the source's levels untouched.
            levels = EnumSet.copyOf(source.getLevels());
            styleType = source.getStyleType();

            for (StyleProperty property: source.getStyles()) {
                setProperty(property.getName(), property.getValue());
            }
        }
    }

    private void initDefaults() {
        levels = EnumSet.of(StyleLevel.APP_LEVEL);
        styleType = StyleType.NONE;

    }

    /**
     * Clears the caller's builder first, so the result holds only this rule. With selector "p" and
     * styles S, SINGLE_LINE gives "p { S}", and MULTI_LINE gives "p {", CRLF, S, "}", CRLF.
     */
    public String renderInto(ColorScheme colorScheme, String mode, StyleLayout layout, StringBuilder sb) {
        if (sb.length() > 0)
            sb.delete(0, sb.length());
        String styles = render(colorScheme, mode, layout);
        switch (layout) {
            case SINGLE_LINE:
                sb.append(getSelector()); sb.append(" { "); sb.append(styles); sb.append("}");
                break;
            case MULTI_LINE:
                sb.append(getSelector()); sb.append(" {");
                sb.append("\r\n");
                sb.append(styles); sb.append("}");
                sb.append("\r\n");
                break;
        }
        return sb.toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStyleType(StyleType styleType) {
        this.styleType = styleType;
    }
    public void setLevels(EnumSet<StyleLevel> levels) {
        this.levels = levels;
    }
    public EnumSet<StyleLevel> getLevels() { return levels; }

    public String getKind() { return kind; }
    public String getScope() {
        return scope;
    }

    public String getSelector() { return selector; }

    public boolean equals(Object o) {
        // same selector and same scope and same styles
        boolean retVal;
        if (o instanceof StyleRule) {
            StyleRule toCheck = (StyleRule) o;
            // A null or blank scope counts as empty, so a rule without a scope equals one with a
            // blank scope.
            String scopeCheck = toCheck.hasScope() ? toCheck.getScope() : "";
            String scope = hasScope() ? getScope() : "";
            retVal = toCheck.getSelector().equals(getSelector()) && scopeCheck.equals(scope);
            if (retVal) {
                // If the counts are equal and each of this rule's values matches the other rule's
                // value for the same name, the two property sets are taken as matching.
                retVal = toCheck.getStyles().size() == getStyles().size() ? true : false;
            }
            if (retVal) {
                for (StyleProperty property : getStyles()) {
                    String propertyValue = property.getValue();
                    if (!propertyValue.equals(toCheck.getProperty(property.getName())))
                        retVal = false;
                }
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

    public int hashCode() {
        // equal rules have the same selector
        return selector != null ? selector.hashCode() : 0;
    }

    public StyleType getStyleType() { return styleType; }

    public void setKind(String kind) {
        this.kind = kind;
    }
    public boolean hasScope() {
        return TextUtils.isNotBlank(scope);
    }
    public void setScope(String scope) {
        this.scope = scope;
    }
    public boolean isCustomKind() {
        return TextUtils.isNotBlank(kind) && kind.equalsIgnoreCase("custom");
    }
    // true when the selector is blank
    public boolean hasSelector() { return TextUtils.isBlank(selector); }
    public boolean isUiKind() {
        return TextUtils.isNotBlank(kind) && kind.equalsIgnoreCase("ui");
    }
    /**
     * Swaps padding-left and padding-right, and removes a side whose partner was absent: a rule
     * with only padding-left "4px" ends with only padding-right "4px". text-align and float switch
     * between left and right, and any other value, such as center, stays as it is.
     */
    public void mirrorForRtl() {
        // swap the left/right values of the known flippable properties
        boolean flipped;
        String paddingLeft = getProperty("padding-left");
        String paddingRight = getProperty("padding-right");
        if (paddingRight != null)
            setProperty("padding-left", paddingRight);
        else
            removeProperty("padding-left");
        if (paddingLeft != null)
            setProperty("padding-right", paddingLeft);
        else
            removeProperty("padding-right");

        // flip text-align and float
        String textAlignLeft = getProperty("text-align");
        if (textAlignLeft != null) {
            flipped = false;
            if (textAlignLeft.equals("left")) {
                setProperty("text-align", "right");
                flipped = true;
            }
            if (!flipped) {
                if (textAlignLeft.equals("right")) {
                    setProperty("text-align", "left");
                    flipped = true;
                }
            }
        }
        String floatLeft = getProperty("float");
        if (floatLeft != null) {
            flipped = false;
            if (floatLeft.equals("left")) {
                setProperty("float", "right");
                flipped = true;
            }
            if (!flipped) {
                if (floatLeft.equals("right")) {
                    setProperty("float", "left");
                    flipped = true;
                }
            }
        }
    }
}
