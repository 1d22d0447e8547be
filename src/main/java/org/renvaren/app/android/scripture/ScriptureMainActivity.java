package org.renvaren.app.android.scripture;

import org.renvaren.app.android.scripture.notifications.NotificationsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.book.annotation.Annotation;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.PassageMarkup;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.fragment.SettingsFragment;
import app.resources.BaseActivity;
import app.resources.ExpiryHandler;
import app.video.model.VideoItem;
import lib.app.core.model.scripture.reading.ElementSelection;
import lib.app.core.model.scripture.reading.ScrollPosition;

import org.renvaren.app.android.common.components.OnFontSizeChangedListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.components.OnTextChangedListener;
import org.renvaren.app.android.scripture.audio.AudioEventListener;
import org.renvaren.app.android.scripture.chapter.ChapterFragment;
import org.renvaren.app.android.scripture.chapter.PopupFragment;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;

/**
 * The home screen: the app's drawer and toolbar, the access check, then the reading screen with the
 * current book and chapter in the toolbar.
 */
public class ScriptureMainActivity extends BaseActivity implements ExpiryHandler, ReaderFragment.Listener,
        OnScreenTapListener, ChapterFragment.OnScrollPositionChangedListener, ChapterFragment.OnPageLoadedListener,
        OnFontSizeChangedListener, OnTextChangedListener, PopupFragment.OnPopupLinkListener,
        ChapterFragment.OnVerseSelectedListener, AudioEventListener, ChapterFragment.OnLayoutListener,
        ChapterFragment.OnSelectedTextListener {
    private View contentView;

    private AppHost getAppHost() {
        return ((ScriptureApplication) getApplication()).getAppHost();
    }

    private ReaderSession getSession() {
        return getAppHost().getSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppConfig(getSession());
        ensureContentView();
        setSupportActionBar((Toolbar) createContentView().findViewById(R.id.toolbar));
        setupDrawer(R.id.drawer_layout, R.id.nav_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDrawerToggle().syncState();
        applyLayoutDirection();
        applyDrawerColors();
        applyStatusBarColor();
        applyKeepScreenOn();
        populateMenu(getNavigationView().getMenu(), R.id.menu_main);
        getNavigationView().setNavigationItemSelectedListener(this::onDrawerItemSelected);
        showSyncIfNeeded();
        checkStartDate();
        checkPermissions(granted -> {
            if (granted) {
                showReader();
            }
        });
    }

    /**
     * Shows the reading screen at the current book, else at the first book of the app.
     */
    private void showReader() {
        if (getReader() != null) {
            return;
        }
        ReaderSession session = getSession();
        String notified = getIntent().getStringExtra("notification-reference");
        if (notified != null) {
            // a verse of the day tapped: its chapter, at its verse
            Reference reference = new Reference(notified);
            BookCollection collection = session.findCollectionById(reference.getTranslation());
            BookModel book = collection.findBook(reference.getBookName());
            getAppHost().prepareBook(collection, book);
            session.setCurrentBook(book);
            session.setForcedChapter(book.findPage(reference.getStartChapter()));
            session.setScrollToPosition(reference.formatStartVerse());
        }
        if (session.getCurrentBook() == null) {
            session.setCurrentBook(session.getPrimaryBook());
        }
        new NotificationsManager(this, session).render();
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), new ReaderFragment(), "Fragment-Reader").commitNow();
    }

    /**
     * The sign-up or the calculator gate was passed: the reading screen comes in.
     */
    @Override
    protected void onFragmentsCleared() {
        dismissLoadingDialog();
        showReader();
    }

    /**
     * Shows the pages in the colour theme of the app definition with that name.
     */
    public void applyColorTheme(String themeName) {
        getSession().getCatalog().setThemeName(themeName);
        ChapterFragment page = getReader() != null ? getReader().getCurrentChapter() : null;
        if (page != null) {
            page.updateColors();
        }
    }

    private ReaderFragment getReader() {
        return (ReaderFragment) getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        closeDrawer();
        if (item.getItemId() == R.id.menu_settings) {
            showFragment(new SettingsFragment(), "Fragment-Settings");
        } else if (item.getItemId() == R.id.menu_share) {
            showShareFragment();
        } else if (item.getItemId() >= 1000) {
            handleMenuLink(getSession().getCatalog().E().get(item.getItemId() - 1000));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getDrawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @Override
    public View createContentView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        }
        return contentView;
    }

    @Override
    protected int getContainerId() {
        return R.id.container;
    }

    @Override
    protected ExpiryHandler getExpiryHandler() {
        return this;
    }

    /**
     * The trial period is over.
     */
    @Override
    public void g() {
        Log.i("Trial", "The trial period is over");
    }

    /**
     * Shows the current book's name and chapter in the toolbar.
     */
    @Override
    public void onPageChanged() {
        BookModel book = getSession().getCurrentBook();
        Passage chapter = getSession().getEffectiveChapter();
        if (book != null) {
            String label = chapter != null && !chapter.isExpanded() ? " " + chapter.getChapterString() : "";
            getSupportActionBar().setTitle(book.getLanguage() + label);
        }
    }

    @Override
    public void onPageLoaded() {
        onPageChanged();
    }

    @Override
    public void handleSingleTap() {
    }

    @Override
    public void handleDoubleTap() {
    }

    @Override
    public void onScrollPositionChanged(ScrollPosition position, String collectionId) {
    }

    @Override
    public void onFontSizeChanged() {
        getAppHost().saveSettings();
    }

    @Override
    public void onTextChanged() {
    }

    private void showPopup(String text) {
        PopupFragment.newInstance(text).show(getSupportFragmentManager(), "Fragment-Popup");
    }

    @Override
    public void onFootnoteLink(BookCollection collection, int index, PassageMarkup markup) {
        showPopup(markup.getBookmark(index).getValue());
    }

    @Override
    public void onEndnoteLink(BookCollection collection, int index, PassageMarkup markup) {
        showPopup(markup.getBookmark(index).getValue());
    }

    @Override
    public void onGlossaryLink(BookCollection collection, int bookIndex) {
    }

    @Override
    public void onIllustrationLink(int index, PassageMarkup markup) {
    }

    @Override
    public void onNoteLink(Annotation annotation) {
        showPopup(annotation.getNoteText());
    }

    @Override
    public void onCrossReferenceLink(BookCollection collection, int index, PassageMarkup markup) {
        showPopup(markup.getHighlight(index).getValue());
    }

    @Override
    public void onReferenceLink(BookCollection collection, Reference reference, int verse) {
    }

    @Override
    public void showPopup(VideoItem video) {
    }

    @Override
    public void onVerseSelected(String verse) {
    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAudioCleared() {
    }

    @Override
    public void onBookChanged(BookModel book) {
    }

    @Override
    public void onShowAudioSettingsMenu(View view) {
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onLayoutRequested() {
    }

    @Override
    public void onLayoutReset() {
    }

    @Override
    public void onPageSelectionChanged(BookCollection collection, BookModel book, Passage passage, ElementSelection selection) {
    }

    @Override
    public void onVerseSelectionChanged(BookCollection collection, BookModel book, String verse, String text) {
    }

    @Override
    public void onNoteCreated(Reference reference, String text, String referenceText) {
    }

    @Override
    public boolean canHighlightSelection(BookCollection collection, boolean bookmarkInSelection) {
        return true;
    }

    @Override
    public void onFontSizeChanged(int size) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onSelectionCountChanged(int paneIndex) {
    }

    @Override
    public void onSelectionReset() {
    }
}
