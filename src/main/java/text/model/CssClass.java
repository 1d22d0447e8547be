package text.model;

import java.util.ArrayList;

/**
 * A named set of images.
 */
public class CssClass extends ArrayList<IconSource> {
	private final String name;

	public CssClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
