package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.scripture.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;

import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.adapter.ScripturePagerAdapter;

/**
 * The reading screen: the pages of the current book in a pager, one chapter page each, from the
 * book's introduction on.
 */
public class ReaderFragment extends Fragment {
    ScripturePagerAdapter pagerAdapter;
    final Overlay overlay = new Overlay();
    private ViewPager pager;
    private Listener listener;

    private ReaderSession getSession() {
        return ((ScriptureApplication) requireActivity().getApplication()).getAppHost().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = (Listener) requireActivity();
        FrameLayout layout = new FrameLayout(requireContext());
        pager = new ViewPager(requireContext());
        pager.setId(R.id.pager);
        layout.addView(pager);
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
        ((ScriptureApplication) requireActivity().getApplication()).getAppHost().prepareBook(collection, book);
        session.setCurrentBook(book);
        Passage opened = passage != null ? passage : book.getFirstPage();
        ((ScriptureApplication) requireActivity().getApplication()).getAppHost().setCurrentChapter(collection, book, opened);
        pagerAdapter = new ScripturePagerAdapter(requireContext(), getChildFragmentManager(), session, collection,
                session.getChapterCount(book), 0);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(getPosition(collection, book, opened), false);
        pager.post(this::onPageChanged);
    }

    /**
     * The pager position of the passage.
     */
    private int getPosition(BookCollection collection, BookModel book, Passage passage) {
        int index = passage == book.getTitlePage() && book.hasTitlePage() ? 0
                : getSession().getChapters(book).indexOf(passage) + (book.hasTitlePage() ? 1 : 0);
        if (isSwipeBetweenBooks()) {
            pagerAdapter.getCount(); // counts the collection's pages, which the book offsets need
            index += collection.getBookOffset(book);
        }
        return collection.isReversedOrder() ? pagerAdapter.getCount() - index - 1 : index;
    }

    /**
     * The passage of the page shown: the book's introduction or one of its chapters.
     */
    public Passage getCurrentPassage() {
        BookCollection collection = getSession().getPrimaryCollection();
        int index = pager.getCurrentItem();
        if (collection.isReversedOrder()) {
            index = pagerAdapter.getCount() - index - 1;
        }
        BookModel book = isSwipeBetweenBooks() ? collection.getBookAt(index) : getSession().getCurrentBook();
        if (isSwipeBetweenBooks()) {
            index -= collection.getBookOffset(book);
            getSession().setCurrentBook(book);
        }
        if (book.hasTitlePage()) {
            if (index == 0) {
                return book.getTitlePage();
            }
            index--;
        }
        List<Passage> chapters = getSession().getChapters(book);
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
        ((ScriptureApplication) requireActivity().getApplication()).getAppHost()
                .setCurrentChapter(session.getPrimaryCollection(), session.getCurrentBook(), passage);
        listener.onPageChanged();
    }

    void onPageScrollFinished() {
        listener.onPageChanged();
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
