package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import org.renvaren.app.android.scripture.R;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest
{
    private AppMainActivity activity;

    @Before
    public void start()
    {
        // Building with setup() runs the activity through create, start and resume, and idling
        // runs the tasks they post, so every test starts with the first page loaded.
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
    }

    @Test
    public void bookChosenInThePopupOpensItsFirstChapter()
    {
        // Link "B" in the toolbar's page opens a popup page. Following its "B-1" is expected to
        // open Psalms at chapter 1.
        follow(AppMainActivityTest.findWebView(activity.findViewById(R.id.toolbar)), "B");
        follow(dialogPage(), "B-1");
        assertEquals("Psalms 1", title());
    }

    @Test
    public void bookListByNameOpensTheTappedBookAndMovesTheCheck()
    {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END);
        idle();
        RecyclerView list = activity.findViewById(R.id.book_list);
        // Hello (BLM), John (JHN), Psalms (PSA); John is shown
        assertEquals(3, list.getChildCount());
        // Row 1 (John, the book shown) carries the check before any tap.
        assertTrue(image(list, 1, 0).getDrawable() != null);
        // The label view is as wide as its bitmap. This needs ShadowTextBoundsPaint, since with
        // empty text bounds the label has no width to draw.
        assertEquals(image(list, 2, 1).getWidth(),
                ((BitmapDrawable) image(list, 2, 1).getDrawable()).getBitmap().getWidth());
        // Tapping row 2 (Psalms) opens it, moves the check from row 1 to row 2 and closes the
        // drawer.
        list.getChildAt(2).performClick();
        idle();
        assertEquals("Psalms 1", title());
        assertTrue(image(list, 1, 0).getDrawable() == null);
        assertTrue(image(list, 2, 0).getDrawable() != null);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    /**
     * The check (0) or the label (1) of a row of the book list.
     */
    private static ImageView image(RecyclerView list, int position, int child)
    {
        // Assumes each row is a LinearLayout holding the check image first and the label image
        // second.
        return (ImageView) ((LinearLayout) list.getChildAt(position)).getChildAt(child);
    }

    @Test
    public void chapterChosenFromTheTitleRowOpens()
    {
        follow(AppMainActivityTest.findWebView(activity.findViewById(R.id.toolbar)), "C");
        AlertDialog chapters = (AlertDialog) ShadowDialog.getLatestDialog();
        // List positions start at 0, so item 2 is chapter 3.
        Shadows.shadowOf(chapters.getListView()).performItemClick(2);
        idle();
        assertEquals("John 3", title());

        // with the verse selector on, the chapter's verses are offered next
        ((org.renvaren.app.android.scripture.ScriptureApplication) activity.getApplication()).getAppHost().getSession()
                .getCatalog().getUserSettings().put("show-verse-selector", "true");
        follow(AppMainActivityTest.findWebView(activity.findViewById(R.id.toolbar)), "C");
        // Item 1 is chapter 2. With the selector on, choosing it shows a verse list instead of
        // opening the chapter at once.
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        AlertDialog verses = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", verses.getListView().getAdapter().getItem(1));
        Shadows.shadowOf(verses.getListView()).performItemClick(1);
        idle();
        assertEquals("John 2", title());
        // The chosen verse is kept as the session's scroll position.
        assertEquals("2", ((org.renvaren.app.android.scripture.ScriptureApplication) activity.getApplication()).getAppHost()
                .getSession().getScrollToPosition());
    }

    @Test
    public void contentsListTheSampleItemsAndOpenTheirPassage()
    {
        select(R.id.menu_contents);
        WebView page = screenPage();
        assertTrue(html(page).contains("God so loved the world"));
        follow(page, "I-1");
        assertEquals("John 3", title());
        // Opening a passage from the contents adds no back stack entry.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void searchListsTheVersesThatHoldTheWordAndOpensOne()
    {
        search("wedding");
        WebView results = screenPage();
        assertTrue(html(results).contains("R-1"));
        assertFalse(html(results).contains("R-2"));
        assertTrue(html(results).contains("Jesus also was invited"));
        assertFalse("a verse's text is its own", html(results).contains("word.mp4"));
        follow(results, "R-1");
        assertEquals("John 2", title());

        search("zebra");
        // A word with no match yields no result link at all.
        assertFalse(html(screenPage()).contains("R-0"));
    }

    private void search(String words)
    {
        select(R.id.menu_search);
        View screen = activity.findViewById(R.id.container);
        ((EditText) find(screen, EditText.class)).setText(words);
        find(screen, Button.class).performClick();
        idle();
    }

    private String title()
    {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private void select(int itemId)
    {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private WebView screenPage()
    {
        return (WebView) find(activity.findViewById(R.id.container), WebView.class);
    }

    private static WebView dialogPage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (WebView) find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Depth-first, pre-order search in which the view itself counts. Returns the first match, or
     * null if the tree holds none.
     */
    private static android.view.View find(android.view.View view, Class<?> type)
    {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String html(WebView page)
    {
        // Only sees pages given to loadDataWithBaseURL. The last such call wins.
        return Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static void follow(WebView page, String link)
    {
        // Hands the client the asset-based URL a tap on the link would produce, then idles so the
        // result is shown.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
        idle();
    }

    private static void idle()
    {
        // Runs every task queued on the main looper. Without this, updates posted after a click
        // are not yet visible.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
