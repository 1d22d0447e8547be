/*
 * Describes one configurable field: its type and texts, a set of options, and a checked value and
 * a current value, both kept as strings. Boolean states are stored as "true" or "false", so
 * setCurrentChecked and isCurrentChecked round-trip through currentValue. The current label comes
 * from matching currentValue against optionKeys and taking the option value at the same index, so
 * the key and value arrays must be parallel.
 */
package app.field;

import app.text.TextUtils;

public class FieldConfig {
    private FieldType type;
    private String name;
    private String label;
    private String description;
    private String hint;
    private String checkedValue;
    private String[] optionValues;
    private String[] optionKeys;
    private String currentValue;

    /**
     * Searches optionKeys in order and returns the value at the first matching index, or an empty
     * string for a null or unmatched key. For example, keys {"a","b"} with values
     * {"Apple","Banana"} and key "b" give "Banana".
     */
    private String getOptionLabel(String key) {
        String retVal = "";
        if (key != null) {
            for (int i = 0; i < optionKeys.length; i++) {
                if (key.equals(optionKeys[i])) {
                    retVal = optionValues[i];
                    break;
                }
            }
        }
        return retVal;
    }

    public FieldConfig() { }

    public FieldType getType() {
        return type;
    }
    public void setType(FieldType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String[] getOptionValues() {
        return optionValues;
    }
    public void setOptionValues(String[] optionValues) { this.optionValues = optionValues; }

    public String[] getOptionKeys() {
        return optionKeys;
    }
    public void setOptionKeys(String[] optionKeys) { this.optionKeys = optionKeys; }

    public String getCurrentValue() {
        return currentValue;
    }
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public boolean hasName() {
        return TextUtils.isNotBlank(name);
    }

    public boolean hasDescription() {
        return TextUtils.isNotBlank(description);
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) { this.label = label; }

    public String getHint() {
        return hint;
    }
    public boolean hasHint() {
        return TextUtils.isNotBlank(hint);
    }
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * True for any non-null value, including an empty string.
     */
    public boolean hasCurrentValue() {
        return currentValue != null;
    }
    public boolean isCurrentChecked() {
        // Only a case-insensitive "true" reads as checked; null or any other text gives false.
        return Boolean.parseBoolean(currentValue);
    }
    public String getCheckedValue() {
        return checkedValue;
    }
    public void setCheckedValue(String checkedValue) {
        this.checkedValue = checkedValue;
    }
    public String getCurrentLabel() {
        return getOptionLabel(getCurrentValue());
    }

    public void setChecked(boolean value) {
        checkedValue = value ? "true" : "false";
    }
    public void setCurrentChecked(boolean value) {
        currentValue = value ? "true" : "false";
    }
}
