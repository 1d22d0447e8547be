package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.book.model.ReaderSession;
import org.renvaren.app.android.scripture.ReaderJsInterfaceBuilder;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import org.renvaren.app.android.scripture.chapter.VideoFragment;
import app.book.model.Line;
import lib.app.core.model.common.config.AudioSourceType;
import text.model.AudioSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Each test drives the real main activity under Robolectric and runs the main looper by hand with
 * idle() after every step that posts work.
 */
@RunWith(RobolectricTestRunner.class)
public class BloomVideoTest
{
    @Test
    public void bloomBookOpensInThePlayerWhichLocksAndPauses()
    {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        idle();
        ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
        // BLM is a Bloom book, so the reader hands it to the bundled player page instead of
        // rendering chapter text.
        reader(controller.get()).showBook(session.getPrimaryCollection().findBook("BLM"), null);
        idle();
        WebView page = page(controller.get());
        // The loaded URL is also the failure message, so a wrong path shows up in the report.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl(), Shadows.shadowOf(page).getLastLoadedUrl()
                .startsWith("file:///android_asset/bloom-player/bloomplayer.htm?url=file:///android_asset/books/C01/BLM/Hello&"));

        ReaderJsInterfaceBuilder.JsInterface player = (ReaderJsInterfaceBuilder.JsInterface) Shadows.shadowOf(page).getJavascriptInterface("ParentProxy");
        // The book reports itself as landscape that cannot rotate, which must lock the activity to
        // sensor landscape.
        player.postMessage("{\"messageType\":\"reportBookProperties\",\"params\":{\"landscape\":true,\"canRotate\":false}}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

        // Pausing the activity must tell the player page to pause through its receiveMessage hook.
        controller.pause();
        idle();
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains("receiveMessage(\"{\\\"messageType\\\":\\\"control\\\", \\\"pause\\\":true}\")"));
    }

    @Test
    public void videoLinksPlayTheAssetFileOrTheOnlinePlayer()
    {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
        reader(activity).showBook(session.getCurrentBook(), session.getCurrentBook().findPage(2));
        idle();
        WebView page = page(activity);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"VIDEO-1\">The wedding"));

        // VIDEO-1 has an online address, so the page is told to open the embedded player with
        // autoplay.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-1");
        assertEquals("playOnlineVideo('VIDEO1', 'https://www.youtube.com/embed/wedding1234?autoplay=1')",
                Shadows.shadowOf(page).getLastEvaluatedJavascript());
        // VIDEO-0 names a packaged file, so its relative path is passed to the page as is.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-0");
        assertEquals("playVideoFile('VIDEO0', 'video/word.mp4')", Shadows.shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aDownloadSourcesVideoIsDownloadedOnceIntoItsFolder() throws Exception
    {
        // The origin file does not exist yet, so the first download attempt fails.
        File origin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web/clip.mp4");
        // The downloaded copy is written under external storage, so the read permission is granted
        // first.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppMainActivity activity = startWithDownloadedVideo(origin);
        WebView page = page(activity);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-0");
        // After the failed download nothing opens, and waitForVideoWindow gives up with null.
        assertNull("a failed download opens nothing", waitForVideoWindow(activity));

        origin.getParentFile().mkdirs();
        // The content is not checked; three bytes are enough for the download to succeed.
        Files.write(origin.toPath(), new byte[] { 1, 2, 3 });
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-0");
        File downloaded = new File(Environment.getExternalStorageDirectory(), "videos/clip.mp4");
        // The copy goes into the source's "videos" folder under external storage, keeping the
        // origin's file name, and the video window plays it from there.
        assertEquals("file://" + downloaded.getPath(), waitForVideoWindow(activity).requireArguments().getString("video-url"));
        assertTrue(downloaded.exists());

        // With the origin gone and the app definition reloaded, a fresh start can only find the
        // copy already downloaded, which the page now plays directly.
        origin.delete();
        ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().loadAppDefinition();
        activity = startWithDownloadedVideo(origin);
        page = page(activity);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-0");
        assertEquals("playVideoFile('VIDEO0', 'file://" + downloaded.getPath() + "')", Shadows.shadowOf(page).getLastEvaluatedJavascript());
    }

    /**
     * The app at John 2, whose first video comes from a download source at the address of a file here.
     */
    private static AppMainActivity startWithDownloadedVideo(File origin)
    {
        ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
        AudioSource source = new AudioSource();
        source.setName("V1");
        source.setType(AudioSourceType.DOWNLOAD);
        source.setFolder("videos");
        // The source is registered before the activity is built, and the page lines are rewritten
        // before showBook renders page 2.
        session.getCatalog().getAudioSources().add(source);
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        List<Line> lines = session.getCurrentBook().findPage(2).getLines();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getText().contains("word.mp4")) {
                // The line that played word.mp4 now points at the origin file through source V1,
                // keeping its line type.
                lines.set(i, new Line(lines.get(i).getType(), "", "The Word|source=\"V1\" src=\"file://" + origin.getPath() + "\""));
            }
        }
        reader(activity).showBook(session.getCurrentBook(), session.getCurrentBook().findPage(2));
        idle();
        return activity;
    }

    private static VideoFragment waitForVideoWindow(AppMainActivity activity) throws InterruptedException
    {
        // The download runs off the main thread, so this polls up to 40 times, 50 ms apart, about
        // 2 s, and returns null if no window appears.
        for (int i = 0; i < 40; i++) {
            idle();
            VideoFragment window = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Video");
            if (window != null) {
                return window;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static ReaderFragment reader(AppMainActivity activity)
    {
        return (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
    }

    private static WebView page(AppMainActivity activity)
    {
        return AppMainActivityTest.findWebView(reader(activity).getCurrentChapter().getView());
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
