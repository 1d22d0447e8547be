package app.json;

import app.json.array.JsonArray;
import app.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A very simple JSON representation that is constructed as a JSON object is parsed.
 */
public class JsonObject {

    /**
     * The most recently added array, if any.
     */
    private JsonArray currentArray;

    /**
     * The values added to the object.
     */
    private Map<String, Object> values = new HashMap<>();

    /**
     * Add an array to the object.
     */
    public JsonArray putArray(String key) {
        JsonArray array = new JsonArray();
        put(key, array);
        return array;
    }

    /**
     * Reset the array so the next value does not get added to the array.
     */
    public void clearCurrentArray() {
        this.currentArray = null;
    }

    /**
     * Add a value to the map. If a value is of type {@link JsonArray},
     * then that instance is stored in this object as the current array,
     * otherwise the current array is reset.
     */
    public void put(String key, Object value) {
        values.put(key, value);

        if (value instanceof JsonArray) {
            this.currentArray = (JsonArray) value;
        }
        else {
            this.currentArray = null;
        }
    }

    /**
     * Get the most recently added array.
     */
    public JsonArray getCurrentArray() {
        return currentArray;
    }

    public boolean isTrue(String key) {
        return parseBoolean(key);
    }

    /**
     * Get true if the object has a current array.
     */
    public boolean hasCurrentArray() {
        return currentArray != null;
    }

    /**
     * Get the value at key.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public boolean parseBoolean(String key) {
        return TextUtils.parseBoolean(getString(key), false);
    }

    public JsonObject getObject(String key) {
        Object object = get(key);
        return object instanceof JsonObject ? (JsonObject)object : null;
    }

    public String getString(String key) {
        Object object = get(key);
        return object instanceof String ? TextUtils.unescapeJava((String)object) : null;
    }

}
