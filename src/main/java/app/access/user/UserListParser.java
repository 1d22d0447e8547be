/*
 * SAX handler that fills a caller-supplied user list from XML. Each user element starts a new
 * record read from its date, device-id and note attributes, and nested detail elements add
 * code/value pairs to it. At the document end, records with no date and no details are removed.
 * setUsers must be called before parsing.
 */
package app.access.user;

import app.text.TextUtils;
import app.xml.parse.SaxHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

public class UserListParser extends SaxHandler {

	private User currentUser;
	private UserList users;

	public UserListParser()
		{ super(); }

	public void setUsers(UserList value) { users = value; }

	@Override
	protected void onElementEnd(String name, String value) {
		if ( name.equals("user") )
			currentUser = null;
	}

	@Override
	protected void onElementStart(String name, Attributes attributes) {
		if ( name.equals("user") ) {
			// The user is appended at the start tag, so it stays listed even when its attributes
			// are missing.
			currentUser = users.addUser();
			// strings to dates
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String text = attributes.getValue("date");
			if ( TextUtils.isNotBlank(text) ) {
				Date date = null;
				try {
					// Text that does not match the pattern is ignored, and the date stays unset.
					date = format.parse(text);
				}
				catch (ParseException ex) {}
				if ( date != null )
					currentUser.setDate(date);
			}
			currentUser.setDeviceId(attributes.getValue("device-id"));
			if ( attributes.getValue("note") != null )
				currentUser.setNote(attributes.getValue("note"));

		}
		else
			if ( name.equals("detail") ) {
				String text = attributes.getValue("code");
				String value = attributes.getValue("value");
				if ( (text != null) && (value != null) )
					if ( currentUser != null )
						currentUser.setDetail(text, value);
			}
	}

	@Override
	public void endDocument() {
		super.endDocument();
		// Blank users are gathered first and removed after the loop, because removing them inside
		// the for-each loop would throw.
		UserList blankUsers = new UserList();
		for ( User user : users ) {
			if ( (!user.hasDate()) && (!user.hasDetails()) )
				blankUsers.add(user);
		}
		users.removeAll(blankUsers);
	}

} // UserListParser
