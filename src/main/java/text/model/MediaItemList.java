/*
 * Keeps media items in insertion order and finds one by chapter id, adding a new item when none
 * matches.
 */
package text.model;

import java.util.ArrayList;

public class MediaItemList extends ArrayList<MediaItem> {

	public MediaItem getOrCreate(String name) {
		for (MediaItem item : this) {
			if (item.getChapterId().equals(name)) {
				return item;
			}
		}
		MediaItem item = new MediaItem(name);
		add(item);
		return item;
	}

	/**
	 * Drops the items with their content.
	 */
	public void release() {
		clear();
	}
}
