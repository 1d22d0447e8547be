/*
 * The access modes, each with the text it is written as; fromValue maps that text back, ignoring
 * case.
 */
package text.model;

/**
 * Who may use the app.
 */
public enum AccessType {
	ANY_DEVICE("any-device"),
	RESTRICTED_DEVICES("restricted-devices"),
	CODE_REQUIRED("code-required"),
	REGISTER("register"),
	CALCULATOR("calculator");

	private final String value;

	AccessType(String value) {
		this.value = value;
	}

	public static AccessType fromValue(String value) {
		for (AccessType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		// Unknown or null text falls back to ANY_DEVICE.
		return ANY_DEVICE;
	}
}
