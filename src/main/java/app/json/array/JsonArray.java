package app.json.array;

import java.util.ArrayList;

/**
 * Semantic distinction of an {@link ArrayList}.
 */
public class JsonArray extends ArrayList<Object> {

}
