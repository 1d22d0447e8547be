package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetDatabaseHelperTest
{
    @Test
    public void databaseMissingFromAssetsIsAnError()
    {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // An asset name with no matching file must throw an Error. AssertionError is itself an
            // Error, so if nothing is thrown it is caught below and fails the message check.
            AssetDatabaseHelper.getInstance(context, "missing.db");
            throw new AssertionError("expected an error");
        } catch (Error e) {
            assertEquals("ErrorCopyingDataBase", e.getMessage());
        }
        // SQLite made the empty database before the copy from the assets was tried
        assertTrue(new File(context.getApplicationInfo().dataDir, "databases/missing.db").exists());
    }
}
