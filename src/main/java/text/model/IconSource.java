/*
 * Holds one image file's path with its width and height, all fixed at construction; the
 * one-argument constructor sets both sizes to 0.
 */
package text.model;

/**
 * One image file of an image set.
 */
public class IconSource {
	private final String path;
	private final int width;
	private final int height;

	public IconSource(String path) {
		this(path, 0, 0);
	}

	public IconSource(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPath() {
		return path;
	}
}
