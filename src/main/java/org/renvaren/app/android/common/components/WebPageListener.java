package org.renvaren.app.android.common.components;

/**
 * Told of the events of a page: loaded, ready, scrolled, and the links followed in it.
 */
public abstract class WebPageListener {

    public void onComplete() {
    }

    public void onReady() {
    }

    public void onUpdate() {
    }

    /**
     * A link of the page was followed.
     */
    public void onMessage(String message) {
    }
}
