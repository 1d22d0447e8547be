/*
 * Holds the settings for drawing one caption: where its text comes from, font, placement, colour,
 * blur, effect and padding. Lengths are kept as a number plus a LengthUnit. The Px getters turn
 * PERCENT values into pixels, using the stored baseHeight for the top margin and blur, and a width
 * passed by the caller for the horizontal offset. So setBaseHeight must run before those getters
 * give useful results. setSource stores a path in assetPath or resourceKey depending on the source
 * type.
 */
package text.model;

import app.text.TextUtils;

public class CaptionStyle {
    
    /**
     * Selects whether assetPath or resourceKey names the source; setSource writes only the
     * matching one, so the other keeps its earlier value.
     */
    private SourceType sourceType;
    private String assetPath;
    private String resourceKey;
    /**
     * Reference size in pixels for percent conversions; both stay 0 until set, and then
     * percentOfBaseWidth and percentOfBaseHeight return 0.
     */
    private int baseWidth;
    private int baseHeight;
    
    private String fontName;
    /**
     * A width of 0 or less means no outline, as hasOutline reads it.
     */
    private int outlineWidth = 0;
    private boolean enabled;
    
    private float leftMargin;
    private float topMargin;
    /**
     * Read only by getTopMarginPx here, so it governs topMargin alone.
     */
    private LengthUnit marginUnit;
    private VerticalAlign verticalAlign;
    private float lineWidth;
    private int horizontalOffset;
    private LengthUnit horizontalUnit;
    private TextAlignment horizontalAlign;
    
    private boolean bold;
    private boolean shadow;
    /**
     * When set through setColorHex this is always "#RRGGBB" in uppercase, with any alpha byte
     * dropped.
     */
    private String colorHex;
    private int opacity;
    private float blurRadius;
    private LengthUnit blurUnit;
    private float spacing;
    private TextEffect effect;
    private float effectStrength;
    
    private int paddingTop;
    
    private int paddingRight;
    
    private int paddingBottom;
    
    private int paddingLeft;
    
    /**
     * Top margin and blur start as percentages of the base height (8 and 7), and the horizontal
     * offset as 0 percent.
     */
    public CaptionStyle() {
        leftMargin = 8;
        topMargin = 8;
        marginUnit = LengthUnit.PERCENT;
        verticalAlign = VerticalAlign.NONE;
        lineWidth = 84;
        horizontalOffset = 0;
        horizontalUnit = LengthUnit.PERCENT;
        horizontalAlign = TextAlignment.CENTER;
        bold = false;
        shadow = false;
        colorHex = "#FFFFFF";
        opacity = 100;
        blurRadius = 7;
        blurUnit = LengthUnit.PERCENT;
        spacing = 0;
        effect = TextEffect.GLOW;
        effectStrength = 0.15f;
        
        paddingTop = 0;
        paddingRight = 0;
        paddingBottom = 0;
        paddingLeft = 0;
        
        // Defaults
        enabled = false;
        sourceType = SourceType.ASSETS;
        assetPath = null;
        resourceKey = null;
    }
    
    private String formatColor(int c) {
        // The mask keeps the low 24 bits, dropping alpha, and %06X pads to six uppercase hex
        // digits: 0x80FF8000 gives "#FF8000" and 0xFF gives "#0000FF".
        return String.format("#%06X", c & 0x00FFFFFF);
    }
    
    public int getTopMarginPx() {
        // A null unit makes this switch throw NullPointerException, and any unit other than PIXELS
        // or PERCENT yields 0. For example, 8 percent with baseHeight 1080 gives 86.4, which is
        // truncated to 86.
        switch (getMarginUnit()) {
            case PIXELS:
                // The cast drops the fraction toward zero, so 12.9 px becomes 12.
                return (int) topMargin;
            case PERCENT:
                return percentOfBaseHeight(topMargin);
            default:
                return 0;
        }
    }
    
    public LengthUnit getMarginUnit() {
        return marginUnit;
    }
    
    public boolean hasResourceKey() {
        return TextUtils.isNotBlank(resourceKey);
    }
    
    public boolean hasAssetPath() {
        return TextUtils.isNotBlank(assetPath);
    }
    
    public boolean hasOutline() {
        return outlineWidth > 0;
    }
    
    /**
     * Any non-zero side counts, negative values included.
     */
    public boolean hasPadding() {
        return (
        		(paddingTop != 0) ||
                (paddingRight != 0) ||
                (paddingBottom != 0) ||
                (paddingLeft != 0));
    }
    
    public boolean isBold() {
        return bold;
    }
    
