/*
 * A new instance starts with the DEFAULT break mode, no custom rules, empty notes and an empty
 * entry list.
 */
package app.language;

import java.util.ArrayList;
import java.util.List;

public class LanguageOptions {

  private String notes;
  private BreakRuleMode breakMode;
  private String customRules;
  private List<String> entries;

  public LanguageOptions() {
    this.breakMode = BreakRuleMode.DEFAULT;
    this.customRules = null;
    this.notes = "";
    this.entries = new ArrayList<String>();
  }

}
