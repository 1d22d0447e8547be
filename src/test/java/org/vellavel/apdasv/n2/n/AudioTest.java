package org.vellavel.apdasv.n2.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.book.model.ReaderSession;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.audio.AudioState;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;

/**
 * Robolectric tests for chapter audio playback, phrase highlighting, moving to the next chapter
 * and playback speed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest
{
    private AppMainActivity activity;
    private List<ImageButton> buttons;

    @Before
    public void startOnTheChapterWithAudio()
    {
        // Every media source reports a length of 9000 ms and no preparation delay. This must be
        // set before the activity builds its players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle(0);
        buttons = new ArrayList<>();
        // Buttons are collected in view order. As these tests use them: 0 plays and pauses, 1
        // starts playback, 3 skips to the next phrase, 4 stops, and the last one opens the
        // settings.
        findButtons(reader().getView(), buttons);
    }

    @Test
    public void playPausesAndResumesTheChaptersFile() throws Exception
    {
        buttons.get(0).performClick();
        MediaPlayer player = reader().getAudioController().getPlayer();
        try (android.content.res.AssetFileDescriptor file = activity.getAssets().openFd("audio/JHN_001.mp3")) {
            assertEquals(DataSource.toDataSource(file), Shadows.shadowOf(player).getDataSource());
        }
        assertEquals(android.R.drawable.ic_media_pause, Shadows.shadowOf(buttons.get(0).getDrawable()).getCreatedFromResId());
        // The player runs for 1000 ms and then pauses. The 4000 ms spent paused must not move it,
        // so playback resumes at 1000.
        idle(1000);
        buttons.get(0).performClick();
        assertFalse(reader().getAudioController().getMediaSource().isPlaying());
        idle(4000);
        buttons.get(0).performClick();
        assertEquals(1000, player.getCurrentPosition());
        assertTrue(reader().getAudioController().getMediaSource().isPlaying());
    }

    @Test
    public void skipGoesToTheNextPhraseAndHighlightsIt()
    {
        buttons.get(1).performClick();
        buttons.get(3).performClick();
        idle(0);
        // In the loaded timings the next phrase starts at 3000 ms.
        assertEquals(3000, reader().getAudioController().getPlayer().getCurrentPosition());
        // The highlight is applied by JavaScript once 300 ms have passed. It colours v2 with
        // #FFFF99.
        idle(300);
        String script = Shadows.shadowOf(AppMainActivityTest.findWebView(reader().getCurrentChapter().getView())).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("#FFFF99") && script.contains("('v2')"));
    }

    @Test
    public void theEndOfTheChapterGoesOnOnlyWhenTheBooksSettingSaysSo()
    {
        buttons.get(1).performClick();
        // 9500 ms goes past the 9000 ms length, so playback reaches the end of the chapter.
        idle(9500);
        assertEquals("John 2", activity.getSupportActionBar().getTitle().toString());
        assertFalse("a chapter without audio has no play button", buttons.get(0).isShown());

        ReaderSession session = ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getSession();
        // With this book option set to "no", the end of the chapter stays on John 1. The player is
        // released, the state is OFF, the button shows play again and the seek bar returns to 0.
        session.getCurrentBook().getBookOptions().put("audio-goto-next-chapter", "no");
        reader().showBook(session.getCurrentBook(), session.getCurrentBook().findPage(1));
        idle(0);
        buttons.get(1).performClick();
        idle(9500);
        assertEquals("John 1", activity.getSupportActionBar().getTitle().toString());
        assertNull(reader().getAudioController().getPlayer());
        assertEquals(AudioState.OFF, ((ScriptureApplication) RuntimeEnvironment.getApplication()).getAppHost().getAudioState());
        assertEquals(android.R.drawable.ic_media_play, Shadows.shadowOf(buttons.get(0).getDrawable()).getCreatedFromResId());
        assertEquals(0, findSeekBar(reader().getView()).getProgress());
    }

    @Test
    public void stopClearsThePhrasesHighlight()
    {
        buttons.get(1).performClick();
        idle(300);
        buttons.get(4).performClick();
        String script = Shadows.shadowOf(AppMainActivityTest.findWebView(reader().getCurrentChapter().getView())).getLastEvaluatedJavascript();
        // Stopping sets v1's highlight back to transparent.
        assertTrue(script, script.contains("transparent") && script.contains("('v1')"));
    }

    @Test
    public void showingAnotherChapterStopsTheAudio()
    {
        buttons.get(1).performClick();
        ViewPager pager = activity.findViewById(org.renvaren.app.android.scripture.R.id.pager);
        // Paging to the next chapter must release the player and reset the button to play.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle(300);
        assertNull(reader().getAudioController().getPlayer());
        assertEquals(android.R.drawable.ic_media_play, Shadows.shadowOf(buttons.get(0).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(shadows = SpeedMediaPlayer.class)
    public void speedChosenWhilePlayingIsAppliedStoredAndShown()
    {
        buttons.get(1).performClick();
        settings().performClick();
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Audio speed: Normal", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        ListView speeds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // There are eight speeds and index 2 is 0.7. The choice is applied to the player, stored
        // as the string "0.7" in "user-settings", and shown in the menu label.
        assertEquals(8, speeds.getAdapter().getCount());
        speeds.performItemClick(null, 2, 2);
        assertEquals(0.7f, SpeedMediaPlayer.speed, 0.001f);
        assertEquals("0.7", RuntimeEnvironment.getApplication().getSharedPreferences("user-settings", 0).getString("audio-speed", null));
        settings().performClick();
        menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Audio speed: 0.7x", menu.getAdapter().getItem(0));
    }

    /**
     * The host's player keeps no speed: this one records the last one it was given.
     */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer
    {
        static float speed;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params)
        {
            speed = params.getSpeed();
        }
    }

    /**
     * The settings button is the last ImageButton in the reader once the Settings tab is showing.
     */
    private View settings()
    {
        clickTab("Settings");
        List<ImageButton> all = new ArrayList<>();
        findButtons(reader().getView(), all);
        return all.get(all.size() - 1);
    }

    /**
     * Clicks the first view whose text matches the title.
     */
    private void clickTab(String title)
    {
        ArrayList<View> tabs = new ArrayList<>();
        reader().getView().findViewsWithText(tabs, title, View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        idle(0);
    }

    private ReaderFragment reader()
    {
        return (ReaderFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
    }

    private static SeekBar findSeekBar(View view)
    {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        // The ViewGroup check is part of the loop condition, so a view that is not a group is not
        // searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void findButtons(View view, List<ImageButton> found)
    {
        if (view instanceof ImageButton) {
            found.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findButtons(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * idleFor moves the looper's clock forward by this amount, so media positions advance with it.
     * 0 runs only the tasks that are already due.
     */
    private static void idle(long millis)
    {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
