/*
 * Holds one choice for a list field: a raw value plus a label kept as a translation list under its
 * default key.
 */
package app.access.user;

import app.text.TextUtils;
import text.model.TranslationList;

public class ListOption {

  private String value;
  private TranslationList label;

  public ListOption(String value, String label) {
    this.value = value;
    this.label = new TranslationList();
    // A label that fails the blank check leaves the translation list empty.
    if (TextUtils.isNotBlank(label)) {
      this.label.putValue(TranslationList.defaultKey, label);
    }
  } // ListOption

  public TranslationList getLabel()
    { return label; }

  public String getValue()
    { return value; }

  public boolean hasValue()
    { return TextUtils.isNotBlank(value); }

} // ListOption
