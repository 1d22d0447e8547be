/*
 * Holds one parsed user record: an optional date, a device id, a note and keyed details.
 */
package app.access.user;

import java.util.Date;

public class User {

	private Date date;
	private String deviceId;
	private DetailList details;
	private String note;

	public User() {
		initialize();
	}

	private void initialize() {
		// Details and note start non-null, so setDetail and getNote work before any setter is
		// called.
		details = new DetailList();
		note = "";
	}

	public Date getDate()
		{ return date; }

	public void setDetails(DetailList details) { this.details = details; }

	public void setNote(String note) { this.note = note; }

	public String getNote() { return note; }

	public void setDetail(String key, String value)
		{ details.setValue(key, value); }

	public void setDate(Date value)
		{ date = value; }

	public DetailList getDetails()
		{ return details; }

	public void setDeviceId(String value)
		{ deviceId = value; }

	public String getDeviceId()
		{ return deviceId; }

	public boolean hasDate()
		{ return date != null; }

	/**
	 * A user with neither a date nor details is dropped by the parser as blank.
	 */
	public boolean hasDetails()
		{ return (details != null) && (!details.isEmpty()); }

} // User
