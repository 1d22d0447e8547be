package org.renvaren.app.android.scripture;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.renvaren.app.android.scripture.chapter.ChapterFragment;

/**
 * Makes the object the chapter page's JavaScript calls ("JsInterface"): the positions of the verses and
 * headings, and the place to scroll to, handed to the chapter fragment on the screen's thread.
 */
public class ReaderJsInterfaceBuilder {

    public Object build(Activity activity, ChapterFragment fragment) {
        return new JsInterface(activity, fragment);
    }

    /**
     * The page's interface.
     */
    public static class JsInterface {
        private final Activity activity;
        private final ChapterFragment fragment;

        JsInterface(Activity activity, ChapterFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        @JavascriptInterface
        public void addVersePosition(String id, String yTop, String yBottom) {
            activity.runOnUiThread(() -> fragment.addVersePosition(id, yTop, yBottom));
        }

        @JavascriptInterface
        public void addSectionHeadingPosition(String id, String yTop, String yBottom) {
            activity.runOnUiThread(() -> fragment.addSectionHeading(id, yTop, yBottom));
        }

        @JavascriptInterface
        public void finishedUpdatingVersePositions() {
            activity.runOnUiThread(fragment::resetZoomFlag);
        }

        @JavascriptInterface
        public void scrollToYPos(String yTop, String yBottom) {
            activity.runOnUiThread(() -> fragment.scrollToVerseRange(yTop, yBottom));
        }

        /**
         * A message of the Bloom player, which calls this interface "ParentProxy".
         */
        @JavascriptInterface
        public void postMessage(String message) {
            activity.runOnUiThread(() -> fragment.onBloomPlayerMessage(message));
        }
    }
}
