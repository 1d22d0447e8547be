package org.renvaren.app.android.scripture.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.model.Section;
import lib.app.common.android.base.FileSearch;
import lib.app.common.android.base.util.FfmpegRunner;
import org.renvaren.app.android.scripture.ScriptureApplication;
import text.model.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests for finding chapter audio under external storage, keeping downloaded audio
 * paths, and cutting a verse clip with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileManagerTest
{
    private ScriptureApplication app;
    private ReaderSession session;
    private BookCollection english;
    private BookModel john;
    private Passage chapter;

    /**
     * Every test starts from chapter 1 of book JHN in collection C01, with the book prepared
     * through the app host before the chapter is looked up.
     */
    @Before
    public void openJohn()
    {
        app = (ScriptureApplication) RuntimeEnvironment.getApplication();
        session = app.getAppHost().getSession();
        english = session.findCollectionById("C01");
        john = english.findBook("JHN");
        app.getAppHost().prepareBook(english, john);
        chapter = john.findPage(1);
    }

    @Test
    public void chapterAudioIsFoundInTheFolderTreeAndItsFolderCached() throws Exception
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "audio/English/John");
        File audio = copyAsset("audio/JHN_001.mp3", new File(folder, "JHN_001.mp3"));
        Section section = john.getSectionFor(chapter);
        AudioFileManager manager = app.getAudioManager();

        // A file name found anywhere under the storage tree comes back as its full path, and a
        // name that is not there gives null.
        String found = manager.findAudio(john, manager.getIndex().lookup(section.getSegment()), "JHN_001.mp3");
        assertEquals(audio.getPath(), found);
        assertNull(manager.findAudio(john, manager.getIndex().lookup(section.getSegment()), "JHN_002.mp3"));

        AudioSearchTask preSearch = new AudioSearchTask();
        preSearch.setFileManager(manager);
        preSearch.setBook(john);
        // doInBackground is called directly on the test thread, so the search and its cache write
        // are finished before the cache is read back.
        preSearch.doInBackground();
        // A new FileSearch that reads the saved cache shows the found path was written out and not
        // only held in memory.
        FileSearch reloaded = new FileSearch(app);
        reloaded.loadCache(MediaType.AUDIO);
        assertEquals(audio.getPath(), reloaded.findFileInList("JHN_001.mp3", reloaded.getCachedFiles(MediaType.AUDIO)));
    }

    @Test
    public void downloadedChapterPathsAreKeptAcrossStarts()
    {
        AudioPathCache cache = new AudioPathCache(app);
        cache.putPath(english, john, chapter, "https://example.org/JHN_001.mp3");
        cache.saveToFile();
        // A second AudioPathCache reads the saved file, which stands for a restart of the app.
        assertEquals("https://example.org/JHN_001.mp3", new AudioPathCache(app).getPath(english, john, chapter));
    }

    @Test
    public void verseRangeClipIsCutByFfmpeg() throws Exception
    {
        File audio = copyAsset("audio/JHN_001.mp3", new File(app.getCacheDir(), "JHN_001.mp3"));
        File clip = new File(app.getCacheDir(), "clips/JHN_001_2-3.mp3");
        AudioFileManager manager = app.getAudioManager();
        manager.loadTimings(john, chapter);
        Section section = john.getSectionFor(chapter);

        CountDownLatch done = new CountDownLatch(1);
        // A lambda can only capture effectively final locals, so the result goes into a
        // one-element array that the callback writes.
        boolean[] success = new boolean[1];
        FfmpegRunner.ResultCallback callback = (ok, output) -> {
            success[0] = ok;
            done.countDown();
        };
        manager.runFfmpegClip(new Reference("C01", "JHN", 1, "2-3"), section, audio.getPath(), clip.getPath(), callback, true);
        // The callback may arrive on another thread, so the latch waits for it for up to 60
        // seconds.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(success[0]);

        // This needs ffprobe on the path of the machine running the test, and it prints only the
        // clip's duration in seconds.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", clip.getPath()).start();
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        // The timings loaded above give verses 2-3 about 6 seconds, and 0.3 seconds either way is
        // allowed.
        assertEquals(6.0, seconds, 0.3);
    }

    /**
     * This creates any missing parent folders and overwrites the target, so a test can copy the
     * same asset again.
     */
    private File copyAsset(String asset, File target) throws Exception
    {
        target.getParentFile().mkdirs();
        try (InputStream input = app.getAssets().open(asset); OutputStream output = new FileOutputStream(target)) {
            input.transferTo(output);
        }
        return target;
    }
}
