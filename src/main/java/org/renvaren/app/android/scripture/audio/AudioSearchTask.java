/*
 * Background task that walks a book's sections in order, resolving each section's audio through
 * the file manager's index and search, then saves the manager's cache. setBook and setFileManager
 * must be called before execution, since doInBackground uses both without null checks.
 */
package org.renvaren.app.android.scripture.audio;

import android.os.AsyncTask;

import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.book.model.Section;
import text.model.AudioSource;
import app.text.TextUtils;

public class AudioSearchTask extends AsyncTask<Void, Void, Void>
{
    private BookModel book = null;
    private AudioFileManager fileManager;
    private ReaderSession searchContext;

    @Override
    protected Void doInBackground(Void... params)
    {
        for (Section sec : book.getSections())
        {
            String path = sec.getSegment().getFileName();
            // Sections whose segment names no file are skipped.
            if (!TextUtils.isNotBlank(path))
                continue;

            AudioSource audio = fileManager.getIndex().lookup(sec.getSegment());
            String file = fileManager.findAudio(book, audio, path);
            // The first section whose audio is not found stops the scan; the cache is still saved
            // afterwards.
            if (TextUtils.isBlank(file))
                break;
        }
        fileManager.saveCache();

        return null;
    }

    public void setSearchContext(ReaderSession val)
    {
        searchContext = val;
    }

    public void setBook(BookModel book)
    {
        this.book = book;
    }

    public void setFileManager(AudioFileManager val)
    {
        fileManager = val;
    }

}
