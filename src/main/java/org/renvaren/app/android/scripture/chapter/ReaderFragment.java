package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.scripture.R;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import app.book.model.BookCollection;
import app.book.model.ChapterLink;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Section;
import app.book.render.LayoutMode;
import app.resources.LoggingMediaPlayer;
import lib.app.common.core.scripture.model.Verse;
import lib.app.core.model.scripture.reading.ScrollPosition;

import org.renvaren.app.android.scripture.AppHost;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.adapter.AudioSpeedAdapter;
import org.renvaren.app.android.scripture.adapter.PassageTitleAdapter;
import org.renvaren.app.android.scripture.adapter.ScripturePagerAdapter;
import org.renvaren.app.android.scripture.audio.AudioController;
import org.renvaren.app.android.scripture.audio.AudioFileManager;
import org.renvaren.app.android.scripture.audio.AudioState;
import org.renvaren.app.android.scripture.section.PassageSection;

/**
 * The reading screen: the pages of the current book in a pager, one chapter page each, from the
 * book's introduction on; with two panes, the second collection's pages beside them, kept at the same
 * chapter and place. Below them, while the chapter has audio, its audio panel.
 */
public class ReaderFragment extends Fragment {
    /**
     * Kept as strings because the chosen one is stored in the settings as text and parsed as a
     * float when it is applied. "1.0" is normal speed.
     */
    private static final String[] SPEEDS = { "0.4", "0.6", "0.7", "0.8", "1.0", "1.2", "1.4", "1.6" };
    ScripturePagerAdapter pagerAdapter;
    private ScripturePagerAdapter secondAdapter;
    private ViewPager secondPager;
    final Overlay overlay = new Overlay();
    final ControlPanel controlPanel = new ControlPanel();
    View settingsAnchor;
    private final AudioController audioController = new AudioController();
    /**
     * Runs the progress updates on the main thread, where the views are changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance, so that removeCallbacks in stopAudio cancels every update that is posted.
     */
    private final Runnable progressTask = this::updateProgress;
    private ViewPager pager;
    private ViewPager sections;
    private ImageButton playPause;
    private SeekBar chapterSeek;
    /**
     * True while the seek bar is being dragged, so the playback position does not move it under
     * the finger.
     */
    private boolean seeking;
    /**
     * The label of the highlighted phrase, without its "v", or null when none is highlighted.
     */
    private String phrase;
    /**
     * The passage whose audio the player holds, compared by identity in onPageChanged.
     */
    private Passage playingPassage;
    private Listener listener;

    private AppHost getAppHost() {
        return ((ScriptureApplication) requireActivity().getApplication()).getAppHost();
    }

