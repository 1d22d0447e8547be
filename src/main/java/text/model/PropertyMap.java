/*
 * Stores settings as strings, converting to int or boolean on read with a caller-given default for
 * missing values.
 */
package text.model;

import java.util.HashMap;
import app.text.TextUtils;

public class PropertyMap extends HashMap<String, String> {
	
	public int getInt(String identifier, int defaultValue) {
		String valueString = get(identifier);
		int result = defaultValue;
		if (TextUtils.isNotBlank(valueString)) {
			// A non-numeric value makes parseInt throw NumberFormatException instead of returning
			// the default.
			result = Integer.parseInt(valueString);
		}
		return result;
	}
	
	public String getString(String identifier, String defaultValue) {
		String valueString = get(identifier);
		// Blank values are returned, not defaulted.
		return (valueString == null) ? defaultValue : valueString;
	}
	
	public boolean getBoolean(String identifier, boolean defaultValue) {
		String valueString = get(identifier);
		boolean result = defaultValue;
		if (TextUtils.isNotBlank(valueString)) {
			// Only exactly true yields true; other non-blank text such as True gives false.
			result = valueString.equals("true");
		}
		return result;
	}
	
	public void putInt(String identifier, int value) {
		put(identifier, Integer.toString(value));
	}
	
	public void putString(String identifier, String value) {
		put(identifier, value);
	}
	
	public void putBoolean(String identifier, boolean value) {
		put(identifier, TextUtils.booleanToString(value));
	}
}
