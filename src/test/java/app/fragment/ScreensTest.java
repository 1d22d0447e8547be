package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import app.field.FieldConfig;
import app.lib.reader.common.base.BaseSession;
import app.resources.MessageListener;
import app.resources.NotificationApplication;
import app.resources.ViewIds;
import text.model.DialogButton;

import org.renvaren.app.android.scripture.R;
import org.vellavel.apdasv.n2.n.AppMainActivity;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private AppMainActivity activity;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
    }

    @Test
    public void messageButtonReachesItsListener()
    {
        boolean[] closed = new boolean[1];
        MessageInfo info = new MessageInfo("Title", "Delete it?");
        info.a(EnumSet.of(DialogButton.OK, DialogButton.CANCEL));
        info.a(new MessageListener(activity, () -> closed[0] = true));
        activity.showMessage(info);
        idle();

        WebView page = (WebView) fragment("Fragment-Message").getView();
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Delete it?"));
        follow(page, "button-cancel");
        idle();
        assertTrue(closed[0]);
        assertEquals(null, fragment("Fragment-Message"));
    }

    @Test
    public void settingsListTheSampleSettingsAndKeepChanges()
    {
        select(R.id.menu_settings);
        WebView page = (WebView) fragment("Fragment-Settings").getView();
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Verse numbers"));
        assertTrue(html.contains("Red letters"));

        FieldConfig verseNumbers = session().getFields().get(0);
        boolean before = verseNumbers.isCurrentChecked();
        follow(page, "I-0");
        assertEquals(String.valueOf(!before),
                session().getSettingsProvider().getUserSettings().getString("verse-numbers", null));

        int index = indexOf("book-selection");
        follow(page, "I-" + index);
        idle();
        WebView choices = (WebView) fragment("Fragment-Settings-List").getView();
        follow(choices, "L-1");
        assertEquals("grid", session().getFields().get(index).getCurrentValue());
        assertEquals("grid", session().getSettingsProvider().getUserSettings().getString("book-selection", null));
    }

    @Test
    public void shareScreenOffersTheAppLink()
    {
        select(R.id.menu_share);
        fragment("Fragment-Share").getView().findViewById(ViewIds.btnShareLink).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
    }

    private BaseSession session()
    {
        return ((NotificationApplication) activity.getApplication()).getBaseSession();
    }

    private int indexOf(String hint)
    {
        int index = 0;
        while (!hint.equals(session().getFields().get(index).getHint())) {
            index++;
        }
        return index;
    }

    private void select(int itemId)
    {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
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
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
