package text.model;

/**
 * The buttons of a message page; the page reports a click as "button-" and the id.
 */
public enum DialogButton {
	OK("ok"),
	CANCEL("cancel"),
	YES("yes"),
	NO("no"),
	CLOSE("close");

	private final String id;

	DialogButton(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
