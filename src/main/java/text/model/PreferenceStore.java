package text.model;

import app.reader.lib.core.common.model.SettingEntry;
import app.text.TextUtils;
import app.text.TimeOfDay;

import java.util.ArrayList;

/**
 * Settings of the app, a collection or a book, as keys and string values.
 */
public class PreferenceStore extends ArrayList<SettingEntry> {

	public SettingEntry getEntry(String key) {
		for (SettingEntry entry : this) {
			if (entry.getKey().equals(key)) {
				return entry;
			}
		}
		return null;
	}

	public void put(String key, String value) {
		SettingEntry entry = getEntry(key);
		if (entry != null) {
			entry.setValue(value);
		} else {
			add(new SettingEntry(key, value));
		}
	}

	public boolean hasKey(String key) {
		return getEntry(key) != null;
	}

	public String getString(String key) {
		SettingEntry entry = getEntry(key);
		return entry != null ? entry.getValue() : null;
	}

	public boolean getBoolean(String key) {
		return TextUtils.parseBoolean(getString(key), false);
	}

	/**
	 * The number, or 0 when it is not set.
	 */
	public int getInt(String key) {
		String value = getString(key);
		return TextUtils.isAllDigits(value) ? TextUtils.parseAllDigits(value) : 0;
	}

	/**
	 * The decimal number, or 0 when it is not set.
	 */
	public float getFloat(String key) {
		String value = getString(key);
		return TextUtils.isNotBlank(value) ? Float.parseFloat(value) : 0;
	}

	/**
	 * The time of day ("HH:mm"), or null when it is not set.
	 */
	public TimeOfDay getTime(String key) {
		String value = getString(key);
		return TextUtils.isNotBlank(value) ? new TimeOfDay(value) : null;
	}

	public void setBoolean(String key, boolean value) {
		put(key, TextUtils.booleanToString(value));
	}

	public void removeSetting(String key) {
		SettingEntry entry = getEntry(key);
		if (entry != null) {
			remove(entry);
		}
	}
}
