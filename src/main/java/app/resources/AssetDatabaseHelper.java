package app.resources;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper
{
	private SQLiteDatabase database;
	private String databaseName;
	private String databasePath;
	private static AssetDatabaseHelper instance;

	private AssetDatabaseHelper(Context context, String name)
	{
		super(context, name, null, 1);
		this.databaseName = name;
		String dataDir;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			dataDir = context.getApplicationInfo().dataDir;
		else
			dataDir = "/data/data/" + context.getPackageName();
		// The trailing slash lets the name be appended directly.
		this.databasePath = (dataDir + "/databases/");
		createIfMissing(context);
	}

	public static AssetDatabaseHelper getInstance(Context context, String name)
	{
		// Only the first call builds the instance; later calls return it whatever name they pass.
		if (instance == null)
			instance = new AssetDatabaseHelper(context.getApplicationContext(), name);
		return instance;
	}

	private void copyDatabaseFromAssets(Context context)
			throws IOException
	{
		InputStream input = context.getAssets().open(this.databaseName);
		String path = getDatabaseFilePath();
		FileOutputStream output = new FileOutputStream(path);
		byte[] buffer = new byte[1024];
		while (true)
		{
			int i = input.read(buffer);
			// read returns -1 at the end of the asset, which ends the copy.
			if (i <= 0)
			{
				output.flush();
				output.close();
				input.close();
				return;
			}
			output.write(buffer, 0, i);
		}
	}

	private void createIfMissing(Context context)
	{
		// An existing file is never replaced, so a changed asset is not copied again.
		if (!databaseExists())
		{
			// Opening through the helper creates the databases directory and a file for the copy
			// to overwrite; close releases it first.
			getReadableDatabase();
			close();
			try
			{
				copyDatabaseFromAssets(context);
				Log.e("SQLiteDatabaseHelper", "createDatabase database created");
			} catch (IOException e)
			{
				// A failed copy ends construction with an Error.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	private boolean databaseExists()
	{
		return new File(getDatabaseFilePath()).exists();
	}

	private String getDatabaseFilePath()
	{
		return this.databasePath + this.databaseName;
	}

	private boolean isOpen()
	{
		return this.database != null;
	}

	public boolean openDatabase()
	{
		if (!isOpen())
			this.database = SQLiteDatabase.openDatabase(getDatabaseFilePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return this.database != null;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	@Override
	public synchronized void close()
	{
		if (this.database != null)
			this.database.close();
		this.database = null;
		super.close();
	}
}
