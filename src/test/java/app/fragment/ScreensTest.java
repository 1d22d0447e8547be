package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import app.book.render.BookPageRenderer;
import app.lib.reader.common.base.BaseSession;
import app.resources.MessageListener;
import app.resources.NotificationApplication;
import app.resources.ViewIds;
import text.model.DialogButton;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import org.vellavel.apdasv.n2.n.AppMainActivity;
import org.vellavel.apdasv.n2.n.AppMainActivityTest;

import java.util.EnumSet;

/**
 * Robolectric activity tests. The main looper is idled after each UI action so posted work runs
 * before the asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private AppMainActivity activity;

    @Before
    public void start()
    {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
    }

    @Test
    public void messageButtonReachesItsListener()
    {
        boolean[] closed = new boolean[1];
        MessageInfo info = new MessageInfo("Title", "Delete it?");
        info.setButtons(EnumSet.of(DialogButton.OK, DialogButton.CANCEL));
        info.setListener(new MessageListener(activity, () -> closed[0] = true));
        activity.showMessage(info);
        idle();

        // The message screen is an HTML page in a WebView, so the asserts check the last HTML it
        // loaded.
        WebView page = (WebView) fragment("Fragment-Message").getView();
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Delete it?"));
        // A click on a link is simulated by handing the URL to the WebView client.
        follow(page, "button-cancel");
        idle();
        assertTrue(closed[0]);
        // The fragment is gone once a button closes the message.
        assertEquals(null, fragment("Fragment-Message"));
    }

    @Test
    public void settingsChoicesAreKeptAndShownAfterARestart()
    {
        select(R.id.menu_settings);
        WebView page = (WebView) fragment("Fragment-Settings").getView();
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Verse numbers"));
        assertTrue(html.contains("Red letters"));
        // Settings links are "I-" plus the field's index, found by hint so field order can change.
        follow(page, "I-" + indexOf("verse-of-the-day"));
        follow(page, "I-" + indexOf("daily-reminder"));
        int speed = indexOf("audio-speed");
        follow(page, "I-" + speed);
        idle();
        // "L-5" picks an entry of the audio-speed list; the asserts below expect it to be stored
        // as 1.2.
        follow((WebView) fragment("Fragment-Settings-List").getView(), "L-5");
        idle();

        ((ScriptureApplication) activity.getApplication()).getAppHost().loadAppDefinition();
        start();
        select(R.id.menu_settings);
        assertTrue(session().getFields().get(indexOf("verse-of-the-day")).isCurrentChecked());
        assertTrue(session().getFields().get(indexOf("daily-reminder")).isCurrentChecked());
        assertEquals("1.2", session().getFields().get(speed).getCurrentValue());
        // Toggling again turns verse-of-the-day off, which is stored as the string "false".
        follow((WebView) fragment("Fragment-Settings").getView(), "I-" + indexOf("verse-of-the-day"));
        assertEquals("false", session().getSettingsProvider().getUserSettings().getString("verse-of-the-day", null));
        // The user's choice is kept in user settings; the catalog keeps the definition's 1.0.
        assertEquals("the definition's own value", "1.0", ((ScriptureApplication) activity.getApplication()).getAppHost()
                .getSession().getCatalog().getPreferences().getString("audio-speed"));
    }

    @Test
    public void settingsTakeEffectInThePage()
    {
        select(R.id.menu_settings);
        WebView page = (WebView) fragment("Fragment-Settings").getView();
        follow(page, "I-" + indexOf("show-verse-numbers"));
        follow(page, "I-" + indexOf("show-red-letters"));
        follow(page, "I-" + indexOf("verse-layout"));
        idle();
        follow((WebView) fragment("Fragment-Settings-List").getView(), "L-1");
        idle();
        follow(page, "I-" + indexOf("book-select"));
        idle();
        follow((WebView) fragment("Fragment-Settings-List").getView(), "L-1");
        idle();
        // Back leaves the settings screen for the reader.
        activity.onBackPressed();
        idle();
        ReaderFragment reader = (ReaderFragment) fragment("Fragment-Reader");
        app.book.model.BookModel john = ((ScriptureApplication) activity.getApplication()).getAppHost().getSession().getCurrentBook();
        // Renders John page 3 so the chosen settings show in its HTML.
        reader.showBook(john, john.findPage(3));
        idle();
        String html = Shadows.shadowOf(AppMainActivityTest.findWebView(reader.getCurrentChapter().getView())).getLastLoadDataWithBaseURL().data;
        // Verse numbers are off, red letters are on, and verses are laid out as blocks.
        assertFalse(html.contains("class=\"vn\""));
        assertTrue(html.contains("<span class=\"wj\">For God so loved the world"));
        assertTrue(html.contains("span.wj { color: #CC0000; }"));
        assertTrue(html.contains("div.v { display: block; }"));
        // The book-select choice makes book selection render abbreviation links such as "Ps".
        assertTrue(new BookPageRenderer(((ScriptureApplication) activity.getApplication()).getAppHost().getSession())
                .render(reader.getCurrentChapter().getCurrentCollection(), 400).contains("<a href=\"B-1\">Ps</a>"));

    }

    @Test
    public void drawerAndShareScreenShowWords()
    {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals("Settings", navigation.getMenu().findItem(R.id.menu_settings).getTitle().toString());
        assertEquals("Share this app", navigation.getMenu().findItem(R.id.menu_share).getTitle().toString());
        select(R.id.menu_share);
        assertEquals("Share a link to the app", ((TextView) fragment("Fragment-Share").getView().findViewById(ViewIds.btnShareLink)).getText().toString());
    }

    @Test
    public void shareScreenOffersTheAppLink()
    {
        select(R.id.menu_share);
        fragment("Fragment-Share").getView().findViewById(ViewIds.btnShareLink).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with this app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
    }

    private BaseSession session()
    {
        return ((NotificationApplication) activity.getApplication()).getBaseSession();
    }

    private int indexOf(String hint)
    {
        int index = 0;
        // Stops at the first field with the hint. An unknown hint runs past the end and throws.
        while (!hint.equals(session().getFields().get(index).getHint())) {
            index++;
        }
        return index;
    }

    private void select(int itemId)
    {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Fires the menu item as if it were tapped, then idles.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private Fragment fragment(String tag)
    {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void follow(WebView page, String link)
    {
        ShadowWebView shadow = Shadows.shadowOf(page);
        // The link gets the asset URL prefix before the client handles it.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
    }

    private static void idle()
    {
        // Runs every task queued on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
