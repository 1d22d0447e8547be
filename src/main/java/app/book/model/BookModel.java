/*
 * Holds one book's metadata and text, and the audio and page state built from them. Pages are
 * Passage objects kept in a list with a number-keyed lookup map. Sections carry audio timing, and
 * page annotations carry labels, subtitles and layouts. loadContent and addElement fill the pages,
 * and reset empties them. Annotations outlive a reset and are copied back onto pages as they are
 * recreated. Audio positions come from section durations plus a 1000 gap between pages. Those
 * results are cached in a PropertyMap that reset clears.
 */
package app.book.model;

import app.book.config.PageAnnotation;
import lib.app.core.model.common.config.AudioSourceType;
import app.book.config.RenderContext;
import app.text.BaseFileUtils;
import app.text.TextUtils;
import app.text.html.HtmlImporter;
import app.text.map.RangeMapper;
import app.text.style.ElementType;
import text.model.AudioSource;
import text.model.ContentLoader;
import text.model.ImageSet;
import text.model.IndexMap;
import text.model.LegalNotice;
import text.model.MediaItem;
import text.model.MediaItemList;
import text.model.PreferenceStore;
import text.model.PropertyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most collections are created lazily by their getters, so a null field means nothing has been
 * asked for yet. Code inside the class that reads the raw fields, such as pages or sections, has
 * to handle null itself.
 */
public class BookModel {
    private String isbn;
    /**
     * Starts empty so that parseSourceId can tell that no id has been set yet and fill it from the
     * first "id" marker.
     */
    private String sourceId = "";
    private String language = "";
    private String portions;
    private String title;
    private String description = "";
    private String subject = "";
    private String shortName = "";
    private String fullName = "";
    private String author = "";
    private String subtitle = "";
    private String publisher = "";
    private ExtraElementList extras = null;
    private MediaItemList mediaItems = null;
    private RenderContext renderOptions = new RenderContext();

    private String audioPath ;
    private String videoPath ;
    private String selectedPages ;
    /**
     * Set to -1 by the constructor to mean no count yet; setPageRange replaces it with the number
     * of parsed entries.
     */
    private int selectedCount;
    private String pageRange;
    private int lastPage;
    private String sortTitle ;
    private String coverImage ;

    /**
     * Holds computed audio offsets under the keys "page-N" and "total-duration". A stored zero
     * counts as missing, so a zero result is computed again on each call.
     */
    private PropertyMap cache;

    private boolean htmlParsed = false;
    private RenderMode renderMode = RenderMode.SFM;
    private ElementList bookHeaders = null;
    private ElementList extraElements = null;
    private TitlePage titlePage = null;
    private List<Passage> pages = null;
    /**
     * Built on demand by getVisiblePages and reset to null by invalidateVisiblePages. Any change
     * to the page list or the filtering settings needs that reset.
     */
    private List<Passage> visiblePages = null;
    private List<Section> sections = null;
    private List<Passage> orderedPages ;

    private PassageHolder contentGroup;

    private PreferenceStore bookOptions = null;
    private SearchResultList searchResults = null;
    private ImageSet illustration = null;
    private IndexMap indexMap = null;

    private BookType bookType = BookType.UNDEFINED;
    private List<String> warnings = null;
    private HeadingList headings ;
    private HeadingList savedHeadings;
    private LegalNotice metadata = null;

    private RangeMapper textLayout = null;

    /**
     * Acts as a lookup cache over pages. findPage refills it by scanning the list on a miss, so
     * clearing it loses no pages.
     */
    private Map<Integer,Passage> pagesByNumber;
    /**
     * Not cleared by reset: annotations persist across reloads and are written back onto each page
     * as addPage recreates it.
     */
    private Map<Integer,PageAnnotation> pageAnnotations;
    private LayoutType layout = LayoutType.NONE;

    /**
     * lastPage also starts at -1 as an unset marker. renderOptions is enabled here, although its
     * field already holds a new RenderContext.
     */
    public BookModel() {
        this.pagesByNumber = new HashMap<>();
        this.pageAnnotations = new HashMap<>();
        this.renderOptions.setEnabled(true);
        this.selectedCount = -1;
        this.lastPage = -1;
        this.cache = new PropertyMap();
        this.orderedPages = null;
    }

    private boolean hasHeadings() {
        return !(this.headings == null || this.headings.isEmpty());
    }

