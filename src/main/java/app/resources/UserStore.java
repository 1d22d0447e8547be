/*
 * Stores user records as one file per date under a users directory in the project's store. Saving
 * writes the whole list for a date through the store. Loading parses a file into a UserList, and
 * loadAllUsers merges every file in that directory into one list. A current user name is also kept
 * in memory and starts as an empty string.
 */
package app.resources;

import android.content.Context;
import android.util.Log;

import app.access.user.User;
import app.access.user.UserList;
import app.access.user.UserListParserFactory;
import app.access.user.UserXmlWriter;
import app.lib.reader.common.base.BaseSession;
import app.core.TextFileReader;
import app.text.BaseFileUtils;
import app.text.TextUtils;
import app.ui.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UserStore
{
	private Context context;
	private String currentUser;
	private BaseSession backend;

	public UserStore(Context context, BaseSession backend)
	{
		// Kept as the application context because getProject later casts it to
		// NotificationApplication.
		this.context = context.getApplicationContext();
		this.backend = backend;
		this.currentUser = "";
	}

	/**
	 * Reads the file at path and parses its contents into users, adding to what the list already
	 * holds. A null read result is skipped, and an IOException is logged under the Users tag.
	 */
	private void writeUserFile(UserList users, String path)
	{
		StringBuilder content = TextFileReader.readFile(path);
		if (content != null)
		{
			try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(content.toString().getBytes("UTF-8"));
				try
				{
					UserListParserFactory parser = new UserListParserFactory();
					parser.setUsers(users);
					parser.setInput(stream);
					parser.parse();
				} finally
				{
					stream.close();
				}
			} catch (IOException e)
			{
				Log.e("Users", e.getMessage());
			}
		}
	}

	private String getFilePathFor(Date date)
	{
		String fileName = UserXmlWriter.filenameFor(date);
		return FileUtils.joinPath(getUsersDirectory(), fileName);
	}

	private Project getProject()
	{
		return ((NotificationApplication) this.context).getProject();
	}

	private ProjectStore getStore()
	{
		return getProject().getStore();
	}

	private List<String> listUserFiles()
	{
		return BaseFileUtils.listFiles(getUsersDirectory());
	}

	private String getUsersDirectory()
	{
		return FileUtils.joinPath(getStore().getBaseDirectory(), "users");
	}

	/**
	 * Returns null, not an empty list, when no file exists for the date.
	 */
	public UserList loadUserList(Date date)
	{
		String path = getFilePathFor(date);
		UserList users = null;
		if (BaseFileUtils.pathExists(path))
		{
			users = new UserList();
			writeUserFile(users, path);
		}
		return users;
	}

	public String getCurrentUser()
	{
		return this.currentUser;
	}

	/**
	 * Read-modify-write: the user goes into the existing list for the date, or into a new one, and
	 * the whole file is rewritten.
	 */
	public void addRecord(User user, Date date)
	{
		UserList loaded = loadUserList(date);
		UserList users = loaded;
		if (loaded == null)
			users = new UserList();
		users.add(user);
		saveUserList(users, date);
	}

	public void saveUserList(UserList users, Date date)
	{
		String path = getFilePathFor(date);
		String xml = new UserXmlWriter().writeUsers(users, date);
		String parent = BaseFileUtils.parentPath(path);
		// Makes sure the parent directory exists before the store writes the file.
		BaseFileUtils.makeDirs(parent);
		getStore().writeTextFile(path, xml);
	}

	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}

	public boolean hasCurrentUser()
	{
		// False for the initial empty string as well as for blank names.
		return TextUtils.isNotBlank(this.currentUser);
	}

	public UserList loadAllUsers()
	{
		List<String> fileNames = listUserFiles();
		String directory = getUsersDirectory();
		UserList users = new UserList();
		// A null or empty listing yields an empty list rather than null.
		if ((fileNames != null) && (!fileNames.isEmpty()))
		{
			Iterator<String> iterator = fileNames.iterator();
			while (iterator.hasNext())
			{
				String fileName = iterator.next();
				writeUserFile(users, FileUtils.joinPath(directory, fileName));
			}
		}
		return users;
	}
}
