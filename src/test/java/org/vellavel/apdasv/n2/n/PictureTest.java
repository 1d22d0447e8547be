package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.PictureFragment;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import text.model.TextAlignment;

/**
 * The picture screen is opened for verse 1, and each test picks pictures from its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest
{
    private AppMainActivity activity;
    private PictureFragment picture;

    @Before
    public void putTheFirstVerseOnAPicture()
    {
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        ReaderFragment reader = (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
        android.webkit.WebView page = AppMainActivityTest.findWebView(reader.getCurrentChapter().getView());
        // Selecting verse 1 first gives the picture screen a verse to show.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/SELECT-v1");
        idle();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(2006));
        idle();
        picture = (PictureFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Picture");
    }

    @Test
    public void pickedPictureShowsTheVerseWhichTouchAndAlignmentPlace() throws Exception
    {
        pick(1);
        // Pictures load off the main thread, so waitForPicture matches on width; picture 1 is 96
        // by 64.
        Bitmap shown = waitForPicture(96);
        assertEquals(64, shown.getHeight());
        assertTrue(imageView().getContentDescription().toString().contains("In the beginning was the Word"));

        int top = picture.getSettings().getTopMarginPx();
        long now = SystemClock.uptimeMillis();
        // A touch at half the image height moves the text, so the top margin must change.
        imageView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, imageView().getHeight() / 2f, 0));
        assertNotEquals(top, picture.getSettings().getTopMarginPx());

        button("Right").performClick();
        assertEquals(TextAlignment.RIGHT, picture.getTextSettings().getHorizontalAlign());
        assertTrue(button("Right").isSelected());

        button("Save").performClick();
        // Saving writes exactly one file into Pictures under external storage.
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures").listFiles();
        assertEquals(1, saved.length);
        android.app.Notification notification = Shadows.shadowOf((android.app.NotificationManager) activity
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(30);
        assertEquals("Picture saved", notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        Intent opened = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's content intent must be immutable.
        assertTrue((Shadows.shadowOf(notification.contentIntent).getFlags() & android.app.PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith(saved[0].getName()));
        // The saved file keeps the size of the picture shown, 96 by 64.
        assertEquals(96, ImageIO.read(saved[0]).getWidth());
        assertEquals(64, ImageIO.read(saved[0]).getHeight());
    }

    @Test
    public void noPictureClearsThePicture() throws Exception
    {
        pick(2);
        waitForPicture(64);
        pick(0);
        // Position 0 clears the picked picture, which shows as a 320 px wide bitmap.
        assertEquals(320, waitForPicture(320).getWidth());
    }

    @Test
    public void aRecycledHeaderShowsAPictureUntinted()
    {
        RecyclerView grid = find(picture.getView(), RecyclerView.class);
        // One holder bound first to position 0 and then to 1 must drop the header's tint and scale
        // type when it is reused.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, 0);
        grid.getAdapter().bindViewHolder(holder, 1);
        assertNull(((ImageView) holder.itemView).getColorFilter());
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) holder.itemView).getScaleType());
    }

    @Test
    public void aWebPictureIsDownloadedOnceAndAFailedDownloadShowsThePlaceholder() throws Exception
    {
        File web = File.createTempFile("web", ".png");
        try (java.io.InputStream input = activity.getAssets().open("pictures/field.png")) {
            java.nio.file.Files.copy(input, web.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        text.model.ImageSet pictures = ((ScriptureApplication) activity.getApplication()).getAppHost().getSession().getCatalog().getPictures();
        pictures.add(new text.model.IconSource("file://" + web.getPath()));
        pictures.add(new text.model.IconSource("file:///no/such/picture.png"));
        // The picture list changed under the adapter, so it has to be told before positions 3 and
        // 4 exist.
        find(picture.getView(), RecyclerView.class).getAdapter().notifyDataSetChanged();
        idle();

        pick(3);
        // The downloaded picture is 64 wide and 96 high and is kept under its own name in
        // files/pictures.
        assertEquals(96, waitForPicture(64).getHeight());
        assertTrue(new File(activity.getFilesDir(), "pictures/" + web.getName()).exists());
        pick(4);
        // The missing picture shows the 320 px wide placeholder and leaves no file behind.
        waitForPicture(320);
        assertFalse(new File(activity.getFilesDir(), "pictures/picture.png").exists());
    }

    @Test
    public void theAudioButtonPlaysTheChaptersAudioWithThePicture()
    {
        // Every media source reports 9000 ms, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        button("Audio").performClick();
        assertTrue(picture.getSettings().isEnabled() && button("Audio").isSelected());
        assertEquals("start", ShadowLog.getLogsForTag("AB-MediaPlayer").get(0).msg);
    }

    private void pick(int position)
    {
        RecyclerView grid = find(picture.getView(), RecyclerView.class);
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Bitmap waitForPicture(int width) throws InterruptedException
    {
        // Polls up to 100 times, 50 ms apart, about 5 s, then fails the test.
        for (int i = 0; i < 100; i++) {
            idle();
            if (imageView().getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) imageView().getDrawable()).getBitmap().getWidth() == width) {
                return ((BitmapDrawable) imageView().getDrawable()).getBitmap();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the picture is not shown");
    }

    private ImageView imageView()
    {
        return find(picture.getView(), ImageView.class);
    }

    private View button(String label)
    {
        ArrayList<View> found = new ArrayList<>();
        picture.getView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Depth-first search that includes the view itself; gives null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type)
    {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle()
    {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