    /**
     * Copies each page's label, subtitle and layout into its annotation before reset clears the
     * pages, so addPage can restore them later. A page without an annotation gets one only if it
     * has a subtitle, layout or label. The image filename is not copied back.
     */
    private void applyAnnotations() {
        Passage page;
        Iterator<Passage> it = this.pages.iterator();

        while(it.hasNext()) {
            page = it.next();
            PageAnnotation annotation = this.findAnnotation(page.getChapterNumber());
            if (annotation == null && (page.hasSubtitle() || page.hasLayout() || page.hasLabel())) {
                annotation = this.getOrCreateAnnotation(page.getChapterNumber());
            }

            if (annotation != null) {
                annotation.setLabel(page.getLabel());
                annotation.setSubtitle(page.getSubtitle());
                annotation.setLayout(page.getLayout());
            }
        }

    }

    /**
     * pageIndex is passed in by getOrCreatePage as the current list size, so a new page is always
     * appended. It is linked to the section with the same number, if there is one. Any stored
     * annotation supplies its label, subtitle, layout, and text as image filename.
     */
    private Passage addPage(int pageNumber, int pageIndex) {
        Section section = this.findSection(pageNumber);
        Passage page = new Passage(pageIndex, pageNumber);
        this.pages.add(page);
        this.pagesByNumber.put(pageNumber, page);
        page.setSection(section);
        PageAnnotation annotation = this.findAnnotation(pageNumber);
        if (annotation != null) {
            page.setLabel(annotation.getLabel());
            page.setSubtitle(annotation.getSubtitle());
            page.setLayout(annotation.getLayout());
            page.setImageFilename(annotation.getText());
        }

        return page;
    }

    /**
     * Each of these three static helpers returns false for a null model instead of throwing.
     */
    public static boolean isSingleFile(BookModel bookModel) {
        return bookModel != null ? bookModel.isSingleFileLayout() : false;
    }

    public static boolean isSongBook(BookModel bookModel) {
        return bookModel != null ? bookModel.isSongBookType() : false;
    }

    public static boolean isPictureStory(BookModel bookModel) {
        return bookModel != null ? bookModel.isPictureStoryType() : false;
    }

    // each page before the target adds its section duration plus a gap of 1000
    private int computePageOffset(int pageNumber) {
        // In a multi-file layout, a target page that is not in the list resets the sum to 0. For
        // example, target page 3 after pages with durations 4000 and 6000 gives
        // 4000+1000+6000+1000 = 12000.
        int offset = 0;
        boolean foundTarget;
        if (!this.isSingleFileLayout()) {
            offset = 0;
            foundTarget = false;
            for(Passage page : this.getPages()) {
                foundTarget = page.getChapterNumber() == pageNumber;
                if (foundTarget) {
                    break;
                }

                Section section = page.getSection();
                if (section != null) {
                    offset += section.getDuration();
                }

                offset += 1000;
            }

            if (!foundTarget) {
                offset = 0;
            }

            return offset;
        } else {
            // Single-file layout: one audio file covers every page. The offset is the page's start
            // time in the first section's timings plus a 1000 gap for each earlier page. For page
            // 3 starting at 7000 that is 2000+7000 = 9000, clamped to at least 0.
            Section firstSection = this.getSectionOrFirst(null);
            if (firstSection != null) {
                offset = (pageNumber - 1) * 1000;
                SectionPage sectionPage = firstSection.getTimings().getPage(pageNumber);
                if (sectionPage != null) {
                    offset += sectionPage.getStartTime();
                }
            }

            return Math.max(0, offset);
        }
    }

    /**
     * Runs only while the source id is blank, so the first "id" line wins. It keeps the text up to
     * the first space and strips commas and periods; "GEN, Genesis" becomes "GEN".
     */
    private void parseSourceId(String text) {
        if (TextUtils.isBlank(this.sourceId)) {
            int pos = text.indexOf(" ");
            this.sourceId = pos > 0 ? text.substring(0, pos) : text;
            this.sourceId = this.sourceId.replace(",", "");
            this.sourceId = this.sourceId.replace(".", "");
        }

    }

    /**
     * Single-file layout uses the first section's audio duration. Otherwise the durations of the
     * pages' linked sections are summed. A positive total then gains 1000 for each gap between
     * pages. Three pages of 4000, 5000 and 6000 give 15000+2000 = 17000, and a zero total stays
     * zero.
     */
    private int computeTotalDuration() {
        int duration = 0;
        if (this.isSingleFileLayout()) {
            Section firstSection = this.getSectionOrFirst(null);
            if (firstSection != null) {
                duration += firstSection.getAudio().getDuration();
            }
        } else {

            for(Passage page : this.getPages()) {
                Section section = page.getSection();
                if (section != null) {
                    duration += section.getDuration();
                }
            }
        }

        if (duration > 0) {
            duration += (this.getPages().size() - 1) * 1000;
        }

        return duration;
    }

