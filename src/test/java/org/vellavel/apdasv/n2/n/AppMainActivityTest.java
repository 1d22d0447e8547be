package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import org.renvaren.app.android.scripture.chapter.ChapterFragment;

/**
 * Robolectric test of what the main activity shows when it first starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest
{
    @Test
    public void startShowsTheFirstChapterOfTheFirstBook()
    {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = controller.get();
        // The chapter loads through queued main-looper tasks, so these must run before the title
        // and HTML are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("John 1", activity.getSupportActionBar().getTitle().toString());
        WebView page = findWebView(activity.findViewById(org.renvaren.app.android.scripture.R.id.container));
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("In the beginning was the Word"));
    }

    /**
     * Only a WebView that is shown counts, so the chapter on screen is found and not one the pager
     * keeps off screen. Searches depth-first and returns null if none is found. The other tests
     * use this too.
     */
    public static WebView findWebView(android.view.View view)
    {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
