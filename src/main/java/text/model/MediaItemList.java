package text.model;

import java.util.ArrayList;

public class MediaItemList extends ArrayList<MediaItem> {

	/**
	 * Drops the items with their content.
	 */
	public void release() {
		clear();
	}
}
