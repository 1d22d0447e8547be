/*
 * Parser whose handlers all share the one user list set through setUsers, so that list must be set
 * before a handler is created.
 */
package app.access.user;

import app.xml.parse.ContentParser;
import app.xml.parse.SaxHandler;

public class UserListParserFactory extends ContentParser {

	private UserList users;

	public UserListParserFactory()
		{ super(); }

	@Override
	protected SaxHandler createHandler() {
		UserListParser result = new UserListParser();
		result.setUsers(users);
		return result;
	}

	public void setUsers(UserList value) { users = value; }

} // UserListParserFactory
