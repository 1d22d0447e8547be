/*
 * Lists the line-break rule modes, each tied to a fixed label string; a static map filled at class
 * load keys every constant by its label.
 */
package app.language;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BreakRuleMode {

  DEFAULT ("default"),
  SIMPLE ("simple"),
  ICU_RULES ("icu-rules"),
  SAME_AS ("same-as"),
  NONE ("none");

  private String label;

  private BreakRuleMode(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  private static final Map<String, BreakRuleMode> LOOKUP = new HashMap<String, BreakRuleMode>();

  static {
    for (BreakRuleMode x : EnumSet.allOf(BreakRuleMode.class)) {
      LOOKUP.put(x.getLabel(), x);
    }
	}

}
