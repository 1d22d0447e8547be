package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for sizes, colours, drawables and pictures of the screens.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return tinted;
    }

    /**
     * The colour of a CSS colour text such as "#FF0000", or the fallback when it is no colour.
     */
    public static int parseColorSafe(String color, int fallback) {
        try {
            return color != null ? Color.parseColor(color.trim()) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static ColorDrawable parseColorOr(String color, int fallback) {
        return new ColorDrawable(parseColorSafe(color, fallback));
    }

    /**
     * The picture of an asset, or null when it cannot be read.
     */
    public static Bitmap loadAssetBitmap(AssetManager assets, String path) {
        try (InputStream input = assets.open(path)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A web view showing a page of the app (its pictures come from the assets); the page's links go to the
     * listener as their last part, such as "I-3".
     */
    public static WebView createPage(Context context, String html, final LinkListener listener) {
        WebView page = new WebView(context);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onLink(url.substring(url.lastIndexOf('/') + 1));
                return true;
            }
        });
        page.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        return page;
    }

    /**
     * Told when a link of a page is followed.
     */
    public interface LinkListener {
        void onLink(String link);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }
}
