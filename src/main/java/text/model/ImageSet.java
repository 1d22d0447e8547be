package text.model;

import java.util.ArrayList;

/**
 * A named set of images.
 */
public class ImageSet extends ArrayList<IconSource> {
	private final String name;

	public ImageSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The smallest image at least as large as the size, or null.
	 */
	public IconSource findImage(int width, int height) {
		// Stays null when no image is at least the size asked for.
		IconSource best = null;
		for (IconSource icon : this) {
			// Both sides must fit, and the narrowest fitting image wins, the first one on ties.
			// Asking for 48x48 from 32x32, 64x64 and 96x96 gives 64x64.
			if (icon.getWidth() >= width && icon.getHeight() >= height
					&& (best == null || icon.getWidth() < best.getWidth())) {
				best = icon;
			}
		}
		return best;
	}

	/**
	 * The default image: the first one, or null.
	 */
	public IconSource getDefaultImage() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * True when one of the images is the file.
	 */
	public boolean contains(String path) {
		// Compares paths with equals, so case must match exactly.
		for (IconSource icon : this) {
			if (icon.getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}
}