    public boolean isShadow() {
        return shadow;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Places the caption's top, in percent of the picture's height.
     */
    public void setPosition(int percent) {
        // This also sets marginUnit, so a pixel margin set earlier becomes a percent one.
        setTopMargin(LengthUnit.PERCENT, percent);
    }
    
    public int getHorizontalOffsetPx(int baseWidth) {
        switch (getHorizontalUnit()) {
            case PIXELS:
                return getHorizontalOffset();
            case PERCENT:
                // Uses the width argument, not the stored baseWidth. Integer division truncates
                // toward zero: width 1920 and offset 5 give 96, while width 1000 and offset -3
                // give -30.
                return (baseWidth * getHorizontalOffset()) / 100;
            default:
                return 0;
        }
    }
    
    public String getResourceKey() {
        return resourceKey;
    }
    
    public void setSpacing(float newSpacing) {
        spacing = newSpacing;
    }
    
    public void setSource(SourceType type, String path) {
        sourceType = type;
        // Any other type, null included, writes resourceKey instead.
        if (type == SourceType.ASSETS) {
            assetPath = path;
        } else {
            resourceKey = path;
        }
    }
    
    public void setBlurRadius(LengthUnit unit, float newBlurRadius) {
        blurUnit = unit;
        blurRadius = newBlurRadius;
    }
    
    public void setHorizontalOffset(LengthUnit unit, int newHorizontalOffset) {
        horizontalUnit = unit;
        horizontalOffset = newHorizontalOffset;
    }
    
    public void setEffect(TextEffect e) {
        effect = e;
    }
    
    public void setHorizontalAlign(TextAlignment align) {
        horizontalAlign = align;
    }
    
    public void copyPaddingFrom(CaptionStyle source) {
        // Copies only the four padding sides; source must not be null.
        paddingTop = source.getPaddingTop();
        paddingRight = source.getPaddingRight();
        paddingBottom = source.getPaddingBottom();
        paddingLeft = source.getPaddingLeft();
    }
    
    public void setVerticalAlign(VerticalAlign align) {
        verticalAlign = align;
    }
    
    public void setFontName(String name) {
        fontName = name;
    }
    
    public void setBold(boolean b) {
        bold = b;
    }
    
    public int getPaddingLeft() {
        return paddingLeft;
    }
    
    /**
     * Unit and value are set together, so a number is never read against a unit left from an
     * earlier call.
     */
    public void setTopMargin(LengthUnit unit, float margin) {
        marginUnit = unit;
        topMargin = margin;
    }
    
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
    
    public void setEffectStrength(float strength) {
        effectStrength = strength;
    }
    
    public void setPaddingLeft(int pad) {
        paddingLeft = pad;
    }
    
    public int getPaddingTop() {
        return paddingTop;
    }
    
    public void setLineWidth(float width) {
        lineWidth = width;
    }
    
    public void setPaddingTop(int pad) {
        paddingTop = pad;
    }
    
    public int getPaddingRight() {
        return paddingRight;
    }
    
    public void setLeftMargin(float margin) {
        leftMargin = margin;
    }
    
    public void setPaddingRight(int pad) {
        paddingRight = pad;
    }
    
    public SourceType getSourceType() {
        return sourceType;
    }
    
    public int percentOfBaseWidth(float p) {
        // Multiplies in float, then truncates: 84 percent of 1280 is 1075.2, which becomes 1075.
        int pixels = (int) ((p * baseWidth) / 100);
        return pixels;
    }
    
    public void setBaseHeight(int height) {
        baseHeight = height;
    }
    
    public String getAssetPath() {
        return assetPath;
    }
    
    public int percentOfBaseHeight(float p) {
        int pixels = (int) ((p * baseHeight) / 100);
        return pixels;
    }
    
    public void setPaddingBottom(int pad) {
        paddingBottom = pad;
    }
    
    public int getBaseHeight() {
        return baseHeight;
    }
    
    public void setBaseWidth(int width) {
        baseWidth = width;
    }
    
    public int getPaddingBottom() {
        return paddingBottom;
    }
    
    public void setOutlineWidth(int width) {
        outlineWidth = width;
    }
    
    public int getBaseWidth() {
        return baseWidth;
    }
    
    public void setColorHex(int color) {
        colorHex = formatColor(color);
    }
    
    public float getSpacing() {
        return spacing;
    }
    
    public void setOpacity(int newOpacity) {
        opacity = newOpacity;
    }
    
    /**
     * Reverses percentOfBaseHeight without rounding: 86 px of 1080 gives about 7.96. With
     * baseHeight 0 the division yields Infinity, or NaN for 0 pixels.
     */
    public float toPercent(int pixels) {
        return (float) ((100.0 * pixels) / baseHeight);
    }
    
    public int getHorizontalOffset() {
        return horizontalOffset;
    }
    
    public LengthUnit getHorizontalUnit() {
        return horizontalUnit;
    }
    
    public int getOutlineWidth() {
        return outlineWidth;
    }
    
    public TextEffect getEffect() {
        return effect;
    }
    
    public float getEffectStrength() {
        return effectStrength;
    }
    
    public TextAlignment getHorizontalAlign() {
        return horizontalAlign;
    }
    
    public String getColorHex() {
        return colorHex;
    }
    
    public String getFontName() {
        return fontName;
    }
    
    public int getOpacity() {
        return opacity;
    }
    
    public float getBlurRadius() {
        return blurRadius;
    }
    
    public int getBlurRadiusPx() {
        // PERCENT blur scales with the height, so 7 percent of 720 gives 50.
        switch (getBlurUnit()) {
            case PIXELS:
                return (int) blurRadius;
            case PERCENT:
                return percentOfBaseHeight(blurRadius);
            default:
                return 0;
        }
    }
    
    public LengthUnit getBlurUnit() {
        return blurUnit;
    }
    
    public float getLineWidth() {
        return lineWidth;
    }
    
    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }
    
    public float getLeftMargin() {
        return leftMargin;
    }
    
    public float getTopMargin() {
        return topMargin;
    }
}
