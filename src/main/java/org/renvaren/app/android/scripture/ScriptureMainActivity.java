package org.renvaren.app.android.scripture;

import org.renvaren.app.android.scripture.notifications.NotificationsManager;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.book.render.BookPageRenderer;
import app.ui.util.UiUtils;
import java.util.List;
import android.view.Menu;
import java.util.ArrayList;
import app.book.annotation.AnnotationComparator;
import app.book.annotation.SortMode;
import lib.app.core.model.scripture.reading.SelectedElement;
import app.text.DateUtils;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Color;
import org.renvaren.app.android.scripture.adapter.BookListAdapter;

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
import org.renvaren.app.android.scripture.chapter.PictureFragment;
import org.renvaren.app.android.scripture.chapter.PopupFragment;
import org.renvaren.app.android.scripture.chapter.ReaderFragment;
import org.renvaren.app.android.scripture.chapter.VideoFragment;
import org.renvaren.app.android.scripture.dialog.LayoutDialogFragment;

/**
 * The home screen: the app's drawer and toolbar, the access check, then the reading screen with the
 * current book and chapter in the toolbar.
 */
public class ScriptureMainActivity extends BaseActivity implements ExpiryHandler, ReaderFragment.Listener,
        OnScreenTapListener, ChapterFragment.OnScrollPositionChangedListener, ChapterFragment.OnPageLoadedListener,
        OnFontSizeChangedListener, OnTextChangedListener, PopupFragment.OnPopupLinkListener,
        ChapterFragment.OnVerseSelectedListener, AudioEventListener, ChapterFragment.OnLayoutListener,
        ChapterFragment.OnSelectedTextListener, VideoFragment.PlaybackListener {
    /**
     * Selection action ids are this plus their index, apart from the add-user item 1 and the
     * drawer's share items from 1000.
     */
    private static final int SELECTION_ACTIONS = 2000;
    private View contentView;
    private WebView titleRow;
    private BookListAdapter bookList;

    private AppHost getAppHost() {
        return ((ScriptureApplication) getApplication()).getAppHost();
    }

    private ReaderSession getSession() {
        return getAppHost().getSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be read before this screen starts; it goes to the base before any view
        // is made.
        setAppConfig(getSession());
        ensureContentView();
        // createContentView inflates only once, so each call gives the same view and this finds
        // the toolbar shown.
        Toolbar toolbar = createContentView().findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleRow = UiUtils.createPage(this, "", this::onTitleLink);
        // The title row, a web page, fills the toolbar; its links go to onTitleLink.
        toolbar.addView(titleRow, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        setupDrawer(R.id.drawer_layout, R.id.nav_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDrawerToggle().syncState();
        applyLayoutDirection();
        applyDrawerColors();
        applyStatusBarColor();
        applyKeepScreenOn();
        populateMenu(getNavigationView().getMenu(), R.id.menu_main);
        getNavigationView().setNavigationItemSelectedListener(this::onDrawerItemSelected);
        setupBookList();
        // Contents and search are in the drawer only when the app definition turns them on.
        getNavigationView().getMenu().findItem(R.id.menu_contents).setVisible(getSession().isContentsEnabled());
        getNavigationView().getMenu().findItem(R.id.menu_search).setVisible(getSession().getCatalog().isOptionSet("search"));
        showSyncIfNeeded();
        checkStartDate();
        // The reading screen comes in only on a grant; otherwise onFragmentsCleared brings it once
        // the gates are passed.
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
        // Reached both after the access check and after the gates are cleared; a reader already
        // there is kept.
        if (getReader() != null) {
            return;
        }
        ReaderSession session = getSession();
        // Opened from a verse of the day: the reader is not there yet, so openReference only sets
        // the book and chapter it opens at.
        String notified = getIntent().getStringExtra("notification-reference");
        if (notified != null) {
            // a verse of the day tapped: its chapter, at its verse
            openReference(new Reference(notified));
        }
        // No book from a notification or earlier: the primary book.
        if (session.getCurrentBook() == null) {
            session.setCurrentBook(session.getPrimaryBook());
        }
        new NotificationsManager(this, session).render();
        // commitNow puts the reader in at once, so getReader finds it right after.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), new ReaderFragment(), "Fragment-Reader").commitNow();
    }

    /**
     * The sign-up or the calculator gate was passed: the reading screen comes in.
     */
    @Override
    protected void onFragmentsCleared() {
        // The dialog goes before the reader is shown.
        dismissLoadingDialog();
        showReader();
    }

    /**
     * Shows the pages in the colour theme of the app definition with that name.
     */
    public void applyColorTheme(String themeName) {
        getSession().getCatalog().setThemeName(themeName);
        // Without a reader there is no page to recolor; the theme name is still kept for the pages
        // made later.
        ChapterFragment page = getReader() != null ? getReader().getCurrentChapter() : null;
        if (page != null) {
            page.updateColors();
        }
    }

    /**
     * The title row's links: B chooses the book, C the chapter.
     */
    private void onTitleLink(String link) {
        BookCollection collection = getSession().getPrimaryCollection();
        BookModel book = getSession().getCurrentBook();
        if (link.equals("B")) {
            // The book page is laid out for the screen's width in pixels.
            String html = new BookPageRenderer(getSession()).render(collection, getResources().getDisplayMetrics().widthPixels);
            // A book link carries the book's index after a two-character prefix.
            showPageDialog(html, choice -> getReader().showBook(collection.getBooks().get(Integer.parseInt(choice.substring(2))), null));
        } else if (link.equals("C")) {
            List<Passage> chapters = getSession().getChapters(book);
            String[] labels = new String[chapters.size()];
            // Labels follow the order of chapters, so the index of the one tapped picks its
            // chapter.
            for (int i = 0; i < labels.length; i++) {
                labels[i] = chapters.get(i).getChapterString();
            }
            new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> {
                // With the verse selector on, choosing a chapter asks for a verse before opening.
                if (getSession().getCatalog().getSettings().getBoolean("show-verse-selector")) {
                    showVerses(collection, book, chapters.get(which));
                } else {
                    getReader().showBook(book, chapters.get(which));
                }
            }).show();
        }
    }

    /**
     * The verse selector: the chapter's verses, one of which opens the chapter at that verse.
     */
    private void showVerses(BookCollection collection, BookModel book, Passage chapter) {
        String[] verses = chapter.getVerseLabels().toArray(new String[0]);
        // The verse label itself is the reference's verse.
        new AlertDialog.Builder(this).setItems(verses, (dialog, which) -> openReference(new Reference(collection.getId(),
                book.getSourceId(), chapter.getChapterNumber(), verses[which]))).show();
    }

    /**
     * A dialog with the page; following one of its links closes it.
     */
    private void showPageDialog(String html, UiUtils.LinkListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(UiUtils.createPage(this, html, link -> {
            // The dialog closes before the link is followed.
            dialog.dismiss();
            listener.onLink(link);
        }));
        dialog.show();
    }

    /**
     * Shows the passage in the reading screen, at its verse (a screen over it, such as contents or search,
     * closes); before the reading screen is there, it is the passage the screen opens at.
     */
    void openReference(Reference reference) {
        // Pops only the topmost screen, if any, such as contents or search; done at once, so the
        // reader is on top before it is used.
        getSupportFragmentManager().popBackStackImmediate();
        // A reference without a translation is in the primary collection.
        BookCollection collection = reference.hasTranslation() ? getSession().findCollectionById(reference.getTranslation())
                : getSession().getPrimaryCollection();
        BookModel book = collection.findBook(reference.getBookName());
        getAppHost().prepareBook(collection, book);
        // The verse to scroll to is set before either branch below shows the chapter or makes it
        // current.
        getSession().setScrollToPosition(reference.formatStartVerse());
        Passage passage = book.findPage(reference.getStartChapter());
        if (getReader() != null) {
            getReader().showBook(book, passage);
        } else {
            getSession().setCurrentBook(book);
            getSession().setForcedChapter(passage);
        }
    }

    /**
     * The app's books by name in the drawer at the end side; the current book is checked, a tapped one opens.
     */
    private void setupBookList() {
        RecyclerView view = findViewById(R.id.book_list);
        view.setLayoutManager(new LinearLayoutManager(this));
        bookList = new BookListAdapter(view, this, getSession());
        // Colors come from the definition's drawer styles, black when a value cannot be read.
        bookList.setTextColor(UiUtils.parseColorSafe(getSession().getCatalog().getStyleValue("ui.drawer.item.text", "color"), Color.BLACK));
        bookList.setHighlightColor(UiUtils.parseColorSafe(getSession().getCatalog().getStyleValue("ui.drawer.item.icon", "color"), Color.BLACK));
        bookList.setListener((row, code) -> {
            BookModel book = getSession().getPrimaryCollection().findBook(code);
            // A code not in the primary collection is ignored and the drawer stays open.
            if (book != null) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.END);
                getReader().showBook(book, null);
            }
        });
        view.setAdapter(bookList);
    }

    private ReaderFragment getReader() {
        // The tag must match the one the reader is put in with.
        return (ReaderFragment) getSupportFragmentManager().findFragmentByTag("Fragment-Reader");
    }

    /**
     * Every item is taken as handled, also an id none of the branches knows.
     */
    private boolean onDrawerItemSelected(MenuItem item) {
        closeDrawer();
        if (item.getItemId() == R.id.menu_settings) {
            showFragment(new SettingsFragment(), "Fragment-Settings");
        } else if (item.getItemId() == R.id.menu_share) {
            showShareFragment();
        } else if (item.getItemId() == R.id.menu_contents) {
            showFragment(new ContentsFragment(), "Fragment-Contents");
        } else if (item.getItemId() == R.id.menu_search) {
            showFragment(new SearchFragment(), "Fragment-Search");
        } else if (item.getItemId() == R.id.menu_annotations) {
            showAnnotations();
        } else if (item.getItemId() >= 1000) {
            handleMenuLink(getSession().getCatalog().getShareItems().get(item.getItemId() - 1000));
        }
        return true;
    }

    /**
     * While verses are selected: bookmark, highlight, clear the highlights, add a note, share, copy, put
     * them on a picture. On an admin's device (listed where codes are required): add a user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isAccessCodeRequired()) {
            // Item id 1 goes to onMenuAction in onOptionsItemSelected.
            menu.add(Menu.NONE, 1, 0, getLocalizedString("Access_Add_User_Title"));
        }
        ChapterFragment page = getReader() != null ? getReader().getCurrentChapter() : null;
        if (page != null && page.hasSelectedElements()) {
            String[] actions = { "Annotation_Bookmark", "Annotation_Highlight", "Annotation_Clear_Highlights",
                    "Annotation_Note", "Menu_Share", "Menu_Copy", "Menu_Picture" };
            for (int i = 0; i < actions.length; i++) {
                // Ids 2000 to 2006 in this order; onOptionsItemSelected maps them back by the same
                // index, so both lists must agree.
                menu.add(Menu.NONE, SELECTION_ACTIONS + i, i, getLocalizedString(actions[i]));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection actions were only added while a page was shown, which cases 0 to 6 rely
        // on.
        ChapterFragment page = getReader() != null ? getReader().getCurrentChapter() : null;
        if (item.getItemId() == 1) {
            onMenuAction(1);
            return true;
        }
        // Ids outside 2000 to 2006 fall to default: the drawer toggle first, then the base.
        switch (item.getItemId() - SELECTION_ACTIONS) {
            case 0:
                page.toggleBookmark();
                break;
            case 1:
                page.highlightVerses(1);
                break;
            case 2:
                page.clearHighlights();
                break;
            case 3:
                page.addNoteForSelection();
                break;
            case 4:
                page.shareText();
                break;
            case 5:
                page.copySelectedText();
                break;
            case 6:
                String text = getAppHost().getContentBuilder().getShareText(page.getCurrentCollection(),
                        getSession().getCurrentBook(), getSession().getEffectiveChapter(), page.getSelectedElements());
                showFragment(PictureFragment.newInstance(text), "Fragment-Picture");
                break;
            default:
                return getDrawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }
        // The action may have changed the selection, so the menu is built again.
        invalidateOptionsMenu();
        return true;
    }

    /**
     * The bookmarks, notes and highlights of every book of every collection by their place; one opens its
     * passage.
     */
    private void showAnnotations() {
        List<Annotation> annotations = new ArrayList<>();
        for (BookCollection collection : getSession().getCollections()) {
            for (BookModel book : collection.getBooks()) {
                // Unread books are read here so that their annotations are listed too.
                getAppHost().prepareBook(collection, book);
                for (Passage page : getSession().getChapters(book)) {
                    for (Annotation annotation : page.getAnnotations()) {
                        // A place is set only once, from the chapter and element id as
                        // AnnotationSaver does: element v16+2 in chapter 3 gives verse 16.
                        if (!annotation.hasLocation()) {
                            annotation.setLocation(new Reference(collection.getId(), book.getSourceId(), page.getChapterNumber(),
                                    annotation.getElementId().replaceAll("^v|\\+.*$", "")));
                        }
                        annotations.add(annotation);
                    }
                }
            }
        }
        // Sorted by reference; the labels below take the same order.
        annotations.sort(new AnnotationComparator(getSession(), SortMode.REFERENCE));
        String[] labels = new String[annotations.size()];
        for (int i = 0; i < labels.length; i++) {
            Annotation annotation = annotations.get(i);
            String note = annotation.getNoteText() != null ? " " + annotation.getNoteText() : "";
            String type = annotation.getType().getLabel();
            // The type label gets a capital first letter to form the string key: highlight gives
            // Annotation_Highlight.
            labels[i] = getLocalizedString("Annotation_" + Character.toUpperCase(type.charAt(0)) + type.substring(1)) + ": "
                    + getSession().formatReference(getSession().findCollectionById(annotation.getReference().getTranslation()),
                    annotation.getReference()) + note;
        }
        // The label's index picks the annotation, since both follow the sorted list.
        new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> openReference(annotations.get(which).getReference())).show();
    }

    @Override
    protected SharedPreferences getPreferences() {
        // The activity's own store, apart from AppHost's "user-settings".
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
            // An expanded chapter shows no number in the title.
            String label = chapter != null && !chapter.isExpanded() ? " " + chapter.getChapterString() : "";
            getSupportActionBar().setTitle(book.getLanguage() + label);
            String row = new BookPageRenderer(getSession()).renderBookRow(getSession().getPrimaryCollection(), book,
                    chapter != null ? chapter.getChapterString() : "");
            // The assets are the base URL, so the row's relative links and pictures resolve there.
            titleRow.loadDataWithBaseURL("file:///android_asset/", row, "text/html", "utf-8", null);
            bookList.scrollToBook(book.getSourceId());
            bookList.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageLoaded() {
        onPageChanged();
    }

    @Override
    public void handleSingleTap() {
        // A tap on the shown page hides the bars for full screen; the next one brings them back.
        if (isContentVisible()) {
            hideActionBar();
            enableImmersiveMode();
        } else {
            showActionBar();
            exitImmersiveMode();
        }
    }

    @Override
    public void handleDoubleTap() {
    }

    @Override
    public void onScrollPositionChanged(ScrollPosition position, String collectionId) {
        if (getReader() != null) {
            getReader().scrollPanes(position, collectionId);
        }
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
        String path = getSession().getIllustrationPath(markup.getTag(index), getSession().getPrimaryCollection(),
                getSession().getCurrentBook());
        startActivity(new Intent(this, getImageViewerClass()).putExtra("image-path", path));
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
        openReference(reference);
    }

    /**
     * A downloaded video, or an online one, in its own window.
     */
    @Override
    public void showPopup(VideoItem video) {
        // A downloaded video plays from its file; otherwise the online one through its embed
        // address.
        String url = video.isDownloaded() ? "file://" + video.getLocalPath() : VideoItem.toEmbedUrl(video.getUrl(), true, null);
        VideoFragment.newInstance(url).show(getSupportFragmentManager(), "Fragment-Video");
    }

    @Override
    public void onPlaybackEnded() {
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
        LayoutDialogFragment.newInstance(getSession()).show(getSupportFragmentManager(), "Fragment-Layout");
    }

    /**
     * The layout was changed: the reading screen shows its collections, at the same book and chapter.
     */
    @Override
    public void onLayoutReset() {
        // Taken before the refresh, so the same chapter number can be found in the new primary
        // collection.
        Passage chapter = getSession().getEffectiveChapter();
        getSession().refreshCatalog();
        BookCollection collection = getSession().getPrimaryCollection();
        // The book is looked up by source id, since the shown book object may belong to another
        // collection.
        BookModel book = collection.findBook(getSession().getCurrentBook().getSourceId());
        if (book == null) {
            book = collection.getPrimaryBook(); // the collection does not have the book shown
        }
        getAppHost().prepareBook(collection, book);
        getSession().setCurrentBook(book);
        // The same chapter number in the new book, or none when no chapter was shown.
        getSession().setForcedChapter(chapter != null ? book.findPage(chapter.getChapterNumber()) : null);
        // A new reader replaces the old one so the new layout is built.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), new ReaderFragment(), "Fragment-Reader").commitNow();
    }

    @Override
    public void onPageSelectionChanged(BookCollection collection, BookModel book, Passage passage, ElementSelection selection) {
    }

    @Override
    public void onVerseSelectionChanged(BookCollection collection, BookModel book, String verse, String text) {
    }

    @Override
    public void onNoteCreated(Reference reference, String text, String referenceText) {
        EditText note = new EditText(this);
        new AlertDialog.Builder(this).setTitle(referenceText).setMessage(text).setView(note)
                .setPositiveButton(getLocalizedString("Button_OK"), (dialog, which) -> {
                    BookModel book = getSession().getCurrentBook();
                    Passage page = book.findPage(reference.getStartChapter());
                    // The note goes on the start verse, as the element v plus its number.
                    page.getAnnotations().addNote(reference, new SelectedElement("v" + reference.formatStartVerse()),
                            note.getText().toString(), DateUtils.nowRounded());
                    // The whole book's annotations are written again, the new note with them.
                    new AnnotationSaver((ScriptureApplication) getApplication(), getSession())
                            .save(getSession().getPrimaryCollection(), book, page);
                }).show();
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
        // Rebuilt so the selection actions come or go with the selection.
        invalidateOptionsMenu();
    }

    @Override
    public void onSelectionReset() {
        invalidateOptionsMenu();
    }
}
