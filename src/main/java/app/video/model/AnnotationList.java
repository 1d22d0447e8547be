/*
 * List of annotations; addAnnotation builds one, appends it and returns it so the caller can then
 * set its value.
 */
package app.video.model;

import java.util.ArrayList;

public class AnnotationList extends ArrayList<Annotation> {
  public AnnotationList() {
    super();
  }

  public Annotation addAnnotation(Position position, String label) {
    Annotation annotation = new Annotation(position, label);
    add(annotation);

    return annotation;
  }
}
