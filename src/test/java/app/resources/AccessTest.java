package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import app.access.user.User;
import app.bible.parse.BookSearch;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.vellavel.apdasv.n2.n.AppMainActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The access gates, each with a definition of the test's own that the app's parser reads into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTest
{
    /**
     * This device id is written to Settings.Secure.ANDROID_ID before each test so the app reads
     * it.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private NotificationApplication app;

    @Before
    public void device()
    {
        app = (NotificationApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void codeRequiredRefusesAWrongAndAnEmptyCodeAndTakesTheDevicesCode()
    {
        // The length attribute sets the code length, checked as 8 below.
        define("<security type=\"code-required\"><key length=\"8\" algorithm=\"A\">Test-key</key></security>");
        AppMainActivity activity = start();
        Fragment dialog = fragment(activity, "Fragment-Users-Input-Access-Code");
        // The dialog shows the device id in groups of two, and the drawer stays locked until the
        // gate is passed.
        assertTrue(page(dialog).contains("a1 b2 c3"));
        assertTrue(drawerLocked(activity));
        // Both a wrong code and an empty one must be refused with a message, with no reader
        // opened.
        for (String wrong : new String[] { "00000000", "" }) {
            follow(dialog, "?code=" + wrong);
            idle();
            assertTrue(page(fragment(activity, "Fragment-Message")).contains("The access code is not valid."));
            assertNull(fragment(activity, "Fragment-Reader"));
        }
        // The expected code comes from the activity's own decoding for this device, so no fixed
        // code value is held in the test.
        String code = activity.decodeAccessCode(DEVICE);
        assertEquals(8, code.length());
        follow(dialog, "?code=" + code);
        idle();
        assertNotNull(fragment(activity, "Fragment-Reader"));
        assertFalse(drawerLocked(activity));
    }

    @Test
    public void anAdminsAddUserFormShowsTheCodeOfTheNewDevice()
    {
        // This device is listed with a user, so the reader opens at once without asking for a
        // code.
        define("<security type=\"code-required\"><key length=\"6\">Test-key</key><device id=\"" + DEVICE + "\" user=\"Admin\"/></security>");
        AppMainActivity activity = start();
        assertNotNull(fragment(activity, "Fragment-Reader"));
        // Menu item 1 opens the form for adding a user.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        Fragment form = fragment(activity, "Fragment-Users-Add");
        assertTrue(page(form).contains("Device ID"));
        follow(form, "?device-id=0123456789abcdef");
        idle();
        String code = activity.decodeAccessCode("0123456789abcdef");
        // The new device's code is shown in groups of two characters separated by spaces.
        assertTrue(page(form).contains(code.substring(0, 2) + " " + code.substring(2, 4)));
    }

    @Test
    public void anUnlistedDeviceIsDeniedAndBackLeavesTheApp()
    {
        // Only another device is listed, so this device is denied.
        define("<security type=\"restricted-devices\"><device id=\"ffff0000ffff0000\" user=\"Ben\"/></security>");
        AppMainActivity activity = start();
        DialogFragment message = (DialogFragment) fragment(activity, "Fragment-Message");
        assertTrue(page(message).contains("Permission denied"));
        assertTrue(drawerLocked(activity));
        // Back on the denial message finishes the activity instead of opening the reader.
        message.getDialog().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void aMessageIsShownAgainAfterARotationAndTheGateHolds()
    {
        define("<security type=\"restricted-devices\"><device id=\"ffff0000ffff0000\" user=\"Ben\"/></security>");
        org.robolectric.android.controller.ActivityController<AppMainActivity> controller =
                Robolectric.buildActivity(AppMainActivity.class).setup();
        idle();
        // Recreating the activity is what a rotation does; afterwards every fragment must still be
        // the denial message, and the reader must stay closed.
        controller.recreate();
        idle();
        AppMainActivity activity = controller.get();
        for (Fragment message : activity.getSupportFragmentManager().getFragments()) {
            assertTrue(page(message).contains("Permission denied"));
        }
        assertNull(fragment(activity, "Fragment-Reader"));
        assertTrue(drawerLocked(activity));
    }

    @Test
    public void signUpRefusesAnEmptyRequiredFieldThenCompletesAndStarts()
    {
        define("<security type=\"register\"/><form><user-detail name=\"name\" type=\"text\" label=\"Name\" required=\"true\"/>"
                + "<user-detail name=\"town\" type=\"text\" label=\"Town\"/></form>");
        AppMainActivity activity = start();
        Fragment form = fragment(activity, "Fragment-Users-Register");
        assertTrue(page(form).contains("Sign up"));
        // An empty required name keeps the form on screen and stores no user.
        follow(form, "?input-name=&input-town=Cana");
        idle();
        assertTrue(page(form).contains("id=\"input-name\""));
        assertNull(app.y().loadUserList(new Date()));

        follow(form, "?input-name=Ann&input-town=Cana");
        idle();
        assertTrue(page(form).contains("Registration completed"));
        // After "Registration completed" the reader only opens once the "?" link is followed.
        assertNull(fragment(activity, "Fragment-Reader"));
        follow(form, "?");
        idle();
        User user = app.y().loadUserList(new Date()).get(0);
        assertEquals("Ann", user.getDetails().getValue("name"));
        assertFalse(preferences().getString("registered-user-id", "").isEmpty());
        assertNotNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void calculatorOpensOnlyForItsPin()
    {
        define("<security type=\"calculator\" pin=\"42\"/>");
        AppMainActivity activity = start();
        android.view.View calculator = fragment(activity, "Fragment-Calculator").getView();
        // The digit 4 alone is not the pin 42, so "=" must not open the reader.
        calculator.findViewById(ViewIds.button4).performClick();
        calculator.findViewById(ViewIds.button_equals).performClick();
        // Waiting one second lets delayed work posted by the calculator run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(fragment(activity, "Fragment-Reader"));

        // The 2 follows the 4 already entered, so this "=" sees the pin 42.
        calculator.findViewById(ViewIds.button2).performClick();
        calculator.findViewById(ViewIds.button_equals).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void trialEndsAfterItsDaysOrItsDateShowsItsMessageThenClosesTheApp()
    {
        // An expiry date far ahead shows no message.
        define("<expiry message=\"The trial has ended\"><expiry-date>2999-12-31</expiry-date></expiry>");
        assertNull(fragment(start(), "Fragment-Message"));

        define("<expiry close-app=\"true\" message=\"The trial has ended\"><expiry-days>30</expiry-days></expiry>");
        // A start date 40 days back is past the 30-day trial.
        long started = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40);
        preferences().edit().putString("start-date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(started))).apply();
        AppMainActivity first = start();
        assertTrue(page(fragment(first, "Fragment-Message")).contains("The trial has ended"));
        // The first start after expiry shows the message and stays open; with close-app set, the
        // next start finishes at once.
        assertFalse(first.isFinishing());
        assertTrue(start().isFinishing());
    }

    @Test
    public void theDefinitionsMenuLinksAreInTheDrawerAndOpen()
    {
        // The first menu item from the definition gets id 1000 in the drawer, and choosing it
        // opens its link with ACTION_VIEW.
        define("<menu-item type=\"website\"><title lang=\"en\">Our website</title><link lang=\"en\">https://example.org</link></menu-item>");
        AppMainActivity activity = start();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals("Our website", navigation.getMenu().findItem(1000).getTitle().toString());
        navigation.getMenu().performIdentifierAction(1000, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org", opened.getDataString());
    }

    /**
     * The app's parser reads the part of an app definition into the app's session.
     */
    private static void define(String part)
    {
        // The part is wrapped in an app-definition root, and the parse must succeed or the test
        // stops here.
        BookSearch parser = new BookSearch();
        parser.setSource(((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession());
        parser.setInput(new ByteArrayInputStream(("<app-definition>" + part + "</app-definition>").getBytes(StandardCharsets.UTF_8)));
        assertTrue(parser.parse());
    }

    private android.content.SharedPreferences preferences()
    {
        return app.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private static boolean drawerLocked(AppMainActivity activity)
    {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A drawer locked closed at the start edge cannot be opened, so the app's navigation is
        // blocked.
        return drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    private static AppMainActivity start()
    {
        // setup runs the activity through create, start and resume. Idling then runs queued
        // main-looper work so fragments added by posted transactions exist.
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Fragment fragment(AppMainActivity activity, String tag)
    {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String page(Fragment fragment)
    {
        // The page is the HTML last loaded into the fragment's WebView, read through its
        // Robolectric shadow.
        return Shadows.shadowOf((WebView) fragment.getView()).getLastLoadDataWithBaseURL().data;
    }

    private static void follow(Fragment fragment, String link)
    {
        WebView page = (WebView) fragment.getView();
        // The link is handed straight to the WebViewClient under the asset base URL, as a tap on
        // that link would do.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
