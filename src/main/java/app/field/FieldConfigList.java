/*
 * A list of field configurations that creates typed fields and finds or removes them by hint.
 */
package app.field;

import java.util.ArrayList;

public class FieldConfigList extends ArrayList<FieldConfig> {
    public FieldConfigList() {}

    public FieldConfig addField(FieldType type) {
        FieldConfig retVal = new FieldConfig();
        retVal.setType(type);
        add(retVal);
        return retVal;
    }
    /**
     * Scans the whole list and keeps the last match, so the later field wins when hints repeat.
     * Fields without a hint compare as an empty string.
     */
    public FieldConfig findByHint(String hint) {
        FieldConfig retVal = null;
        for (FieldConfig field: FieldConfigList.this) {
            String h = field.hasHint() ? field.getHint() : "";
            if (h.equals(hint))
                retVal = field;
        }
        return retVal;
    }
    /**
     * Removes only the field findByHint picks, so earlier duplicates stay.
     */
    public void removeByHint(String hint) {
        FieldConfig toRemove = findByHint(hint);
        if (toRemove != null)
            remove(toRemove);
    }
}
