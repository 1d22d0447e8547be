package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import org.renvaren.app.android.scripture.AppHost;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.ChapterFragment;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;

/**
 * Drives the main activity the way a user would: verses are selected through the page's WebView
 * client and acted on through the toolbar menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest
{
    private AppMainActivity activity;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
    }

    @Test
    public void bookmarkIsMarkedKeptAfterARestartAndListed()
    {
        select("v3");
        act(0);
        // Rebuilding the activity renders the page again, so the bookmark's class must appear in
        // the new HTML.
        start();
        assertTrue(Shadows.shadowOf(page()).getLastLoadDataWithBaseURL().data.contains("class=\"bookmark\""));

        // A new AppHost loads its data again, so the bookmark found here must have come from saved
        // data.
        AppHost restarted = new AppHost(RuntimeEnvironment.getApplication());
        restarted.loadAppDefinition();
        BookCollection english = restarted.getSession().findCollectionById("C01");
        BookModel john = english.findBook("JHN");
        restarted.prepareBook(english, john);
        assertFalse(john.findPage(1).getAnnotations().filterBookmarks("v3").isEmpty());

        assertTrue(listed(0).startsWith("Bookmark: John 1:3"));
    }

    @Test
    public void everyBooksAnnotationsAreListedByVerseBeforeAndAfterARestart()
    {
        select("v3");
        act(0);
        select("v4");
        act(3);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(editor.getWindow().getDecorView()).setText("Life is light");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ReaderFragment reader = (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
        BookModel john = session().getCurrentBook();
        reader.showBook(session().getPrimaryCollection().findBook("PSA"), null);
        idle();
        select("v2");
        act(0);
        reader.showBook(john, null);
        idle();
        // Run 0 checks the list as held in memory. Run 1 reloads the app definition and rebuilds
        // the activity, so the same list must come back from storage.
        for (int run = 0; run < 2; run++) {
            if (run == 1) {
                ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().loadAppDefinition();
                start();
            }
            assertTrue(listed(0).startsWith("Bookmark: John 1:3 "));
            assertEquals("Note: John 1:4 Life is light", listed(1));
            assertTrue(listed(2).startsWith("Bookmark: Psalms 1:2 "));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("Psalms 1", activity.getSupportActionBar().getTitle().toString());
        assertEquals("2", session().getScrollToPosition());
    }

    @Test
    public void highlightedVersesAreClearedAgain()
    {
        select("v1");
        // Both verses are selected before the action, so one highlight action applies to both.
        select("v2");
        act(1);
        Passage chapter = session().getCurrentBook().findPage(1);
        assertNotNull(chapter.getAnnotations().findHighlight("v1"));
        assertNotNull(chapter.getAnnotations().findHighlight("v2"));

        select("v1");
        select("v2");
        act(2);
        assertNull(chapter.getAnnotations().findHighlight("v1"));
        assertNull(chapter.getAnnotations().findHighlight("v2"));
    }

    @Test
    public void noteOnAVerseIsListedWithItsText()
    {
        select("v4");
        act(3);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = findEditText(editor.getWindow().getDecorView());
        note.setText("Life and light");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Note: John 1:4 Life and light", listed(0));
    }

    @Test
    public void sharingSendsTheVersesWithTheirReference()
    {
        select("v1");
        select("v2");
        act(4);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("The same was in the beginning with God."));
        assertTrue(text, text.contains("John 1:1-2"));
        // The shared text ends with a link whose ref parameter carries the collection, book,
        // chapter and verse range.
        assertTrue(text, text.endsWith("https://scripture.example.app.link?ref=C01/JHN.1.1-2"));
    }

    @Test
    public void copyingPutsTheTextOnTheClipboard()
    {
        select("v2");
        act(5);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("The same was in the beginning"));
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionBeyondTheMaximumIsRefused()
    {
        // With the limit at 2, a third selection is refused and does not replace one of the first
        // two.
        session().getCatalog().getPreferences().put("annotation-max-select", "2");
        select("v1");
        select("v2");
        select("v3");
        assertEquals(2, chapter().getSelectedElements().size());
    }

    /**
     * Opens the annotations list again through the navigation menu each time, then returns the
     * entry at the given index as text.
     */
    private String listed(int index)
    {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.menu_annotations, 0);
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        return list.getAdapter().getItem(index).toString();
    }

    /**
     * Hands the page's WebView client the link a verse tap would follow: the SELECT- prefix
     * followed by the verse id.
     */
    private void select(String verse)
    {
        Shadows.shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "file:///android_asset/SELECT-" + verse);
        idle();
    }

    /**
     * Toolbar items have ids 2000 + action. As these tests use them: 0 bookmarks, 1 highlights, 2
     * clears a highlight, 3 adds a note, 4 shares, 5 copies.
     */
    private void act(int action)
    {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(2000 + action));
        idle();
    }

    private ChapterFragment chapter()
    {
        return ((ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader")).getCurrentChapter();
    }

    private WebView page()
    {
        return AppMainActivityTest.findWebView(chapter().getView());
    }

    private static app.book.model.ReaderSession session()
    {
        return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
    }

    /**
     * Searches depth-first and returns the first EditText it finds, or null if there is none.
     */
    private static EditText findEditText(android.view.View view)
    {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the tasks queued on the main looper, so UI changes are in place before the assertions.
     */
    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
