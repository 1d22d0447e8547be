/*
 * Keeps an in-memory map from collection, book and passage keys to audio file paths, backed by a
 * tab-separated file in the app's private files directory. The map is loaded lazily on the first
 * getPath or putPath call. saveToFile rewrites the whole file from the map. Nothing is written
 * until saveToFile is called, and it does nothing if the map was never loaded.
 */
package org.renvaren.app.android.scripture.audio;

import android.content.Context;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.text.BaseFileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioPathCache
{
    private Context context;
    /**
     * Null until first use, so null means the file has not been read yet.
     */
    private Map<String, String> pathMap = null;

    public AudioPathCache(Context context)
    {
        this.context = context;
    }

    private String getCacheFilePath()
    {
        // Same file that saveToFile writes through openFileOutput, which creates files in this
        // directory under the given name.
        String path = context.getFilesDir().getPath() + "/fcbh";

        return path;
    }

    private String buildKey(BookCollection collection, BookModel book, Passage passage)
    {
        // Joins collection id, book source id and the passage's verse formatted with argument 2,
        // separated by dots; e.g. collection C1 and book GEN give C1.GEN. followed by the
        // formatted verse.
        String key = collection.getId() + "." + book.getSourceId() + "." + passage.formatVerse(2);

        return key;
    }

    private void ensureLoaded()
    {
        if (pathMap == null)
            loadFromFile();
    }

    private void loadFromFile()
    {
        String path = getCacheFilePath();
        // Created before the existence check, so a missing or unreadable file leaves an empty map
        // rather than null, and the file is not read again.
        pathMap = new HashMap<>();

        if (BaseFileUtils.fileExists(path))
        {
            // Read errors are ignored, keeping whatever entries were read before the failure.
            try
            {
                FileInputStream inputStream = new FileInputStream(path);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // The greedy first group splits each line at its last tab, so a\tb\tc gives key
                // a\tb and value c; lines without a tab are skipped.
                Pattern regex = Pattern
                        .compile("(.*)\t(.*)");

                while ((line = reader.readLine()) != null)
                {
                    Matcher matcher = regex.matcher(line);
                    if (matcher.find())
                    {
                        String key = matcher.group(1);
                        String val = matcher.group(2);
                        pathMap.put(key, val);
                    }
                }

                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public String getPath(BookCollection collection, BookModel book, Passage passage)
    {
        ensureLoaded();

        String key = buildKey(collection, book, passage);
        String path = pathMap.get(key);

        return path;
    }

    public void saveToFile()
    {
        if (pathMap != null)
        {
            try
            {
                // MODE_PRIVATE replaces any existing contents, so every save writes the full map
                // back.
                FileOutputStream outputStream = context.openFileOutput("fcbh", Context.MODE_PRIVATE);

                for (Map.Entry<String, String> entry : pathMap.entrySet())
                {
                    // Values containing a newline would not read back as written, since loading
                    // treats each line as one entry.
                    String line = entry.getKey() + "\t" + entry.getValue() + "\n";

                    outputStream.write(line.getBytes());
                }

                outputStream.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Changes memory only; replaces any earlier path for the same key until saveToFile persists
     * it.
     */
    public void putPath(BookCollection collection, BookModel book, Passage passage, String path)
    {
        ensureLoaded();

        String key = buildKey(collection, book, passage);
        pathMap.put(key, path);
    }
}
