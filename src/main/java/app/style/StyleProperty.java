/*
 * One named style property whose value is stored trimmed and is never null once set.
 */
package app.style;

import app.text.TextUtils;

public class StyleProperty {
    private String name;
    private String value;

    /**
     * Parses the text TextUtils.extractDigits returns from the value. Any parse failure, such as
     * no digits or overflow, gives 0.
     */
    public int getIntValue() {
        String intValue = TextUtils.extractDigits(value);
        int retVal = 0;
        try {
            retVal = Integer.parseInt(intValue);
        } catch(NumberFormatException nfe) {
            // do nothing, it's fine to default to 0
        }
        return retVal;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }
    public void setValue(String value) {
        this.value = value != null ? value.trim() : "";
    }
}