    /**
     * Reads numbers and dash ranges anywhere in pageRange, so "1-3, 7" gives [1, 2, 3, 7].
     * Duplicates are kept, and a reversed range such as "5-3" adds nothing.
     */
    private ArrayList<Integer> parsePageRange() {
        ArrayList<Integer> selected = new ArrayList<>();

        if (TextUtils.isNotBlank(this.pageRange)) {
            Pattern pattern = Pattern.compile("(\\d+)(?:-(\\d+))?");
            Matcher matcher = pattern.matcher(this.pageRange);

            while(matcher.find()) {
                String startStr = matcher.group(1);
                String endStr = matcher.group(2);
                int start;
                if (TextUtils.isNotBlank(endStr)) {
                    start = TextUtils.parseAllDigits(startStr);
                    int end = TextUtils.parseAllDigits(endStr);

                    for(int jj = start; jj <= end; ++jj) {
                        selected.add(jj);
                    }
                } else {
                    start = TextUtils.parseAllDigits(startStr);
                    selected.add(start);
                }
            }
        }

        return selected;
    }

    public int getFirstPageNumber() {
        Passage page = this.getFirstPage();
        return page != null ? page.getChapterNumber() : 0;
    }

    /**
     * The title page is used only when it has lines; otherwise this falls back to the first page,
     * which may be null.
     */
    public Passage getFirstDisplayPage() {
        return this.hasTitlePage() ? this.getTitlePage() : this.getFirstPage();
    }

    /**
     * Goes through getVisiblePages, so it may build the visible list as a side effect.
     */
    public Passage getFirstVisiblePage() {
        List<Passage> pages = this.getVisiblePages();
        return pages == null ? null : (pages.isEmpty() ? null : pages.get(0));
    }

