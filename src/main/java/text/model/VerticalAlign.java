/*
 * Lists vertical alignments, each with a lowercase string value; a static map from value to
 * constant is filled when the class loads.
 */
package text.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum VerticalAlign {
	
	NONE("none"),
	CENTER("center"),
	BOTTOM("bottom"),
	TOP("top");
	
	private String value;
	
	VerticalAlign(String v) {
		value = v;
	}
	
	public String getValue() {
		return value;
	}
	
	private static final Map<String, VerticalAlign> lookup = new HashMap<>();
	
	static {
		for (VerticalAlign s : EnumSet.allOf(VerticalAlign.class)) {
			lookup.put(s.getValue(), s);
		}
	}
}
