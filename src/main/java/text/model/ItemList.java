/*
 * Holds items in insertion order; both finders return the first case-insensitive match, or null.
 */
package text.model;

import java.util.ArrayList;
import app.text.TextUtils;

public class ItemList extends ArrayList<Item> {
	
	/**
	 * Appends a new item carrying this code and returns it.
	 */
	public Item addItem(String code) {
		Item item = new Item();
		item.setCode(code);
		add(item);
		return item;
	}
	
	public Item findByName(String name) {
		// A name failing this check skips the scan and yields null.
		if (TextUtils.isNotBlank(name)) {
			for (Item item : this) {
				if (item.getName().equalsIgnoreCase(name)) {
					return item;
				}
			}
		}
		return null;
	}
	
	public Item findByCode(String code) {
		if (TextUtils.isNotBlank(code)) {
			for (Item item : this) {
				if (item.getCode().equalsIgnoreCase(code)) {
					return item;
				}
			}
		}
		return null;
	}
	
}