    public PassageHolder getContentGroup() {
        if (this.contentGroup == null) {
            this.initContentGroup();
        }

        return this.contentGroup;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public ElementList getBookHeaders() {
        if (this.bookHeaders == null) {
            this.bookHeaders = new ElementList();
        }

        return this.bookHeaders;
    }

    public ImageSet getIllustration() {
        if (this.illustration == null) {
            this.illustration = new ImageSet("illustration");
        }

        return this.illustration;
    }

    public int getLastPage() {
        return this.lastPage;
    }

    /**
     * Created on first use and tied to the section numbered 0. addElement relies on this to
     * collect introduction lines before any numbered page exists.
     */
    public TitlePage getTitlePage() {
        if (this.titlePage == null) {
            this.titlePage = new TitlePage();
            this.titlePage.setSection(this.findSection(0));
        }

        return this.titlePage;
    }

    /**
     * Returns the last page in list order, which follows page number only after sortPages has run.
     */
    public Passage getFinalPage() {
        Passage page = null;
        if (this.hasPages()) {
            page = this.pages.get(this.pages.size() - 1);
        }

        return page;
    }

    public LegalNotice getMetadata() {
        if (this.metadata == null) {
            this.metadata = new LegalNotice();
        }

        return this.metadata;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getVisiblePageCount() {
        List<Passage> passages = this.getVisiblePages();
        return passages != null ? passages.size() : 0;
    }

    /**
     * When selectedPages is set, the visible list is the page list itself, shared rather than
     * copied. Otherwise audio-only books keep only pages with section info. Other books drop
     * numbered pages, unless the book is a Bloom player book. The result stays cached until
     * invalidateVisiblePages.
     */
    public List<Passage> getVisiblePages() {
        if (this.visiblePages == null && this.pages != null) {
            if (TextUtils.isNotBlank(this.selectedPages)) {

                this.visiblePages = this.pages;
            } else {
                this.visiblePages = new ArrayList<>();

                for(Passage page : this.pages) {
                    if (this.isAudioOnly()) {
                        if (page.hasSectionInfo()) {
                            this.visiblePages.add(page);
                        }
                    } else if (page.isNumbered() && !this.isBloomPlayer()) {
                        // don't add numbered pages
                    } else {
                        this.visiblePages.add(page);
                    }
                }
            }
        }

        return this.visiblePages;
    }

    public String getFormattedSourceId() {
        return IdFormatter.formatId(this.sourceId);
    }

    /**
     * Counts the title page as one more page only when it holds lines.
     */
    public int getPageCount() {
        int count = this.pages != null ? this.pages.size() : 0;
        return this.hasTitlePage() ? count + 1 : count;
    }

    public PropertyMap getCache() {
        return this.cache;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSortTitle() {
        return this.sortTitle;
    }

    /**
     * Recomputes from the first heading line of each page whenever the list is null or empty. A
     * book with no headings is therefore scanned again on every call.
     */
    public HeadingList getHeadings() {
        if (!this.hasHeadings()) {
            this.headings = this.collectHeadings(false);
        }

        return this.headings;
    }

    public HeadingList getSavedHeadings() {
        return this.savedHeadings;
    }

    public LayoutType getLayout() {
        return this.layout;
    }

    public RenderContext getRenderOptions() {
        return this.renderOptions;
    }

    public String getPublisher() {
        return this.publisher;
    }


    public ElementList getExtraElements() {
        if (this.extraElements == null) {
            this.extraElements = new ElementList();
        }

        return this.extraElements;
    }

    /**
     * A total of 0 is never cached as such, so a book without audio recomputes on each call.
     */
    public int getTotalDuration() {
        int duration = this.getCache().getInt("total-duration", 0);
        if (duration == 0) {
            duration = this.computeTotalDuration();
            this.getCache().putInt("total-duration", duration);
        }

        return duration;
    }

    public Section getSection(int pageNumber) {
        return this.findOrCreateSection(pageNumber, "");
    }

    /**
     * Sections stay sorted by page number. A new section is inserted before the first one with a
     * higher number, or appended. With sections at 1 and 5, asking for 3 inserts at index 1. An
     * existing section keeps its audio name, and the label argument is ignored for it. Any page
     * already present with that number is linked to the section.
     */
    public Section findOrCreateSection(int pageNumber, String label) {
        List<Section> sections = this.getSections();
        Section section = null;
        int index = 0;
        boolean found = false;
        Iterator<Section> it = sections.iterator();

        while(it.hasNext()) {
            Section lookup = it.next();
            if (lookup.getPageNumber() == pageNumber) {
                found = true;
                section = lookup;
                label = lookup.getAudio().getName(); // a section found keeps its audio
                break;
            }

            if (lookup.getPageNumber() > pageNumber) {
                section = new Section();
                sections.add(index, section);
                found = true;
                break;
            }

            ++index;
        }

        if (!found) {
            section = new Section();
            sections.add(section);
        }

        section.setPageNumber(pageNumber);
        section.setBookId(this.sourceId);
        section.getAudio().setName(label);
        Passage page = this.findPage(pageNumber);
        if (page != null) {
            page.setSection(section);
        }

        return section;
    }

    /**
     * A page's own section is used only when it reports section info. In a single-file layout, a
     * missing section falls back to the first section.
     */
    public Section getSectionFor(Passage page) {
        Section section = null;
        if (page != null && page.hasSectionInfo()) {
            section = page.getSection();
        }

        if (section == null && this.isSingleFileLayout()) {
            section = this.getFirstSection();
        }

        return section;
    }

    /**
     * Returns null only when marker and text are both empty. Lines with other tags are returned
     * without being stored anywhere.
     */
    public Line addElement(String marker, EnumSet<ElementType> tags, String text) {
        Line line = null;
        if (!marker.equals("") || !text.equals("")) {
            line = new Line(marker, "", text);
            Passage page;
            if (marker.equals("id")) {
                this.parseSourceId(text);
            } else if (tags.contains(ElementType.COMMENT)) {
    // ignore comments
                return line;
            } else if (tags.contains(ElementType.INTRODUCTION)) {
                // With no numbered pages yet, the introduction goes on the title page, which
                // getTitlePage creates if needed. After that it goes on the last page.
                if (!this.hasPages()) {
                    page = this.getTitlePage();
                } else {
                    page = this.getFinalPage();
                }

                page.addLine(line);
            } else if (tags.contains(ElementType.BOOK_HEADER)) {
                this.getBookHeaders().add(line);
            } else if (tags.contains(ElementType.MAJOR_TITLE)) {
                // The title page is used here only if it already holds lines, since hasTitlePage
                // checks for lines. Otherwise the line goes to the extra elements.
                if (this.hasPages()) {
                    page = this.getFinalPage();
                    page.addLine(line);
                } else if (this.hasTitlePage()) {
                    page = this.getTitlePage();
                    page.addLine(line);
                } else {
                    this.getExtraElements().add(line);
                }
            }

            return line;
        } else {
            return line;
        }
    }

    /**
     * The page number is padded to three digits. Even positions are shifted by 20 and odd ones by
     * 50, and the result is reversed before the title. For "005": '0'+20 gives 'D', '0'+50 gives
     * 'b', '5'+20 gives 'I'. Reversed this is "IbD", then the title. A blank title gives "".
     */
    public String buildPageLabel(int page, boolean fullTitle) {
        String source = this.getDisplayTitle(fullTitle);
        if (TextUtils.isNotBlank(source)) {
            String numbers = TextUtils.padNumber(page, 3);
            StringBuilder b = new StringBuilder();

            // shift the digits alternately by 20 and 50, then reverse them
            int ii;
            for(ii = 0; ii < numbers.length(); ++ii) {
                int ch = numbers.charAt(ii);
                if (ii % 2 == 0) {
                    ch += 20;
                } else {
                    ch += 50;
                }

                b.append((char)ch);
            }

            b.reverse();
            b.append(source);
            return b.toString();
        } else {
            return "";
        }
    }

    /**
     * For example "My Book" becomes "Book_Group_My_Book"; a blank source gives "".
     */
    public String buildBookGroupName(String source) {
        if (TextUtils.isNotBlank(source)) {
            String result = "Book_Group_" + source;
            return result.replace(" ", "_");
        } else {
            return "";
        }
    }

    /**
     * Bloom player books always use the short name, even when the full title is asked for.
     */
    public String getDisplayTitle(boolean fullTitle) {
        return fullTitle && !this.isBloomPlayer() ? this.fullName : this.shortName;
    }

    /**
     * Entries are separated by spaces, and each one is a single number or a dash range. "2-4 9"
     * makes sure pages 2, 3, 4 and 9 exist. Existing pages are reused, and new ones are appended
     * without sorting.
     */
    public void applySelectedPages() {
        if (TextUtils.isNotBlank(this.selectedPages)) {
            List<String> pagesList = TextUtils.split(this.selectedPages, ' ');

            for(String range : pagesList) {
                if (range.contains("-")) {
                    int start = TextUtils.parseLeadingInt(range);
                    int end = TextUtils.parseTrailingInt(range);

                    for(int jj = start; jj <= end; ++jj) {
                        this.getOrCreatePage(jj);
                    }
                } else {
                    int start = TextUtils.parseLeadingInt(range);
                    this.getOrCreatePage(start);
                }
            }
        }

    }

    /**
     * Inactive media items are skipped. HTML content in HTML render mode goes to an HtmlImporter,
     * and the loader is used only there. Any other content replaces the text of the page named by
     * the item's chapter id. After the items run out, each annotated page number gets a page, and
     * the list is sorted once before returning.
     */
    public void loadContent(ContentLoader loader) {
        Iterator it = this.getMediaItems().iterator();

        while(true) {
            while(true) {
                MediaItem item;
                do {
                    if (!it.hasNext()) {
                        it = this.pageAnnotations.values().iterator();

                        while(it.hasNext()) {
                            PageAnnotation annotation = (PageAnnotation)it.next();
                            this.getOrCreatePage(annotation.getPageNumber());
                        }

                        this.sortPages();
                        return;
                    }

                    item = (MediaItem)it.next();
                } while(!item.isActive());

                String content = item.getContent();
                if (content != null) {
                    if (this.renderMode == RenderMode.HTML && HtmlImporter.isHtml(content)) {
                        HtmlImporter importer = new HtmlImporter(this);
                        importer.importContent(content, loader);
                        this.htmlParsed = true;
                    } else {
                        Passage page = this.getPageByString(item.getChapterId());
                        page.setContent(content);
                    }
                }
            }
        }
    }

    public void setHeadings(HeadingList headings) {
        this.headings = headings;
    }

    public void setLayout(LayoutType layout) {
        this.layout = layout;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    public void setOrderedPages(List<Passage> orderedPages) {
        this.orderedPages = orderedPages;
    }

    public boolean anySectionAccepts(AudioSource audio) {
        if (this.sections != null) {
            Iterator<Section> it = this.sections.iterator();

            while(it.hasNext()) {
                Section section = it.next();
                if (section.accepts(audio)) {
                    return true;
                }
            }
        }

        return false;
    }

    public RangeMapper getTextLayout() {
        if (this.textLayout == null) {
            this.textLayout = new RangeMapper(this.getSourceId());
        }

        return this.textLayout;
    }

    /**
     * Takes lines of type "s" or "zs" with non-blank text, with the page's number and label. When
     * allPages is false, the inner loop stops at the first such line on each page. A blank first
     * heading then gives that page no heading at all.
     */
    public HeadingList collectHeadings(boolean allPages) {
        HeadingList result = new HeadingList();
        if (this.pages != null) {
            Iterator<Passage> pageIt = this.pages.iterator();

            while (true) {
                while (pageIt.hasNext()) {
                    Passage page = pageIt.next();
                    Iterator<Line> it = page.getLines().iterator();

                    while (it.hasNext()) {
                        Line line = it.next();
                        if (line.getType().equals("s") || line.getType().equals("zs")) {
                            String s = line.getText();
                            if (TextUtils.isNotBlank(s)) {
                                Heading heading = new Heading();
                                int n = page.getChapterNumber();
                                heading.setChapterNumber(n);
                                String label = page.getLabel();
                                heading.setLabel(label);
                                heading.setText(s);
                                result.add(heading);
                            }

                            if (!allPages) {
                                break;
                            }
                        }
                    }
                }

                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Linear search that does not create the section list. It returns null when no section has
     * that exact page number.
     */
    public Section findSection(int pageNumber) {
        if (this.sections != null) {
            Iterator<Section> it = this.sections.iterator();

            while(it.hasNext()) {
                Section section = it.next();
                if (section.getPageNumber() == pageNumber) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Text not starting with a digit gives null. Otherwise the digits are parsed as a page number,
     * for example "12" gives page 12.
     */
    public Passage findPageByString(String chapterNumber) {
        return TextUtils.startsWithDigit(chapterNumber) ? this.findPage(TextUtils.parseAllDigits(chapterNumber)) : null;
    }

    public void initContentGroup() {
        this.contentGroup = new PassageHolder();
    }

    public void setSavedHeadings(HeadingList list) {
        this.savedHeadings = list;
    }

    public boolean hasSubject() {
        return TextUtils.isNotBlank(this.subject);
    }

    /**
     * Unlike getSectionFor, a single-file layout always gets the first section here, whatever the
     * page.
     */
    public Section getSectionOrFirst(Passage page) {
        return this.isSingleFileLayout() ? this.getFirstSection() : this.getSectionFor(page);
    }

    public void reload() {
        this.loadContent(null);
    }

    /**
     * Text that parses to 0 is mapped to page 1, so content with a missing or non-numeric chapter
     * id lands on the first page. The page is created if needed.
     */
    public Passage getPageByString(String word) {
        int pageNumber = TextUtils.parseAllDigits(word);
        if (pageNumber == 0) {
            pageNumber = 1;
        }

        return this.getOrCreatePage(pageNumber);
    }

    public void setHtmlParsed(boolean htmlParsed) {
        this.htmlParsed = htmlParsed;
    }

    public boolean hasWarnings() {
        return this.warnings != null && !this.warnings.isEmpty();
    }

    /**
     * Each page number is cached under its own key. Page 1 usually has offset 0, which is never
     * kept, so it is computed on every call.
     */
    public int getCachedPageOffset(int pageNumber) {
        String key = "page-" + pageNumber;
        int offset = this.getCache().getInt(key, 0);
        if (offset == 0) {
            offset = this.computePageOffset(pageNumber);
            this.getCache().putInt(key, offset);
        }

        return offset;
    }

    /**
     * indexOf gives -1 for a page not in the list, and then the first page is returned. The last
     * page gives null.
     */
    public Passage getNextPage(Passage currentPage) {
        if (currentPage != null) {
            int index = this.pages.indexOf(currentPage);
            if (index < this.pages.size() - 1) {
                return this.pages.get(index + 1);
            }
        }

        return null;
    }

    public PageAnnotation findAnnotation(int pageNumber) {
        return this.pageAnnotations.get(pageNumber);
    }

    public Passage getPreviousPage(Passage page) {
        int index = this.pages.indexOf(page);
        Passage pre = null;
        if (index > 0) {
            pre = this.pages.get(index - 1);
        }

        return pre;
    }

    /**
     * applyAnnotations must run before pages.clear(), or labels, subtitles and layouts set on
     * pages would be lost for the next load. Sections and annotations are kept. Media items are
     * released, and derived caches, visible pages and heading lists are dropped.
     */
    public void reset() {
        if (this.bookHeaders != null) {
            this.bookHeaders.clear();
        }

        if (this.extraElements != null) {
            this.extraElements.clear();
        }

        if (this.titlePage != null) {
            this.titlePage.release();
            this.titlePage = null;
        }

        if (this.pages != null) {
            this.applyAnnotations();
            this.pages.clear();
        }

        if (this.searchResults != null) {
            this.searchResults.clear();
        }

        if (this.indexMap != null) {
            this.indexMap.clear();
        }

        if (this.mediaItems != null) {
            this.mediaItems.release();
        }

        this.pagesByNumber.clear();
        this.cache.clear();
        this.invalidateVisiblePages();
        this.clearHeadingLists();
    }

    public void setPortions(String portions) {
        this.portions = portions;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean hasMediaItems() {
        return !(this.mediaItems == null || this.mediaItems.isEmpty());
    }

    /**
     * True when the book's text has been read: it has pages or a title page.
     */
    public boolean isLoaded() {
        return this.hasPages() || this.titlePage != null;
    }

    /**
     * Drops what was worked out for the layout in use: the ordered and the visible pages.
     */
    public void clearState() {
        this.setOrderedPages(null);
        this.invalidateVisiblePages();
    }

    public void invalidateVisiblePages() {
        this.visiblePages = null;
    }

    /**
     * The count includes duplicates, so "1-3,2" gives 4.
     */
    public void setPageRange(String pageRange) {
        this.pageRange = pageRange;
        ArrayList<Integer> list = this.parsePageRange();
        this.setSelectedCount(list.size());
    }

    /**
     * Returns true when any numbered page has section info. Failing that, it returns whether the
     * title page, if it holds lines, has section info.
     */
    public boolean hasOnlyTitlePage() {
        boolean hasSectionPage = false;
        for(Passage page : this.getPages()) {
            if (page.hasSectionInfo()) {
                hasSectionPage = true;
                break;
            }
        }

        return !hasSectionPage && this.hasTitlePage() ? this.getTitlePage().hasSectionInfo() : hasSectionPage;
    }

    public String getPageLabel(int pageNum) {
        return this.buildPageLabel(pageNum, false);
    }

    public void clearHeadingLists() {
        if (this.headings != null) {
            this.headings.clear();
        }

        if (this.savedHeadings != null) {
            this.savedHeadings.clear();
        }

    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean hasAudioPath() {
        return TextUtils.isNotBlank(this.audioPath);
    }

    /**
     * The lookup goes through findPage, including its list scan, so only a page number missing
     * from both map and list is appended.
     */
    public Passage getOrCreatePage(int pageNumber) {
        Passage page = this.findPage(pageNumber);
        if (page == null) {
            page = this.addPage(pageNumber, this.getPages().size());
        }

        return page;
    }

    public void refreshPages() {
        if (this.pages != null) {
            for(Passage page : this.pages) {
                page.refresh();
            }
        }

        if (this.titlePage != null) {
            this.titlePage.refresh();
        }

    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean anySectionValid() {
        if (this.sections != null) {
            Iterator<Section> it = this.sections.iterator();

            while(it.hasNext()) {
                Section section = it.next();
                if (section.isValid()) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public String getSubject() {
        return this.subject;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Annotations are keyed by page number, so at most one exists per page.
     */
    public PageAnnotation getOrCreateAnnotation(int pageNumber) {
        PageAnnotation annotation = this.findAnnotation(pageNumber);
        if (annotation == null) {
            annotation = new PageAnnotation(pageNumber);
            this.pageAnnotations.put(pageNumber, annotation);
        }

        return annotation;
    }

    public boolean hasVideoPath() {
        return TextUtils.isNotBlank(this.videoPath);
    }

    /**
     * Treats 1 through the page count as page numbers. It returns the last number whose cached
     * offset is at or below the position, which assumes offsets grow with page number. With
     * offsets 0, 5000 and 12000, position 6000 gives 2, and a negative position gives 0.
     */
    public int findPageIndex(int position) {
        int result = 0;
        int pageCount = this.getPages().size();

        for(int ii = 1; ii <= pageCount; ++ii) {
            int offset = this.getCachedPageOffset(ii);
            if (position >= offset) {
                result = ii;
            }
        }

        return result;
    }

    public List<String> getWarnings() {
        if (this.warnings == null) {
            this.warnings = new ArrayList<>();
        }

        return this.warnings;
    }

    public void setSelectedPages(String selectedPages) {
        this.selectedPages = selectedPages;
    }

    public boolean hasPages() {
        return !(this.pages == null || this.pages.isEmpty());
    }

    public MediaItemList getMediaItems() {
        if (this.mediaItems == null) {
            this.mediaItems = new MediaItemList();
        }

        return this.mediaItems;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Checks the visible pages only, so a page filtered out by getVisiblePages reports false.
     */
    public boolean hasPage(int chapterNumber) {
        List<Passage> pages = this.getVisiblePages();
        if (pages != null) {
            Iterator<Passage> it = pages.iterator();

            while(it.hasNext()) {
                Passage page = it.next();
                if (page.getChapterNumber() == chapterNumber) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the book's options ask for space above its text.
     */
    public boolean hasExtraTopMargin() {
        return this.getBookOptions().getBoolean("extra-top-margin");
    }

    /**
     * True when a section's audio comes from a source of the kind.
     */
    public boolean hasAudioSource(AudioSourceType type) {
        // Goes through getSections, so calling this creates an empty section list if none existed.
        for (Section section : this.getSections()) {
            if (section.getAudio().getType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCoverImage() {
        return TextUtils.isNotBlank(this.coverImage);
    }

    /**
     * Like anySectionAccepts and anySectionValid, this reads the raw field and gives 0 without
     * creating the list.
     */
    public int countActiveSections() {
        int count = 0;
        if (this.sections != null) {

            for(Section section : this.sections) {
                if (section.isActive()) {
                    ++count;
                }
            }
        }

        return count;
    }

    // page numbers above zero come from the lookup map, otherwise the title page is used;
    // a miss falls back to scanning the page list
    public Passage findPage(int pageNumber) {
        Passage page;
        if (pageNumber > 0) {
            page = this.pagesByNumber.get(pageNumber);
        } else {
            // For numbers of 0 or below, the title page is returned even if it has no lines. When
            // it has not been created, the list scan below looks for a page with that number.
            page = this.titlePage;
        }

        if (page == null && this.pages != null) {
            for(Passage candidate : this.pages) {
                if (candidate.getChapterNumber() == pageNumber) {
                    this.pagesByNumber.put(pageNumber, candidate);
                    page = candidate;
                    break;
                }
            }
        }

        return page;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean isContentGroupLoaded() {
        return this.contentGroup != null;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public List<Section> getSections() {
        if (this.sections == null) {
            this.sections = new ArrayList<>();
        }

        return this.sections;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean hasSubtitle() {
        return TextUtils.isNotBlank(this.subtitle);
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * A title page created but still without lines does not count.
     */
    public boolean hasTitlePage() {
        return !(this.titlePage == null || this.titlePage.getLines().isEmpty());
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    /**
     * Iterates the raw page list, so it needs pages to have been created before the call.
     */
    public boolean hasAnyPageFlag() {
        boolean hasFlag = false;

        for(Passage page : this.pages) {
            if (page.hasFirstVerseText()) {
                hasFlag = true;
                break;
            }
        }

        return hasFlag;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void setTitle(String title) {
        // Title and sort title both pass through BaseFileUtils.sanitize before being stored.
        this.title = BaseFileUtils.sanitize(title);
    }

    public boolean hasTextLayout() {
        return this.textLayout != null;
    }

    public BookType getBookType() {
        return this.bookType;
    }

    public void setSortTitle(String title) {
        this.sortTitle = BaseFileUtils.sanitize(title);
    }

    public boolean isAudioOnly() {
        return this.bookType == BookType.AUDIO_ONLY;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isGlossary() {
        return this.bookType == BookType.GLOSSARY;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * Same test as isLoaded: an empty title page still counts as content.
     */
    public boolean hasContent() {
        return (this.pages != null && !this.pages.isEmpty()) || this.titlePage != null;
    }

    public List<Passage> getPages() {
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        }

        return this.pages;
    }

    /**
     * Needs both conditions: a picture story book whose layout is SINGLE_FILE.
     */
    public boolean isSingleFileLayout() {
        return this.isPictureStoryType() && this.getLayout() == LayoutType.SINGLE_FILE;
    }

    public RenderMode getRenderMode() {
        return this.renderMode;
    }

    public boolean isSongBookType() {
        return this.bookType == BookType.SONG_BOOK;
    }

    public List<Passage> getOrderedPages() {
        return this.orderedPages;
    }


    public boolean isPictureStoryType() {
        return this.bookType == BookType.PICTURE_STORY;
    }

    public ExtraElementList getExtras() {
        if (this.extras == null) {
            this.extras = new ExtraElementList();
        }

        return this.extras;
    }

    public boolean isBloomPlayer() {
        return this.getBookType() == BookType.BLOOM_PLAYER;
    }

    public PreferenceStore getBookOptions() {
        if (this.bookOptions == null) {
            this.bookOptions = new PreferenceStore();
        }

        return this.bookOptions;
    }

    /**
     * Drops pages whose number is not in pageRange. It then clears the number map and makes sure
     * every selected number has a page. Newly created pages are appended unsorted, and an empty
     * range removes every page.
     */
    public void filterPagesBySelection() {
        List<Passage> remove = new ArrayList();
        ArrayList<Integer> selected = this.parsePageRange();
        if (this.pages != null) {
            for(Passage page : this.pages) {
                int i = selected.indexOf(page.getChapterNumber());
                if (i < 0) {
                    remove.add(page);
                }
            }

            this.pages.removeAll(remove);
        }

        this.invalidateVisiblePages();
        this.pagesByNumber.clear();

        for(Integer pageNum : selected) {
            this.getOrCreatePage(pageNum);
        }

    }

    public String getShortName() {
        return this.shortName;
    }

    /**
     * The order is by page number only. Collections.sort is stable, so pages with equal numbers
     * keep their relative order.
     */
    public void sortPages() {
        if (this.pages != null) {
            Collections.sort(this.pages, new BookModel.PageComparator());
        }

    }

    public Section getFirstSection() {
        List<Section> sections = this.getSections();
        return !sections.isEmpty() ? sections.get(0) : null;
    }

    public Passage getFirstPage() {
        if (this.pages == null) {
            return null;
        } else {
            return this.pages.isEmpty() ? null : this.pages.get(0);
        }
    }

    /**
     * Orders pages by ascending chapter number; equal numbers compare as 0.
     */
    public static class PageComparator implements Comparator<Passage> {
        @Override
        public int compare(Passage left, Passage right) {
            if (left.getChapterNumber() > right.getChapterNumber()) {
                return 1;
            } else if (left.getChapterNumber() < right.getChapterNumber()) {
                return -1;
            } else {
                return 0;
            }
        }
    }



}
