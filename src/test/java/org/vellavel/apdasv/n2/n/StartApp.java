package org.vellavel.apdasv.n2.n;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.book.model.BookModel;
import app.book.model.ReaderSession;
import org.renvaren.app.android.scripture.ScriptureApplication;

/**
 * Starts the app in its host, Robolectric, and prints what the main screen shows. Not a test: it asserts
 * nothing, and the build runs it only when asked (README). -Dbook=PSA -Dchapter=2 choose the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        String bookId = System.getProperty("book");
        // Without -Dbook the app opens on whatever page it would show by default.
        if (bookId != null) {
            ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
            BookModel book = session.getPrimaryCollection().findBook(bookId);
            ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().prepareBook(session.getPrimaryCollection(), book);
            session.setCurrentBook(book);
            // The chapter defaults to 1. A value that is not a number makes parseInt throw.
            session.setForcedChapter(book.findPage(Integer.parseInt(System.getProperty("chapter", "1"))));
        }
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        WebView page = AppMainActivityTest.findWebView(activity.findViewById(org.renvaren.app.android.scripture.R.id.container));
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        // (?s) lets "." cross line breaks, and the lazy ".*?" stops at the first closing tag.
        // Style and script blocks go first so their contents do not leak into the text. Tags then
        // become spaces and whitespace runs collapse.
        System.out.println("Page text: " + html.replaceAll("(?s)<style.*?</style>|<script.*?</script>", "")
                .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
    }
}
