package text.model;

/**
 * A device allowed to use the app: its device id and the user it belongs to.
 */
public class AccessEntry {
	private final String id;
	private final String user;

	public AccessEntry(String id, String user) {
		this.id = id;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	/**
	 * The user of the device.
	 */
	public String a() {
		return user;
	}
}
