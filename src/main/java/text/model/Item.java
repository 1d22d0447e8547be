package text.model;

/**
 * A plain holder of a code and a name; only the code has a setter.
 */
public class Item {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}
}
