package text.model;

/**
 * How a notification shows its text: plain, on a picture, or drawn in the app's style.
 */
public enum NotificationType {
	DEFAULT("text"),
	PICTURE("picture"),
	CUSTOM("custom");

	private final String name;

	NotificationType(String name) {
		this.name = name;
	}

	public static NotificationType fromName(String name) {
		for (NotificationType type : values()) {
			if (type.name.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return DEFAULT;
	}
}
