package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.access.user.User;
import app.lib.reader.common.base.SettingsProvider;
import text.model.AccessConfig;
import text.model.AccessType;
import text.model.TrialPeriod;

import org.vellavel.apdasv.n2.n.AppMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccessTest
{
    private NotificationApplication app;
    private AccessConfig access;

    @Before
    public void definition()
    {
        app = (NotificationApplication) RuntimeEnvironment.getApplication();
        access = settings().getAccessConfig();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void codeRequiredShowsTheCodeDialogAndRefusesAWrongCode()
    {
        access.setCodeRequirement(AccessType.CODE_REQUIRED);
        access.setCodeLength(6);
        AppMainActivity activity = start();
        Fragment dialog = fragment(activity, "Fragment-Users-Input-Access-Code");
        assertTrue(page(dialog).contains("a1 b2 c3"));

        follow(dialog, "?code=000000");
        assertEquals("", preferences().getString("access-code", ""));
        assertNotNull(fragment(activity, "Fragment-Users-Input-Access-Code"));
        assertNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void registrationKeepsTheUserAndLetsTheAppIn()
    {
        access.setCodeRequirement(AccessType.REGISTER);
        AppMainActivity activity = start();
        Fragment form = fragment(activity, "Fragment-Users-Register");
        assertNull(fragment(activity, "Fragment-Reader"));

        follow(form, "?input-name=Ann");
        idle();
        User user = app.y().loadUserList(new Date()).get(0);
        assertEquals("Ann", user.getDetails().get(0).getValue());
        assertFalse(preferences().getString("registered-user-id", "").isEmpty());
        assertNotNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void unlistedDeviceIsDenied()
    {
        access.setCodeRequirement(AccessType.RESTRICTED_DEVICES);
        AppMainActivity activity = start();
        assertTrue(page(fragment(activity, "Fragment-Message")).contains("Permission denied"));
        assertNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void calculatorOpensOnlyForItsPin()
    {
        access.setCodeRequirement(AccessType.CALCULATOR);
        access.setPin("42");
        AppMainActivity activity = start();
        android.view.View calculator = fragment(activity, "Fragment-Calculator").getView();
        calculator.findViewById(ViewIds.button4).performClick();
        calculator.findViewById(ViewIds.button_equals).performClick();
        idle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(fragment(activity, "Fragment-Reader"));

        calculator.findViewById(ViewIds.button2).performClick();
        calculator.findViewById(ViewIds.button_equals).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(fragment(activity, "Fragment-Reader"));
    }

    @Test
    public void passedTrialShowsItsMessageThenClosesTheApp()
    {
        ((app.lib.reader.common.book.catalog.Catalog) settings()).setTrialPeriod(new TrialPeriod(30, "The trial has ended", true));
        long started = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40);
        preferences().edit().putString("start-date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(started))).apply();

        AppMainActivity first = start();
        assertTrue(page(fragment(first, "Fragment-Message")).contains("The trial has ended"));
        assertFalse(first.isFinishing());
        assertTrue(start().isFinishing());
    }

    private SettingsProvider settings()
    {
        return app.getBaseSession().getSettingsProvider();
    }

    private android.content.SharedPreferences preferences()
    {
        return app.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private static AppMainActivity start()
    {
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
        return Shadows.shadowOf((WebView) fragment.getView()).getLastLoadDataWithBaseURL().data;
    }

    private static void follow(Fragment fragment, String link)
    {
        WebView page = (WebView) fragment.getView();
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/" + link);
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
