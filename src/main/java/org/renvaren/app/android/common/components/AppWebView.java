package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a reading page: it shows the page's HTML from the app's assets, gives the page's links
 * to its listener, runs the page's JavaScript and tells the listener when the page is loaded and scrolled.
 */
public class AppWebView extends WebView {
    private WebPageListener listener;
    private boolean ready;
    private boolean allowFullScreen;
    private boolean fullyZoomedOut;
    private float scale;

    public AppWebView(Context context) {
        super(context);
        scale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The page's zoom: the screen density until the page is zoomed.
     */
    @Override
    public float getScale() {
        return scale;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setup(WebPageListener pageListener, Activity activity, Object jsInterface, String interfaceName) {
        this.listener = pageListener;
        addJavascriptInterface(jsInterface, interfaceName);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String prefix = "file:///android_asset/";
                listener.onMessage(url.startsWith(prefix) ? url.substring(prefix.length()) : url);
                return true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                scale = newScale;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                listener.onComplete();
                listener.onReady();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void applySettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    public void suppressLongPress() {
        setLongClickable(false);
        setOnLongClickListener(v -> true);
    }

    /**
     * Lets videos of the page go full screen when that is allowed.
     */
    public void finishSetup() {
        if (allowFullScreen) {
            setWebChromeClient(new WebChromeClient());
        }
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public void setFullyZoomedOut(boolean fullyZoomedOut) {
        this.fullyZoomedOut = fullyZoomedOut;
        if (fullyZoomedOut) {
            while (zoomOut()) {
                // zoom out as far as the page goes
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows a page of the app; its pictures, fonts and audio come from the assets.
     */
    public void loadContent(String html) {
        ready = false;
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public void loadUrl(String url) {
        ready = false;
        super.loadUrl(url);
    }

    public void runJavaScript(String script) {
        evaluateJavascript(script, null);
    }

    public int getScrollYPosition() {
        return getScrollY();
    }

    public void scrollToY(int y, boolean animated) {
        scrollTo(getScrollX(), y);
    }

    public void clear() {
        loadContent("");
    }

    public void release() {
        destroy();
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (listener != null) {
            listener.onUpdate();
        }
    }
}
