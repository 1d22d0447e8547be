package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.book.model.ReaderSession;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ReaderJsInterfaceBuilder;
import org.renvaren.app.android.scripture.chapter.ChapterFragment;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import org.renvaren.app.android.scripture.components.UsfmEditor;

/**
 * Each test starts the real main activity at John 1 under Robolectric and runs the main looper by
 * hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest
{
    @Test
    public void swipingShowsTheNextChapterThenTheNextBook()
    {
        AppMainActivity activity = start().get();
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
        assertEquals("John 2", title(activity));
        // The pager runs past the last chapter of John into the next book, Psalms.
        while (title(activity).startsWith("John")) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            idle();
        }
        assertTrue(title(activity), title(activity).startsWith("Psalms"));
        assertTrue(html(page(activity)).contains("Blessed is the man"));
    }

    @Test
    public void footnoteLinkOpensItsNote()
    {
        assertTrue(popupMessage(start().get(), "F-0").getText().toString().contains("Logos"));
    }

    @Test
    public void pinchZoomEnlargesTheTextAndKeepsTheSize()
    {
        AppMainActivity activity = start().get();
        int before = session().getCatalog().getFontSize();
        pinch(page(activity));
        int after = session().getCatalog().getFontSize();
        assertTrue(after > before);
        // The new size is pushed into the open page as a px value and stored as a string under
        // "font-size".
        assertTrue(Shadows.shadowOf(page(activity)).getLastEvaluatedJavascript().contains("'" + after + "px'"));
        assertEquals(String.valueOf(after), RuntimeEnvironment.getApplication()
                .getSharedPreferences("user-settings", 0).getString("font-size", null));

        ViewPager pager = findPager(activity.getWindow().getDecorView());
        // A page two away is built after the pinch, so it must carry the new size in its own HTML.
        pager.setCurrentItem(pager.getCurrentItem() + 2); // a page made after the pinch
        idle();
        assertTrue(html(page(activity)).contains("body { font-size: " + after + "px; }"));
        ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().loadAppDefinition();
        assertTrue(html(page(start().get())).contains("body { font-size: " + after + "px; }"));
    }

    @Test
    public void crossReferenceOpensItsTarget()
    {
        AppMainActivity activity = start().get();
        android.widget.TextView message = popupMessage(activity, "X-0");
        android.text.Spanned text = (android.text.Spanned) message.getText();
        assertEquals("Psalms 1:2", text.toString());
        // Clicking the reference link opens Psalms 1 and asks to scroll to verse 2.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(message);
        idle();
        assertEquals("Psalms 1", title(activity));
        assertEquals("2", session().getScrollToPosition());
    }

    @Test
    public void aTapOnTheTextTogglesFullScreen()
    {
        AppMainActivity activity = start().get();
        for (boolean hidden : new boolean[] { true, false }) {
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point 50 ms apart make a tap.
            page(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            page(activity).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            // Idling for a second also runs work posted with a delay after the tap.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(!hidden, activity.getSupportActionBar().isShowing());
            assertEquals(hidden, (activity.getWindow().getDecorView().getSystemUiVisibility()
                    & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        }
    }

    @Test
    public void aReloadedChapterShowsItsBooksPictureOnce()
    {
        // The cover is set before start; reloading the chapter must not add a second picture.
        session().getPrimaryCollection().findBook("JHN").setCoverImage("nations.png");
        ChapterFragment chapter = currentChapter(start().get());
        chapter.reloadChapter();
        idle();
        android.view.ViewGroup container = chapter.getView().findViewById(org.renvaren.app.android.scripture.R.id.viewerContainer);
        int pictures = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            pictures += container.getChildAt(i) instanceof android.widget.ImageView ? 1 : 0;
        }
        assertEquals(1, pictures);
    }

    @Test
    public void darkThemeRecoloursThePage()
    {
        AppMainActivity activity = start().get();
        activity.applyColorTheme("Night");
        idle();
        assertTrue(Shadows.shadowOf(page(activity)).getLastEvaluatedJavascript().contains("#DDDDDD"));
    }

    @Test
    public void scrollPositionIsRestoredAfterARestart()
    {
        ActivityController<AppMainActivity> controller = start();
        WebView page = page(controller.get());
        ShadowWebView shadow = Shadows.shadowOf(page);
        shadow.getWebViewClient().onPageFinished(page, "file:///android_asset/");
        idle();
        // Scrolled to 450, the top of the page lies in v2, which spans 400 to 500.
        page.scrollTo(0, 450);
        ReaderJsInterfaceBuilder.JsInterface js = (ReaderJsInterfaceBuilder.JsInterface) shadow.getJavascriptInterface("JsInterface");
        js.addVersePosition("v1", "0", "100");
        js.addVersePosition("v2", "400", "500");
        js.finishedUpdatingVersePositions();
        idle();

        Bundle state = new Bundle();
        // The saved state is the only link between the destroyed activity and the new one.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<AppMainActivity> restarted = Robolectric.buildActivity(AppMainActivity.class).setup(state);
        idle();
        WebView restored = page(restarted.get());
        Shadows.shadowOf(restored).getWebViewClient().onPageFinished(restored, "file:///android_asset/");
        idle();
        // After the restart the page is told to scroll back to v2.
        assertTrue(Shadows.shadowOf(restored).getLastEvaluatedJavascript().contains("('v2')"));
    }

    @Test
    public void editModeShowsTheUsfmAndAnEditChangesThePage()
    {
        // Edit mode is set before start, so the chapter opens in the USFM editor.
        session().setEditMode(true);
        AppMainActivity activity = start().get();
        ChapterFragment chapter = currentChapter(activity);
        UsfmEditor editor = chapter.getView().findViewById(org.renvaren.app.android.scripture.R.id.editor);
        String usfm = editor.getText().toString();
        assertTrue(usfm.contains("\\v 1 In the beginning was the Word"));

        editor.setText(usfm.replace("In the beginning", "At the start"));
        // Going back to the viewer renders the edited USFM.
        chapter.showViewer();
        idle();
        assertTrue(html(page(activity)).contains("At the start was the Word"));
    }

    private static ActivityController<AppMainActivity> start()
    {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Follows the page's link and gives the text of the popup it opens.
     */
    private static android.widget.TextView popupMessage(AppMainActivity activity, String link)
    {
        WebView page = page(activity);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
        idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
    }

    private static ReaderSession session()
    {
        return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
    }

    private static ChapterFragment currentChapter(AppMainActivity activity)
    {
        return ((ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader")).getCurrentChapter();
    }

    private static String title(AppMainActivity activity)
    {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static WebView page(AppMainActivity activity)
    {
        return AppMainActivityTest.findWebView(currentChapter(activity).getView());
    }

    private static String html(WebView page)
    {
        return Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static void pinch(WebView page)
    {
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, 200));
        // The second finger goes down as pointer index 1, packed into the action.
        page.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        // The span grows by 80 px per move, from 200 to 600; event times step 150 ms and the loop
        // also sleeps between moves.
        for (int step = 1; step <= 5; step++) {
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            page.dispatchTouchEvent(event(down + step * 150L, MotionEvent.ACTION_MOVE, 2, 200 + step * 80));
        }
        idle();
    }

    private static MotionEvent event(long time, int action, int pointers, int span)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit centred on x 300, so a span of 200 puts them at 200 and 400.
            coords[i].x = 300 + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = 400;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Depth-first search for the first ViewPager, or null.
     */
    private static ViewPager findPager(android.view.View view)
    {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
