/*
 * Feeds ChapterFragment pages to a ViewPager in one of two modes, chosen by the
 * "book-swipe-between-books" option. With the option on, pages span every book of the collection,
 * counted lazily when the count is still zero, and each position maps to a book and chapter,
 * mirrored for right-to-left collections. With it off, pages are the given page count of the
 * current book, plus one if that book has a title page. Created fragments are tracked until
 * destroyed so their video can be released. The primary fragment resumes video, and text is hidden
 * while swipe is enabled.
 */
package org.renvaren.app.android.scripture.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.ReaderSession;

import org.renvaren.app.android.scripture.AppHost;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.chapter.ChapterFragment;

public class ScripturePagerAdapter extends FragmentStatePagerAdapter {
    private ChapterFragment currentFragment = null;
    private Context context;
    private ReaderSession project;
    private BookCollection collection;
    private int pageCount;
    private int mode;
    private boolean swipeEnabled = false;
    private List<ChapterFragment> mFragments;

    public ScripturePagerAdapter(Context context, FragmentManager fm, ReaderSession project, BookCollection collection, int pageCount, int mode) {
        super(fm);
        // The application context is kept because getHost casts it to ScriptureApplication.
        this.context = context.getApplicationContext();
        this.project = project;
        this.collection = collection;
        this.pageCount = pageCount;
        this.mode = mode;
        this.mFragments = new ArrayList<>();
    }

    /**
     * Each book adds 1 for a title page (stored through setLastPage) and its visible page count
     * (stored through setSelectedCount) to the collection total. A book with a title page and 5
     * visible pages adds 6. Calling this on a collection that already has a count would add the
     * pages twice.
     */
    private void prepareCollection(BookCollection collection) {
        for (BookModel book: collection.getBooks()) {
            getHost().prepareBook(collection, book);

            // Offset counts by one for title page...
            if (book.hasTitlePage()) {
                book.setLastPage(1);
            }
            else {
                book.setLastPage(0);
            }
            collection.addPageCount(book.getLastPage());

            // ...plus number of pages in book
            book.setSelectedCount(book.getVisiblePageCount());
            collection.addPageCount(book.getSelectedCount());
        }
    }

    private AppHost getHost() {
        return ((ScriptureApplication)this.context).getAppHost();
    }

    private boolean isRightToLeft() {
        return collection.isRightToLeft();
    }

    private boolean isSwipeBetweenBooks() {
        return this.project.getCatalog().isOptionSet("book-swipe-between-books");
    }

    private boolean isSwipeEnabled() {
        return this.swipeEnabled;
    }

    public ChapterFragment getCurrentFragment() {
        return this.currentFragment;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        // Enabling hides the current fragment's text at once. Disabling does not show it again
        // here; fragments created later take the flag in getItem.
        if (currentFragment != null && isSwipeEnabled()) {
            currentFragment.hideText();
        }
    }

    public void refreshFragments() {
        for (ChapterFragment fragment: mFragments) {
            fragment.releaseVideo();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragments.remove(object);
    }

    @Override
    public int getCount() {
        int count;

        if (isSwipeBetweenBooks()) {
            if (this.collection != null) {
                count = this.collection.getPageCount();
                // A zero count is treated as not yet prepared, so pages are counted on first use.
                // A collection that still totals zero is prepared again on every call.
                if (count == 0) {
                    prepareCollection(this.collection);
                    count = this.collection.getPageCount();
                }
            }
            else {
                count = 0;
            }
        }
        else {
            count = this.pageCount;

            // Increase page-count to add title page.
            BookModel book = project.getCurrentBook();
            if (book != null && book.hasTitlePage()) {
                count += 1;
            }
        }

        return count;
    }

    @Override
    public Fragment getItem(int position) {
        ChapterFragment fragment;
        BookModel book;
        String bookId;
        int chapterNum;
        int count;
        int pos;

        bookId = "";
        chapterNum = 0;

        pos = position;
        if (isSwipeBetweenBooks()) {
            count = collection.getPageCount();
            if (isRightToLeft()) {
                // Right-to-left collections mirror the position across all pages: with 10 pages,
                // position 0 maps to page 9.
                pos = count - position - 1;
            }

            book = collection.getBookAt(pos);
            if (book != null) {
                bookId = book.getSourceId();
                // The chapter index is the page minus the book's starting offset. In right-to-left
                // order it is mirrored within the book's own span of title page plus visible
                // pages: with a span of 6, index 0 becomes 5.
                chapterNum = pos - collection.getBookOffset(book);
                if (isRightToLeft()) {
                    chapterNum = (book.getSelectedCount() + book.getLastPage()) - chapterNum - 1;
                }
            }
        }
        else {
            // In single-book mode the session must have a current book, and the position is used
            // directly as the chapter number.
            bookId = this.project.getCurrentBook().getSourceId();
            chapterNum = position;
        }
        // collection.getId() is read in both modes, so collection must be non-null even when
        // swiping between books is off.
        fragment = ChapterFragment.newInstance(bookId, collection.getId(), chapterNum, this.mode);
        fragment.setTextHidden(isSwipeEnabled());

        // Tracked so refreshFragments can release video in every live fragment. destroyItem
        // removes each one again.
        mFragments.add(fragment);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate all pages after notifyDataSetChanged, so a change
        // of mode or count yields fresh fragments.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Video resumes only when the primary fragment actually changes, because setPrimaryItem is
        // called repeatedly for the same page.
        if (currentFragment != object) {
            currentFragment = (ChapterFragment) object;
            if (currentFragment != null) {
                currentFragment.resumeVideo();
            }
        }
        super.setPrimaryItem(container, position, object);
    }
}
