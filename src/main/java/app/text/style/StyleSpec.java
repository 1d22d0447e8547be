package app.text.style;

import app.style.StyleType;

import java.util.EnumSet;

public class StyleSpec {

    /**
     * Retrieves flags from the given style specification.
     *
     * @param spec the style specification from which to retrieve flags
     * @return a set of flags
     */
    public static EnumSet<ElementType> flagsOf(StyleSpec spec) {
        if (spec != null) {
            return spec.getFlags();
        }
        return EnumSet.noneOf(ElementType.class);
    }

    /**
     * Checks whether the given style specification is inline.
     *
     * @param spec the style specification to check
     * @return true if the specification is inline; false otherwise
     */
    public static boolean isInlineOf(StyleSpec spec) {
        return (spec != null) && (spec.isInline());
    }

    private String name; // style name
    
    private EnumSet<ElementType> flags; // style flags
    private StyleType type; // Style Type
    private boolean dirty;

    /**
     * Constructs a new StyleSpec with the given name.
     *
     * @param name the name of the style specification
     */
    public StyleSpec(String name) {
        this.dirty = false;
        this.name = name;
    }

    /**
     * Gets the style flags, if any.
     *
     * @return a set of flags, or an empty set if none
     */
    public EnumSet<ElementType> getFlags() {
        if (flags == null) {
            return EnumSet.noneOf(ElementType.class);
        }
        return flags;
    }

    public void setType(StyleType type) {
    	this.type = type;
    }
    
    public void setFlags(EnumSet<ElementType> flags) {
    	this.flags = flags;
    }
    
    /**
     * Checks whether the style is inline.
     *
     * @return true if the style is inline; otherwise, false
     */
    public boolean isInline() {
    	if (flags != null) {
    		return flags.contains(ElementType.INLINE);
    	}
        return this.type == StyleType.CHARACTER_STYLE;
     }
}
