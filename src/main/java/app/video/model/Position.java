/*
 * Names the places an annotation can sit and maps each text label back to its constant through a
 * table filled once when the enum loads.
 */
package app.video.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Position {
  BEFORE("before"),
  AFTER("after"),
  TOP("top"),
  BOTTOM("bottom");

  private String label;
  private static final Map<String, Position> byLabel = new HashMap<>();

  static {
    for (Position p : EnumSet.allOf(Position.class))
      byLabel.put(p.getLabel(), p);
  }

  Position(String label) {
    this.label = label;
  }

  public static Position fromLabel(String label) {
    // Null and unknown labels both give null, and matching is case-sensitive.
    return (label != null) ? byLabel.get(label) : null;
  }

  public String getLabel() {
    return label;
  }
}
