package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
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

@RunWith(RobolectricTestRunner.class)
public class BloomVideoTest
{
    @Test
    public void bloomBookOpensInThePlayerWhichLocksAndPauses()
    {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        idle();
        ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
        reader(controller.get()).showBook(session.getPrimaryCollection().findBook("BLM"), null);
        idle();
        WebView page = page(controller.get());
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl(), Shadows.shadowOf(page).getLastLoadedUrl()
                .startsWith("file:///android_asset/bloom-player/bloomplayer.htm?url=file:///android_asset/books/C01/BLM/Hello&"));

        ReaderJsInterfaceBuilder.JsInterface player = (ReaderJsInterfaceBuilder.JsInterface) Shadows.shadowOf(page).getJavascriptInterface("ParentProxy");
        player.postMessage("{\"messageType\":\"reportBookProperties\",\"params\":{\"landscape\":true,\"canRotate\":false}}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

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

        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-1");
        assertEquals("playOnlineVideo('VIDEO1', 'https://www.youtube.com/embed/wedding1234?autoplay=1')",
                Shadows.shadowOf(page).getLastEvaluatedJavascript());
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/VIDEO-0");
        assertEquals("playVideoFile('VIDEO0', 'video/word.mp4')", Shadows.shadowOf(page).getLastEvaluatedJavascript());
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
