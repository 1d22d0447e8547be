/*
 * Names the scopes that text can belong to, each with a label (VERNACULAR's is "main"). A static
 * map keys every constant by its label.
 */
package app.language;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TextScope {

  VERNACULAR ("main"),
  GLOSS ("gloss"),
  INTERFACE ("interface");

  private String label;

  private TextScope(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  private static final Map<String, TextScope> LOOKUP = new HashMap<String, TextScope>();

  static {
    for (TextScope x : EnumSet.allOf(TextScope.class)) {
      LOOKUP.put(x.getLabel(), x);
    }
	}

}
