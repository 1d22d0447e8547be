/*
 * Holds a book's metadata as string pairs in the map it extends, with accessors for fixed keys;
 * the name lives outside the map.
 */
package app.book.meta;

import app.json.array.JsonArray;

import java.util.HashMap;

public class BookMeta extends HashMap<String, String> {
    private String name;
    private boolean loaded = false;
    private JsonArray template = new JsonArray();

    public String getKbId() {
        return getOrEmpty("kbId");
    }
    /**
     * Absent keys and keys mapped to null both come back as an empty string.
     */
    protected String getOrEmpty(String key) {
        String retVal = get(key);
        return retVal == null ? "" : retVal;
    }

    public void setJsFileName(String value) {
        put("jsFileName", value);
    }
    public void setName(String value) {
        name = value;
    }
}
