package app.json.array;

import java.util.ArrayList;

/**
 * Semantic distinction of an {@link ArrayList}.
 */
public class ObjectList extends ArrayList<Object> {

}
