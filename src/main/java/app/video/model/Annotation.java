/*
 * Holds a marker placed at a Position with a label and a value that starts empty; callers attach
 * the value later and check hasValue or hasLabel before using either.
 */
package app.video.model;

import static app.text.TextUtils.isNotBlank;

public class Annotation {
  private Position position;
  private String label;
  private Object value;

  public Annotation(Position position, String label) {
    this.position = position;
    this.label = label;
    // The value starts null so that hasValue reports false until setValue is called.
    this.value = null;
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Position getPosition() {
    return position;
  }

  public String getLabel() {
    return label;
  }

  public boolean hasValue() {
    return (value != null);
  }

  public boolean hasLabel() {
    return isNotBlank(label);
  }
}