    private ReaderSession getSession() {
        return getAppHost().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must implement Listener; otherwise this cast throws.
        listener = (Listener) requireActivity();
        FrameLayout layout = new FrameLayout(requireContext());
        pager = new ViewPager(requireContext());
        // A ViewPager needs its own id to host its page fragments, so the two pagers have
        // different ones.
        pager.setId(R.id.pager);
        LinearLayout panes = new LinearLayout(requireContext());
        panes.addView(pager, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // secondPager stays null with one pane, and every use checks for that.
        if (isTwoPanes()) {
            secondPager = new ViewPager(requireContext());
            secondPager.setId(R.id.second_pager);
            panes.addView(secondPager, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        layout.addView(panes);
        View panel = createControlPanel();
        layout.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        overlay.setView(panel);
        // Called before the page change listener is added, so this first page is not reported to
        // it. showBook posts onPageChanged itself.
        showBook(getSession().getCurrentBook(), getSession().getForcedChapter());
        pager.addOnPageChangeListener(new ChapterPageChangeListener(this));
        return layout;
    }

    /**
     * Shows the book's pages at the passage (its first page when the passage is null).
     */
    public void showBook(BookModel book, Passage passage) {
        ReaderSession session = getSession();
        BookCollection collection = session.getPrimaryCollection();
        getAppHost().prepareBook(collection, book);
        session.setCurrentBook(book);
        // With no passage, the book opens at its first page.
        Passage opened = passage != null ? passage : book.getFirstPage();
        getAppHost().setCurrentChapter(collection, book, opened);
        pagerAdapter = new ScripturePagerAdapter(requireContext(), getChildFragmentManager(), session, collection,
                session.getChapterCount(book), 0);
        pager.setAdapter(pagerAdapter);
        // Any layout but a single pane needs the other collections' copy of the book prepared.
        if (session.getCatalog().getLayoutMode() != LayoutMode.SINGLE_PANE) {
            // the other collections' book, for the second pane or the verses under each verse
            for (BookCollection other : session.getSelectedCollections()) {
                getAppHost().prepareBook(other, other.findBook(book.getSourceId()));
            }
        }
        if (secondPager != null) {
            BookCollection second = session.getSelectedCollections().get(1);
            secondAdapter = new ScripturePagerAdapter(requireContext(), getChildFragmentManager(), session, second,
                    session.getChapterCount(second.findBook(book.getSourceId())), 1);
            secondPager.setAdapter(secondAdapter);
        }
        // Jumps without animation. onPageChanged is posted so it runs once the pager has settled
        // on the page.
        pager.setCurrentItem(getPosition(pagerAdapter, collection, book, opened), false);
        pager.post(this::onPageChanged);
    }

    /**
     * The pager position of the passage.
     */
    private int getPosition(ScripturePagerAdapter adapter, BookCollection collection, BookModel book, Passage passage) {
        // With a title page, it takes index 0 and the chapters move up by one. The third chapter
        // is then at index 3.
        int index = passage == book.getTitlePage() && book.hasTitlePage() ? 0
                : getSession().getChapters(book).indexOf(passage) + (book.hasTitlePage() ? 1 : 0);
        if (isSwipeBetweenBooks()) {
            adapter.getCount(); // counts the collection's pages, which the book offsets need
            // Between books, the pager holds the whole collection, so the book's first page is
            // counted from the collection's start.
            index += collection.getBookOffset(book);
        }
        // In reversed order the pages run from the end. With 10 pages, index 3 becomes 6.
        return collection.isReversedOrder() ? adapter.getCount() - index - 1 : index;
    }

    /**
     * True when the layout shows two collections side by side.
     */
    private boolean isTwoPanes() {
        return getSession().getCatalog().getLayoutMode() == LayoutMode.TWO_PANE && getSession().getSelectedCollections().size() > 1;
    }

    /**
     * The second pane shows the same chapter as the first.
     */
    private void showSecondPane(BookModel book, Passage passage) {
        BookCollection second = getSession().getSelectedCollections().get(1);
        BookModel secondBook = second.findBook(book.getSourceId());
        if (secondBook == null) {
            return; // the second collection does not have the book
        }
        // The title page maps to the title page, and any other page to the chapter with the same
        // number.
        Passage secondPassage = passage == book.getTitlePage() ? secondBook.getTitlePage() : secondBook.findPage(passage.getChapterNumber());
        secondPager.setCurrentItem(getPosition(secondAdapter, second, secondBook, secondPassage), false);
    }

    /**
     * One pane was scrolled to the place: the other pane goes there too.
     */
    public void scrollPanes(ScrollPosition position, String collectionId) {
        for (ScripturePagerAdapter adapter : new ScripturePagerAdapter[] { pagerAdapter, secondAdapter }) {
            ChapterFragment page = adapter != null ? adapter.getCurrentFragment() : null;
            // The pane of the collection that was scrolled is skipped. With one pane,
            // secondAdapter is null.
            if (page != null && !page.getCurrentCollection().getId().equals(collectionId)) {
                page.scrollToTarget(position);
            }
        }
    }

    /**
     * The passage of the page shown: the book's introduction or one of its chapters.
     */
    public Passage getCurrentPassage() {
        BookCollection collection = getSession().getPrimaryCollection();
        int index = pager.getCurrentItem();
        // Undoes what getPosition does, step by step and in reverse.
        if (collection.isReversedOrder()) {
            index = pagerAdapter.getCount() - index - 1;
        }
        BookModel book = isSwipeBetweenBooks() ? collection.getBookAt(index) : getSession().getCurrentBook();
        if (isSwipeBetweenBooks()) {
            index -= collection.getBookOffset(book);
            // Between books, reading the passage also makes its book the session's current book.
            getSession().setCurrentBook(book);
        }
        if (book.hasTitlePage()) {
            if (index == 0) {
                return book.getTitlePage();
            }
            index--;
        }
        List<Passage> chapters = getSession().getChapters(book);
        // Null when the index is past the last chapter.
        return index < chapters.size() ? chapters.get(index) : null;
    }

    /**
     * True when the pager holds the pages of all the collection's books, one after another.
     */
    private boolean isSwipeBetweenBooks() {
        return getSession().getCatalog().isOptionSet("book-swipe-between-books");
    }

    /**
     * The chapter page shown.
     */
    public ChapterFragment getCurrentChapter() {
        return pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;
    }

    /**
     * The page shown is the session's current chapter.
     */
    void onPageChanged() {
        ReaderSession session = getSession();
        Passage passage = getCurrentPassage();
        getAppHost()
                .setCurrentChapter(session.getPrimaryCollection(), session.getCurrentBook(), passage);
        if (secondPager != null && passage != null) {
            showSecondPane(session.getCurrentBook(), passage);
        }
        // The audio belongs to the passage it was prepared for; showing any other stops it.
        if (audioController.isActive() && passage != playingPassage) {
            stopAudio(); // another chapter is shown
        }
        // The audio panel shows only while the chapter has audio.
        overlay.setVisible(getAudioSection(passage) != null);
        listener.onPageChanged();
    }

    void onPageScrollFinished() {
        overlay.setVisible(getAudioSection(getCurrentPassage()) != null);
        listener.onPageChanged();
    }

    /**
     * The audio panel: its tabs (the playback buttons, the place in the chapter, the place in the book,
     * the audio settings), each shown by its tab button.
     */
    private View createControlPanel() {
        LinearLayout buttons = new LinearLayout(requireContext());
        // setAudioState swaps this button's icon between play and pause.
        playPause = addButton(buttons, android.R.drawable.ic_media_play, new PlayPauseClickListener(this));
        addButton(buttons, android.R.drawable.ic_media_play, new PlayButtonClickListener(this));
        addButton(buttons, android.R.drawable.ic_media_pause, new ReaderPauseClickListener(this));
        addButton(buttons, android.R.drawable.ic_media_next, new ReaderSkipClickListener(this));
        addButton(buttons, android.R.drawable.ic_menu_close_clear_cancel, new ReaderStopClickListener(this));
        chapterSeek = new SeekBar(requireContext());
        chapterSeek.setOnSeekBarChangeListener(new ReaderSeekBarListener(this));
        SeekBar bookProgress = new SeekBar(requireContext());
        bookProgress.setOnSeekBarChangeListener(new ReaderProgressSeekBarListener(this));
        LinearLayout settings = new LinearLayout(requireContext());
        settingsAnchor = addButton(settings, android.R.drawable.ic_menu_preferences, new AudioSettingsClickListener(this));
        // The order of these sections must match tabListeners and the indexes given to selectTab.
        PassageTitleAdapter adapter = new PassageTitleAdapter(Arrays.asList(new PassageSection("Audio_Tab_Controls", buttons),
                new PassageSection("Audio_Tab_Chapter", chapterSeek), new PassageSection("Audio_Tab_Book", bookProgress),
                new PassageSection("Audio_Tab_Settings", settings)));
        sections = new ViewPager(requireContext());
        sections.setAdapter(adapter);
        LinearLayout tabs = new LinearLayout(requireContext());
        View.OnClickListener[] tabListeners = { new FirstTabClickListener(this), new SecondTabClickListener(this),
                new ThirdTabClickListener(this), new FourthTabClickListener(this) };
        for (int i = 0; i < tabListeners.length; i++) {
            Button tab = new Button(requireContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(tabListeners[i]);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout panel = new LinearLayout(requireContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(tabs);
        panel.addView(sections, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(56 * getResources().getDisplayMetrics().density)));
        return panel;
    }

    private ImageButton addButton(LinearLayout row, int icon, View.OnClickListener clickListener) {
        ImageButton button = new ImageButton(requireContext());
        button.setImageResource(icon);
        button.setOnClickListener(clickListener);
        row.addView(button);
        return button;
    }

    void selectTab(int index) {
        sections.setCurrentItem(index);
    }

    public AudioController getAudioController() {
        return audioController;
    }

    MediaPlayer getMediaPlayer() {
        return audioController.getPlayer();
    }

    BookModel getBook() {
        return getSession().getCurrentBook();
    }

    /**
     * The audio of the passage, when it has an audio file.
     */
    private Section getAudioSection(Passage passage) {
        Section section = getBook().getSectionFor(passage);
        return section != null && section.hasAudio() ? section : null;
    }

    /**
     * A player of the current passage's audio file, with its timings read; null when it has none.
     */
    private MediaPlayer preparePlayer() {
        Passage passage = getCurrentPassage();
        Section section = getAudioSection(passage);
        if (section == null) {
            return null;
        }
        AudioFileManager manager = ((ScriptureApplication) requireActivity().getApplication()).getAudioManager();
        // The timings are loaded before playback, because updateProgress and skip read the phrases
        // from them.
        manager.loadTimings(getBook(), passage);
        LoggingMediaPlayer player = new LoggingMediaPlayer();
        try {
            manager.openAudio(player, getBook(), section);
        } catch (IOException | RuntimeException e) {
            Log.e("ReaderFragment", "The chapter's audio cannot be played", e);
            player.release();
            return null;
        }
        player.setOnCompletionListener(new PlaybackCompletionListener(this));
        audioController.setPlayer(player);
        // Recorded so onPageChanged can tell when another passage is shown.
        playingPassage = passage;
        // The seek bar counts milliseconds, the same as the player's positions.
        chapterSeek.setMax(player.getDuration());
        return player;
    }

    /**
     * Plays the current passage's audio from where it was paused, else from its start, at the chosen speed.
     */
    void startPlayback(boolean fromUser) {
        MediaPlayer player = audioController.getPlayer();
        // A paused player goes on from where it is. Only without a player is a new one prepared
        // from the start.
        if (player == null && (player = preparePlayer()) == null) {
            return;
        }
        player.start();
        player.setPlaybackParams(new PlaybackParams().setSpeed(getSession().getCatalog().getSettings().getFloat("audio-speed")));
        setAudioState(AudioState.PLAYING);
        // Starts the progress loop, which ends by itself once the audio is no longer playing.
        handler.post(progressTask);
    }

    void pausePlayback() {
        // Expects a player to exist; ControlPanel.pause checks audioController.isActive first.
        audioController.getPlayer().pause();
        setAudioState(AudioState.PAUSED);
        handler.post(new PauseImageTransitionRunnable(this));
    }

    /**
     * Plays the passage's audio once the time has passed.
     */
    void startAfterDelay(int delay) {
        if (preparePlayer() != null) {
            // The player is prepared now and started by the timer task after the delay, in
            // milliseconds. The state reads PLAYING from the start.
            new Timer().schedule(new ReaderPlaybackTimerTask(this), delay);
            setAudioState(AudioState.PLAYING);
            handler.post(progressTask);
        }
    }

    /**
     * While the audio plays: the place in the chapter, and the phrase it reads highlighted.
     */
    private void updateProgress() {
        MediaPlayer player = getMediaPlayer();
        if (player != null && getAudioState() == AudioState.PLAYING) {
            int position = player.getCurrentPosition();
            if (!seeking) {
                chapterSeek.setProgress(position);
            }
            // The label of the phrase at this position, or null between phrases.
            String label = getAudioSection(getCurrentPassage()).getVerse().findLabelAt(position);
            if (label != null) {
                showPhrase(label);
            }
            // Polls about four times a second.
            handler.postDelayed(progressTask, 250);
        }
    }

    private void showPhrase(String label) {
        ChapterFragment page = getCurrentChapter();
        // Highlights only when the phrase has changed. It first clears the old one with a
        // transparent colour.
        if (!label.equals(phrase) && page != null && getSession().getCatalog().isEnabled("audio-highlight-phrase")) {
            if (phrase != null) {
                page.highlightVerse("v" + phrase, "transparent", 0, true);
            }
            page.highlightVerse("v" + label, getSession().getCatalog().getStyleValue("highlighting", "background-color"), 0, true);
        }
        // Recorded even when highlighting is off.
        phrase = label;
    }

    /**
     * Goes on to the next phrase of the passage's timings.
     */
    private void skip() {
        MediaPlayer player = getMediaPlayer();
        if (player != null) {
            Verse timings = getAudioSection(getCurrentPassage()).getVerse();
            String next = timings.findLabelAfter(player.getCurrentPosition());
            if (next != null) {
                // Jumps to the start of the next phrase, in milliseconds.
                player.seekTo(timings.parseVerse(next).getStart().getValue());
                showPhrase(next);
            }
        }
    }

    void seekTo(int position) {
        if (getMediaPlayer() != null) {
            getMediaPlayer().seekTo(position);
        }
    }

    void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    void stopAudio() {
        MediaPlayer player = getMediaPlayer();
        if (player != null) {
            player.stop();
            player.release();
            audioController.setPlayer(null);
        }
        // Stops the progress loop, whether or not a player existed.
        handler.removeCallbacks(progressTask);
        if (phrase != null && getCurrentChapter() != null) {
            getCurrentChapter().highlightVerse("v" + phrase, "transparent", 0, true);
        }
        phrase = null;
        setAudioState(AudioState.OFF);
    }

    void stopReading() {
        stopAudio();
        chapterSeek.setProgress(0);
    }

    private AudioState getAudioState() {
        return getAppHost().getAudioState();
    }

    /**
     * The state of the audio, which the play/pause button shows.
     */
    void setAudioState(AudioState state) {
        getAppHost().setAudioState(state);
        playPause.setImageResource(state == AudioState.PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    boolean shouldAutoAdvance() {
        return getSession().shouldGoToNextChapter(getBook());
    }

    /**
     * At the end of a chapter's audio: the next chapter, in the next book after the last, whose audio
     * starts after a moment.
     */
    void advanceToNext() {
        // The audio is off while the next chapter is found and shown.
        setAudioState(AudioState.OFF);
        ChapterLink next = getSession().getNextChapter(getSession().getPrimaryCollection(), getBook(), getCurrentPassage());
        if (next != null) {
            // Within the same book the pager only moves. Another book rebuilds the pages through
            // showBook.
            if (next.getBook() == getBook()) {
                goToPassage(next.getPassage());
            } else {
                showBook(next.getBook(), next.getPassage());
            }
            // Posted, so the new page is in place before its delayed start.
            pager.post(new DelayedReaderStartRunnable(this));
        }
    }

    void goToPassage(Passage passage) {
        pager.setCurrentItem(getPosition(pagerAdapter, getSession().getPrimaryCollection(), getBook(), passage), false);
    }

    @Override
    public void onDestroyView() {
        // Stops the audio and releases the player together with the view.
        stopAudio();
        super.onDestroyView();
    }

    /**
     * The audio panel's actions.
     */
    class ControlPanel {
        void play() {
            startPlayback(true);
        }

        void pause() {
            if (audioController.isActive()) {
                pausePlayback();
            }
        }

        void skip() {
            ReaderFragment.this.skip();
        }

        /**
         * The audio settings: the speed, which a tap lets the reader choose.
         */
        void onShowAudioSettingsMenu(View anchor) {
            ListPopupWindow menu = new ListPopupWindow(requireContext());
            menu.setAnchorView(anchor);
            menu.setAdapter(new AudioSpeedAdapter(requireActivity(), getSession()));
            // Any item of the menu opens the speed choice.
            menu.setOnItemClickListener((parent, view, position, id) -> {
                menu.dismiss();
                new AlertDialog.Builder(requireContext()).setItems(SPEEDS, (dialog, which) -> {
                    getSession().getCatalog().getUserSettings().put("audio-speed", SPEEDS[which]);
                    getAppHost().saveSettings();
                    // Applied at once only while playing. Otherwise the next startPlayback reads
                    // the stored speed.
                    if (getAudioState() == AudioState.PLAYING) {
                        getMediaPlayer().setPlaybackParams(new PlaybackParams().setSpeed(Float.parseFloat(SPEEDS[which])));
                    }
                }).show();
            });
            menu.show();
        }
    }

    /**
     * The controls shown over the pages.
     */
    static class Overlay {
        private View view;

        void setView(View view) {
            this.view = view;
        }

        void setVisible(boolean visible) {
            // Nothing happens before setView has been called.
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Told when another page is shown.
     */
    public interface Listener {
        void onPageChanged();
    }
}
