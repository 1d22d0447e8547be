package text.model;

/**
 * A text under a key: a translation of a string id, or a name in one language.
 */
public class LocalizedName {
	private final String key;
	private String value;

	public LocalizedName(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
