package app.book.model;

import app.book.config.RenderContext;
import app.lib.reader.common.book.catalog.ViewItem;
import app.reader.lib.core.bible.layout.ViewType;
import app.reader.lib.core.bible.book.CanonName;
import app.text.TextUtils;
import text.model.LegalNotice;
import text.model.PreferenceStore;
import text.model.TranslationList;

import java.util.ArrayList;
import java.util.List;

/**
 * One collection of books (a translation) of the app: its id, names, books, settings and styles.
 */
public class BookCollection {
    private String id;
    private final List<BookModel> books = new ArrayList<>();
    private final PreferenceStore options = new PreferenceStore();
    private final TranslationList names = new TranslationList();
    private final TranslationList abbreviations = new TranslationList();
    private final LegalNotice legalNotice = new LegalNotice();
    private final RenderContext renderContext = new RenderContext();
    private final List<String> colorNames = new ArrayList<>();
    private final TranslationList translations = new TranslationList();
    private final ExtraElementList extraElements = new ExtraElementList();
    private final List<CanonName> canonNames = new ArrayList<>();
    private String language;
    private String bookshelf;
    private int pageCount;

    public BookCollection(String id) {
        this.id = id;
    }

    /**
     * The collection's id, or "" while it has none.
     */
    public String getId() {
        return id != null ? id : "";
    }

    public boolean hasId() {
        // False for a null id and for a blank one, so a blank id counts as none.
        return TextUtils.isNotBlank(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The language code of the collection's text.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setBookshelf(String bookshelf) {
        this.bookshelf = bookshelf;
    }

    public void addItem(CanonName canonName) {
        canonNames.add(canonName);
    }

    /**
     * The footer texts, by language.
     */
    public TranslationList getTranslations() {
        return translations;
    }

    public ExtraElementList getExtraElements() {
        return extraElements;
    }

    /**
     * The name of the collection in the default language.
     */
    public String getDisplayName() {
        String name = names.getValue(TranslationList.defaultKey);
        // Falls back to the first non-empty name when the default-language one is blank.
        return TextUtils.isNotBlank(name) ? name : names.getFirstNonEmptyValue();
    }

    /**
     * The number of pages of all the books, as counted so far.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void addPageCount(int count) {
        // Adds to the running total; nothing here resets it.
        pageCount += count;
    }

    /**
     * The book that holds the page, counting the pages of all the books (title pages too).
     */
    public BookModel getBookAt(int page) {
        for (BookModel book : books) {
            // A book spans getLastPage() + getSelectedCount() pages from its offset. With a first
            // book of 10 + 1, pages 0 to 10 are its own and page 11 starts the next. A page past
            // the last book gives null.
            if (page < getBookOffset(book) + book.getLastPage() + book.getSelectedCount()) {
                return book;
            }
        }
        return null;
    }

    /**
     * The number of pages before the book's first page.
     */
    public int getBookOffset(BookModel book) {
        int offset = 0;
        for (BookModel other : books) {
            // Identity, not equals: the sum stops at this very object. A book not in the list gets
            // the page total of all the books.
            if (other == book) {
                break;
            }
            offset += other.getLastPage() + other.getSelectedCount();
        }
        return offset;
    }

    public List<BookModel> getBooks() {
        return books;
    }

    public BookModel addBook(String bookId) {
        BookModel book = new BookModel();
        book.setSourceId(bookId);
        books.add(book);
        return book;
    }

    public BookModel findBook(String bookId) {
        for (BookModel book : books) {
            // Ids match without regard to case; the first match wins.
            if (book.getSourceId().equalsIgnoreCase(bookId)) {
                return book;
            }
        }
        return null;
    }

    public boolean hasBook(String bookId) {
        return findBook(bookId) != null;
    }

    public boolean containsBook(BookModel book) {
        return books.contains(book);
    }

    /**
     * The position of the book in the collection, or -1.
     */
    public int indexOf(String bookId) {
        return books.indexOf(findBook(bookId));
    }

    /**
     * The panes of a layout that show this collection.
     */
    public List<ViewItem> getEntries() {
        List<ViewItem> entries = new ArrayList<>();
        // Always a single main pane, keyed by getId(), so a collection without an id gives "".
        entries.add(new ViewItem(ViewType.MAIN, getId()));
        return entries;
    }

    public BookModel getPrimaryBook() {
        return books.isEmpty() ? null : books.get(0);
    }

    public BookModel getPreviousBook(BookModel book) {
        int index = books.indexOf(book);
        // Null for the first book and for a book not in the list.
        return index > 0 ? books.get(index - 1) : null;
    }

    public BookModel getNextBook(BookModel book) {
        int index = books.indexOf(book);
        // Null for the last book and for a book not in the list.
        return index >= 0 && index < books.size() - 1 ? books.get(index + 1) : null;
    }

    /**
     * The collection's settings ("bc-..." features and options).
     */
    public PreferenceStore getOptions() {
        return options;
    }

    public TranslationList getNames() {
        return names;
    }

    public TranslationList getAbbreviations() {
        return abbreviations;
    }

    public LegalNotice getLegalNotice() {
        return legalNotice;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    /**
     * The book's own render context when it sets anything, else the collection's.
     */
    public RenderContext getRenderContext(BookModel book) {
        // Once a book's render options hold anything, they replace the collection's whole, not
        // field by field.
        return (book != null && !book.getRenderOptions().isEmpty()) ? book.getRenderOptions() : renderContext;
    }

    public List<String> getColorNames() {
        return colorNames;
    }

    public boolean isRightToLeft() {
        return renderContext.isRightToLeft();
    }

    /**
     * True when the chapters are paged from the end: a right-to-left collection.
     */
    public boolean isReversedOrder() {
        return isRightToLeft();
    }

    /**
     * True when a book of the collection has audio.
     */
    public boolean hasAudio() {
        for (BookModel book : books) {
            // One book with anySectionValid() is enough; with no books, false.
            if (book.anySectionValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a number (or a range such as "16-18") in the digits of the book's or the collection's numeral system.
     */
    public String formatNumber(BookModel book, String number) {
        // Unlike getRenderContext(book), only a numeral system makes the book's own options win
        // here.
        RenderContext context = (book != null && book.getRenderOptions().hasNumeralSystem()) ? book.getRenderOptions() : renderContext;
        return context.formatNumber(number);
    }
}
