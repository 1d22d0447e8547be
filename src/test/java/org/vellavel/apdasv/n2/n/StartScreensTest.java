package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import app.resources.AnalyticsProvider;
import app.resources.ViewIds;
import app.bible.parse.BookSearch;
import org.renvaren.app.android.common.analytics.ama.AnalyticsAlertHandler;
import org.renvaren.app.lib.common.analytics.AnalyticsHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;


@RunWith(RobolectricTestRunner.class)
public class StartScreensTest
{
    @Test
    public void illustrationLinkOpensTheImageViewer()
    {
        // The extra makes the main activity open at the given reference. The page expected there
        // holds link I-0.
        Intent psalm2 = new Intent(RuntimeEnvironment.getApplication(), AppMainActivity.class)
                .putExtra("notification-reference", "C01/PSA.2.1");
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class, psalm2).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WebView page = AppMainActivityTest.findWebView(activity.findViewById(org.renvaren.app.android.scripture.R.id.container));
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\"I-0\""));

        // Following the link records a started activity instead of loading a page.
        // getNextStartedActivity takes that intent.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/I-0");
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AppImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("illustrations/nations.png", viewer.getStringExtra("image-path"));
        // The viewer is built from that same intent, so this checks that its image path resolves
        // to a drawable.
        AppImageViewerActivity shown = Robolectric.buildActivity(AppImageViewerActivity.class, viewer).setup().get();
        assertNotNull(((ImageView) shown.findViewById(ViewIds.imgView)).getDrawable());
    }

    @Test
    public void introLeadsToTheMainScreen()
    {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        assertEquals(AppMainActivity.class.getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro forwards to the main screen and finishes itself.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void analyticsSourceOfTheDefinitionGetsItsHandler()
    {
        AnalyticsProvider analytics = ((AppApplication) RuntimeEnvironment.getApplication()).getAnalytics();
        // Only the first handler from the iterator is checked.
        AnalyticsHandler handler = analytics.getHandlers().iterator().next();
        assertEquals("usage", handler.getSource().getId());
        assertEquals("100", handler.getSource().getParameters().get("sample-rate"));
    }

    @Test
    public void digestProjectOfTheDefinitionGetsTheAnalyticsAlertHandler()
    {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // No alert handler exists until a definition with this project type has been parsed.
        assertNull(ReflectionHelpers.getField(app, "alertHandler"));
        BookSearch parser = new BookSearch();
        parser.setSource(app.getAppHost().getSession());
        parser.setInput(new ByteArrayInputStream(("<app-definition><features type=\"main\"><e name=\"project-type\" value=\"fcbh-digest\"/>"
                + "</features></app-definition>").getBytes(StandardCharsets.UTF_8)));
        assertTrue(parser.parse());
        // onCreate already ran when the application started. It is run again so the parsed
        // definition is applied.
        app.onCreate();
        assertTrue(ReflectionHelpers.getField(app, "alertHandler") instanceof AnalyticsAlertHandler);
    }
}
