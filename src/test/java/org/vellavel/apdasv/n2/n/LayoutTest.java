package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.book.render.LayoutMode;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ReaderJsInterfaceBuilder;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import org.renvaren.app.android.scripture.dialog.LayoutDialogFragment;

/**
 * Tab 0 of the layout dialog is a single pane, tab 1 two panes and tab 2 verse by verse.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest
{
    private static final String ENGLISH = "In the beginning was the Word";
    private static final String ARABIC = "في البدء كان الكلمة";

    @Test
    public void twoPanesShowBothCollectionsSideBySideAndScrollTogether()
    {
        AppMainActivity activity = start();
        View dialog = openLayoutDialog(activity, 1);
        assertEquals("Two panes", ((TabLayout) dialog.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
        List<WebView> pages = pages(activity);
        assertEquals(2, pages.size());
        assertTrue(html(pages.get(0)).contains(ENGLISH));
        assertTrue(html(pages.get(1)).contains(ARABIC));

        for (WebView page : pages) {
            // Each pane needs a finished page and its verse positions, three verses of 300 px
            // each, before scrolls can be matched across panes.
            Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
            page.scrollTo(0, 1);
            idle();
            ReaderJsInterfaceBuilder.JsInterface js = (ReaderJsInterfaceBuilder.JsInterface) Shadows.shadowOf(page).getJavascriptInterface("JsInterface");
            js.addVersePosition("v1", "0", "300");
            js.addVersePosition("v2", "300", "600");
            js.addVersePosition("v3", "600", "900");
            js.finishedUpdatingVersePositions();
            idle();
        }
        long now = SystemClock.uptimeMillis();
        // The touch marks the first pane as the one the user scrolls; scrolling it to 600, the
        // start of v3, must move the second pane.
        pages.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pages.get(0).scrollTo(0, 600);
        idle();
        assertTrue("the second pane follows: " + pages.get(1).getScrollY(), pages.get(1).getScrollY() > 0);

        // a book that only the first collection has
        ReaderFragment reader = (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
        // The title follows the first pane even when the second collection has no such book.
        reader.showBook(reader.getCurrentChapter().getCurrentCollection().findBook("BLM"), null);
        idle();
        assertEquals("Hello 1", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theTitleAndTheNextLayoutFollowTheFirstPane()
    {
        AppMainActivity activity = start();
        openLayoutDialog(activity, 1).findViewById(R.id.btnOK).performClick();
        idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        assertEquals("John 3", activity.getSupportActionBar().getTitle().toString());
        assertTrue(html(pages(activity).get(1)).contains("لأنه هكذا أحب الله العالم"));
        openLayoutDialog(activity, 2).findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("John 3", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void verseByVerseShowsBothTextsUnderEachVerse()
    {
        AppMainActivity activity = start();
        openLayoutDialog(activity, 2).findViewById(R.id.btnOK).performClick();
        idle();
        String html = html(pages(activity).get(0));
        // Verse by verse puts each verse's first-collection text, then its second-collection text,
        // before the next verse.
        assertTrue(html.indexOf(ENGLISH) < html.indexOf(ARABIC));
        assertTrue(html.indexOf(ARABIC) < html.indexOf("The same was in the beginning"));
    }

    @Test
    public void singlePaneWithTheSecondCollectionShowsOnlyIt()
    {
        AppMainActivity activity = start();
        View dialog = openLayoutDialog(activity, 0);
        ArrayList<View> rows = new ArrayList<>();
        // The text view with the collection name sits inside its row; clicking the parent row
        // selects that collection.
        dialog.findViewsWithText(rows, "فاندايك", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
        List<WebView> pages = pages(activity);
        assertEquals(1, pages.size());
        assertTrue(html(pages.get(0)).contains(ARABIC));
        assertFalse(html(pages.get(0)).contains(ENGLISH));
    }

    @Test
    public void cancelChangesNothingAndTheSameCollectionTwiceIsSwappedAway()
    {
        AppMainActivity activity = start();
        View dialog = openLayoutDialog(activity, 1);
        Spinner first = dialog.findViewById(R.id.spnCollection1);
        Spinner second = dialog.findViewById(R.id.spnCollection2);
        // Choosing for the second spinner the collection the first already has swaps the first to
        // the other one.
        assertEquals(1, second.getSelectedItemPosition());
        second.setSelection(0);
        idle();
        assertEquals(1, first.getSelectedItemPosition());

        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        // Cancel leaves the stored layout as a single pane, and only one page stays visible.
        assertEquals(LayoutMode.SINGLE_PANE, ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost()
                .getSession().getCatalog().getLayoutMode());
        assertEquals(1, pages(activity).size());
    }

    private static AppMainActivity start()
    {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps the collection button of the page and shows the layout's tab.
     */
    private static View openLayoutDialog(AppMainActivity activity, int tab)
    {
        ArrayList<View> buttons = new ArrayList<>();
        // The collection button is found by the first collection's name shown on it.
        activity.findViewById(R.id.pager).findViewsWithText(buttons, "World English Bible", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        idle();
        View dialog = ((LayoutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Layout")).getView();
        ((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(tab, false);
        idle();
        return dialog;
    }

    /**
     * The pages shown: the current chapter page of each pane.
     */
    @SuppressWarnings("deprecation")
    private static List<WebView> pages(AppMainActivity activity)
    {
        List<WebView> found = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader").getChildFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive, and only the page with the user-visible
            // hint is the current one in each pane.
            if (page.getUserVisibleHint()) {
                found.add(AppMainActivityTest.findWebView(page.getView()));
            }
        }
        return found;
    }

    private static String html(WebView page)
    {
        return Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
