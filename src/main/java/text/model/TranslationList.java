/*
 * An ordered list of key/value LocalizedName entries. Lookups scan from the front and take the
 * first match. addValue always appends, even for a key already present, while putValue updates the
 * first match or appends. equals and hashCode ignore the order of the entries.
 */
package text.model;

import java.util.ArrayList;
import app.text.TextUtils;

public class TranslationList extends ArrayList<LocalizedName> {
	
	public static String defaultKey = "default";
	
	public TranslationList() {
		super();
	}
	
	public LocalizedName addValue(String key, String value) {
		LocalizedName name = new LocalizedName(key, value);
		add(name);
		return name;
	}
	
	public String getFirstValue() {
		// An empty list gives "", whereas getValue gives null for a missing key.
		String result = "";
		if (size() > 0) {
			result = get(0).getValue();
		}
		return result;
	}
	
	public String getValue(String key) {
		String result = null;
		LocalizedName name = findByKey(key);
		if (name != null) {
			result = name.getValue();
		}
		return result;
	}
	
	public LocalizedName findByKey(String key) {
		LocalizedName result = null;
		for (LocalizedName n : this) {
			// Keys are compared with equals, so a null entry key throws NullPointerException here.
			if (n.getKey().equals(key)) {
				result = n;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Upserts: with entries [en=x], putValue("en", "y") changes that entry in place, while
	 * putValue("de", "z") appends one.
	 */
	public LocalizedName putValue(String key, String value) {
		LocalizedName name = findByKey(key);
		if (name == null) {
			name = addValue(key, value);
		} else {
			name.setValue(value);
		}
		return name;
	}
	
	public String getFirstNonEmptyValue() {
		// Blank values are skipped; if every value is blank, the result is "".
		String result = "";
		for (LocalizedName name : this) {
			if (TextUtils.isNotBlank(name.getValue())) {
				result = name.getValue();
				break;
			}
		}
		return result;
	}
	
	public boolean hasNonEmptyValue() {
		boolean any = false;
		for (LocalizedName name : this) {
			if (TextUtils.isNotBlank(name.getValue())) {
				any = true;
				break;
			}
		}
		return any;
	}
	
	public boolean hasKey(String key) {
		return (findByKey(key) != null);
	}
	
	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		if (other instanceof TranslationList) {
			TranslationList otherList = (TranslationList) other;
			// Requires equal sizes, then each key of this list must map to an equal value in the
			// other list.
			isEqual = otherList.size() == size();
			
			if (isEqual) {
				for (LocalizedName n : this) {
					LocalizedName otherName = otherList.findByKey(n.getKey());
					if ((otherName == null) || (!n.getValue().equals(otherName.getValue()))) {
						isEqual = false;
					}
				}
			}
		}
		
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// the same for the same entries in any order, as equals compares them
		int hash = 0;
		for (LocalizedName n : this) {
			// Values are left out, so lists that differ only in their values share a hash; the sum
			// wraps silently on overflow.
			hash += n.getKey().hashCode();
		}
		return hash;
	}
	
}
