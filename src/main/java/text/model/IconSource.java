package text.model;

/**
 * One image file of an image set.
 */
public class IconSource {
	private final String path;

	public IconSource(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
