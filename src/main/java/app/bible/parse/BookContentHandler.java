/*
 * Builds a ReaderSession publication from an XML configuration read through SAX callbacks.
 * handleElementStart opens a context from each element's attributes: the current collection, book,
 * style scope, layout, audio section, pending audio entry or extras list. handleElementText then
 * stores the element's text into whichever context is open, and clears that context for BOOK,
 * BOOKS, LAYOUT and AUDIO. handleElementEnd records audio file names and keys, and the settings
 * callbacks route name/value pairs to the catalog, collection, layout or book by scope.
 * endDocument finishes the model: it prunes audio sources, assigns ids, adjusts preferences, fills
 * UI fonts, registers style markers, titles layout items and moves settings, and setPublication
 * must come before any callback because nearly every branch dereferences publication.
 */
package app.bible.parse;

import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.reader.lib.core.bible.book.CanonName;
import app.book.model.BookType;
import app.reader.lib.core.bible.book.BookUtils;
import app.book.model.ExtraElementList;
import app.book.model.LayoutType;
import app.book.model.ReaderSession;
import app.book.model.RenderMode;
import app.book.model.Section;
import app.book.model.StartPlaybackMode;
import app.text.style.ElementType;
import app.text.style.StyleSpec;
import app.reader.lib.core.bible.config.marker.StyleSpecs;
import app.book.config.RenderContext;
import app.lib.reader.common.book.catalog.ViewConfig;
import app.lib.reader.common.book.catalog.ViewItem;
import app.reader.lib.core.bible.layout.ViewType;
import app.book.render.LayoutMode;
import app.reader.lib.core.common.model.AudioEntry;
import text.model.AudioSource;
import text.model.ImageSet;
import text.model.MediaItem;
import app.reader.lib.core.common.model.ImageMotion;
import text.model.LegalNotice;
import text.model.PreferenceStore;
import app.reader.lib.core.common.model.SettingEntry;
import app.reader.lib.core.common.model.SyncSettings;
import app.model.TextDirection;
import text.model.TranslationList;
import app.core.base.content.text.model.color.ColorScheme;
import app.style.StyleHolder;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.style.StyleRuleList;
import app.style.StyleType;
import app.lib.base.common.core.model.fonts.FontFace;
import app.reader.lib.core.common.parse.ElementHandler;
import app.text.IndicScript;
import lib.app.core.model.common.config.AudioSourceType;
import app.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.xml.sax.Attributes;

public class BookContentHandler extends ElementHandler {

    private ReaderSession publication; // publication being parsed
    private BookModel currentBook = null; // current Bible book
    private BookCollection currentVolume = null; // current Bible Volume
    private Section currentAudioSource = null; // current audio chapter being parsed
    private AudioEntry pendingAudio = null; // audio entry created outside of a book
    /**
     * List that COVER_FILENAME text is appended to; EPUB start points it at the current book's
     * extras, or else at the collection's extra elements.
     */
    private ExtraElementList epubData = null;
    /**
     * Layout configuration chosen by the mode attribute of a LAYOUT start and cleared when that
     * element's text is handled; LAYOUT_COLLECTION items and "layout"-scope settings are only
     * stored while it is set.
     */
    private ViewConfig currentLayout = null;
    /**
     * Render scope that the TEXT_FONT, TEXT_DIRECTION, TEXT_SIZE, NUMERAL_SYSTEM, KEYBOARD_ID and
     * LANGUAGE_CODE elements write into; a BOOKS start sets it, STYLES_INFO switches it to the
     * book when one is open, and closing BOOK or BOOKS sets it to null, so those elements are
     * ignored until a new scope opens.
     */
    private RenderContext currentStyles = null;

    /**
     * Stays -1 until a PAGE element has an all-digit num; AUDIO uses it as the default chapter,
     * and -1 fails the non-negative check there, so no section is looked up.
     */
    private int pageIndex = -1;  // number of the current page
    /**
     * Taken from the lang attribute of footer, collection name and abbreviation elements; FOOTER
     * turns a missing value into "", while names and abbreviations with a blank value fall back to
     * TranslationList.defaultKey.
     */
    private String language = null;
    /**
     * Accumulates footer text together with the b, i, u and a markup built around it; FOOTER start
     * resets it to "".
     */
    private String textBuffer = null;
    /**
     * Audio attributes written by readAudioAttributes; length defaults to 0 and volume to 100 when
     * the attribute is not all digits, and audioSource is set to null after every element end.
     */
    private String audioId = null;
    private String audioSource = null;
    private boolean audioChapterFound = false;
    private int audioVolume = 100;
    private int audioLength = 0;
    private String audioKey = null;
    /**
     * Set once a TEXT_DIRECTION element gives a value, so finalizeSettings leaves the direction
     * chosen per scope instead of applying the catalog body direction to every collection.
     */
    private boolean directionOverride = false;

    /**
     * Attribute of the first element seen, normally the document root; it is never replaced
     * afterwards and decides through isBookDetails whether finalizeSettings runs.
     */
    private BookAttribute elementType = null;
    /**
     * Turned on when any book's bloom attribute parses to true; endDocument then changes swiping,
     * search and app-bar preferences.
     */
    private boolean bloomEnabled = false;
    /**
     * Layout items added by collection name rather than id; endDocument copies each one's title
     * from the collection found by that name.
     */
    private List<ViewItem> layoutItems = new ArrayList<>();

    // for FCBH audio, add the chapters that are missing with the default audio source
    private void fillMissingChapters() {
        // Only the first catalog audio source is looked at, and nothing is added unless it exists
        // and has the type tested here.
        AudioSource bookEntry = publication.getCatalog().getAudioSources().getFirstEntry();
        if (bookEntry != null)
            if (bookEntry.getType() == AudioSourceType.FCBH) {

                //noinspection SpellCheckingInspection
                boolean hasPerChapterNumbering = BookUtils.hasNumberedChapters(currentBook.getSourceId());
                int countChapters = BookUtils.countChapters(currentBook.getSourceId());

                // For a book whose chapters are numbered, every number from 1 to the chapter count
                // that has no section gets one with the catalog's default audio source; with a
                // count of 3 and sections 1 and 3 present, only section 2 is created.
                if (hasPerChapterNumbering) {
                    // add missing chapters
                    for (int index = 1; index <= countChapters; ++index) {
                        Section chapter = currentBook.findSection(index);
                        if (null == chapter)
                            currentBook.findOrCreateSection(index, publication.getCatalog().getAudioSources().getDefaultValue());
                    }
                }
            }
    }

    /**
     * True when the document's first element was book-details, which makes finalizeSettings return
     * at once.
     */
    private boolean isBookDetails() {
        return elementType == BookAttribute.BOOK_DETAILS;
    }

    /**
     * Turns custom style rules whose selector is a single token into style specs. The marker code
     * drops "div." and "span." and then every remaining dot, so "span.wj" gives "wj" and "p.x"
     * gives "px". Codes that already have a spec, such as those declared by MARKER elements, are
     * left as they are. Rules whose style type is neither character nor paragraph are skipped by
     * the continue, so addSpec never sees them.
     */
    private void registerStyleMarkers() {
        StyleSpecs specs = publication.getCatalog().getStyleSpecs();
        for (StyleRule rule: getCatalog().getStyleRules()) {
            if (rule.isCustomKind()) {
                String selector = rule.getSelector();
                if (!selector.contains(" ")) {
                    String markerCode = selector
                            .replace("div.", "")
                            .replace("span.", "")
                            .replace(".", "");
                    if (!specs.hasSpec(markerCode)) {
                        StyleType styleType = StyleType.PARAGRAPH_STYLE;
                        EnumSet<ElementType> elementTypes = null;
                        switch (rule.getStyleType()) {
                            case CHARACTER_STYLE:
                                styleType = StyleType.CHARACTER_STYLE;
                                elementTypes = EnumSet.of(ElementType.CHARACTER_STYLING, ElementType.INLINE);
                                break;
                            case PARAGRAPH_STYLE:
                                styleType = StyleType.PARAGRAPH_STYLE;
                                elementTypes = EnumSet.of(ElementType.PARAGRAPH);
                                break;
                            default:
                                // skip unknown tag
                                continue;
                        }
                        specs.addSpec(markerCode, styleType, elementTypes);
                    }
                }
            }
        }
    }

    /**
     * Moves one entry, found by name, from one store to the other under the entry's own key, and
     * removes it from the source so it exists in only one place; a missing entry changes nothing.
     */
    private void moveSetting(String name, PreferenceStore from, PreferenceStore to) {
        SettingEntry setting = from.getEntry(name);
        if (setting != null) {
            to.put(setting.getKey(), setting.getValue());
            from.remove(setting);
        }
    }

    /**
     * Runs last in endDocument and does nothing for book-details documents. It moves the
     * reference-format and numeral settings from the catalog to the default collection, applies
     * the catalog body direction, and splits a legacy per-collection option into three.
     */
    private void finalizeSettings() {

        if (isBookDetails())
            return;

        PreferenceStore catalogSettings = publication.getCatalog().getPreferences();
        PreferenceStore defaultSettings = publication.getDefaultCollection().getOptions();

        // move the scripture reference and numeral settings from the catalog to the default collection
        moveSetting("show-scripture-refs", catalogSettings, defaultSettings);
        moveSetting("ref-chapter-verse-separator", catalogSettings, defaultSettings);
        moveSetting("ref-verse-range-separator", catalogSettings, defaultSettings);
        moveSetting("ref-verse-list-separator", catalogSettings, defaultSettings);
        moveSetting("ref-chapter-range-separator", catalogSettings, defaultSettings);
        moveSetting("ref-chapter-list-separator", catalogSettings, defaultSettings);
        moveSetting("numerals-type", catalogSettings, defaultSettings);

        // The body direction is compared case-insensitively with "RTL"; any other non-blank value,
        // such as "ltr" or "auto", gives left-to-right, and the result overwrites the direction of
        // every collection.
        if (!directionOverride) {
            String textDirection = publication.getCatalog().getStyleValue("body", "direction");
            if (TextUtils.isNotBlank(textDirection)) {
                TextDirection direction = textDirection.equalsIgnoreCase("RTL") ? TextDirection.RIGHT_TO_LEFT : TextDirection.LEFT_TO_RIGHT;
                // apply text direction to all collections
                for (BookCollection volume: publication.getCollections()) {
                    volume.getRenderContext().setTextDirection(direction);
                }
            }
        }

        // split the legacy collection setting into three options (copy text, share text, long press select)
        for (BookCollection volume: this.getPublication().getCollections()) {
            PreferenceStore settings = volume.getOptions();
            // For example, bc-allow-copy-share=false becomes false for copy, share and long-press
            // select, and the legacy key is removed so a second pass finds nothing to split.
            if (settings.hasKey("bc-allow-copy-share")) {
                boolean allow = settings.getBoolean("bc-allow-copy-share");
                settings.setBoolean("bc-allow-copy-text", allow);
                settings.setBoolean("bc-allow-share-text", allow);
                settings.setBoolean("bc-allow-long-press-select", allow);
                settings.removeSetting("bc-allow-copy-share");
            }
        }
    }

    /**
     * A rule that already exists only gets the font when its font-family is blank, so an explicit
     * font is kept. A missing rule is created and first reset from the same-named rule in
     * defaultIn, or in the catalog rules when defaultIn lacks it, in single-line render mode, and
     * then given the font.
     */
    private void applyFontToStyle(StyleRuleList styles, String name, String font, StyleRuleList defaultIn) {
        StyleHolder rule = styles.findRule(name);
        if (rule != null) {
            if (TextUtils.isBlank(rule.getProperty("font-family"))) {
                rule.setProperty("font-family", font);
            }
        }
        else {
            rule = styles.addRule(name);
            StyleHolder resetRule = defaultIn != null ? defaultIn.findRule(name) : null;
            if (resetRule == null) {
                // check in default styles
                resetRule = this.publication.getCatalog().getStyleRules().findRule(name);
            }
            // copy attributes from the reset style
            rule.resetWith(resetRule.renderMode(StyleLayout.SINGLE_LINE));
            rule.setProperty("font-family", font);
        }
    }

    /**
     * Applies the font to a fixed set of UI selectors for book and chapter selectors, buttons,
     * group titles, number buttons, song number and title, and search entries; a null rule list is
     * skipped.
     */
    private void applyFontToStyles(StyleRuleList styles, String font, StyleRuleList defaultIn) {
        if (styles != null) {
            applyFontToStyle(styles, "ui.selector.book", font, defaultIn);
            applyFontToStyle(styles, "ui.selector.chapter", font, defaultIn);
            // apply font to buttons
            applyFontToStyle(styles, "ui.button.book-list", font, defaultIn);
            applyFontToStyle(styles, "ui.button.book-grid", font, defaultIn);
            // apply font to headings and number buttons
            applyFontToStyle(styles, "ui.text.book-group-title", font, defaultIn);
            applyFontToStyle(styles, "ui.button.chapter-number", font, defaultIn);
            applyFontToStyle(styles, "ui.button.chapter-intro", font, defaultIn);
            applyFontToStyle(styles, "ui.button.verse-number", font, defaultIn);
            applyFontToStyle(styles, "ui.song.number", font, defaultIn);
            applyFontToStyle(styles, "ui.song.title", font, defaultIn);
            // default style for search result entries
            applyFontToStyle(styles,"ui.search.entry-text", font, defaultIn);
        }
    }

    /**
     * Does nothing in single-pane mode. The catalog rules get the name of the first configured
     * font face, or "" when there is none. Each collection's rules get that collection's font
     * family, and each book with non-empty render options gets its own font, with missing rules
     * copied from its collection's rules before the catalog.
     */
    private void applyDefaultFonts() {
        if (publication.isSinglePane())
            return;
        // add separate styles for fonts:
        StyleRuleList styles = publication.getCatalog().getStyleRules();
        FontFace title = publication.getCatalog().getFontConfig().getFirst();
        String font = title != null ? title.getName() : "";

        applyFontToStyles(styles, font, null);
        for (BookCollection volume: this.publication.getCollections()) {
            StyleRuleList volumeRules = volume.getRenderContext().getStyleRules();
            applyFontToStyles(volumeRules, volume.getRenderContext().getFontFamily(), null);
            for (BookModel book: volume.getBooks()) {
                if (!book.getRenderOptions().isEmpty()) {
                    String bookFont = book.getRenderOptions().getFontFamily();
                    applyFontToStyles(book.getRenderOptions().getStyleRules(), bookFont, volumeRules);
                }
            }
        }
    }

    /**
     * Resolves the selector against the narrowest open scope, the current book's rules, then the
     * current collection's, then the list passed in. Afterwards it clears that scope's modified
     * flag, as the element handlers do after setting values read from the document.
     */
    @Override
    protected StyleRule resolveStyle(String selector, StyleRuleList styleRules) {
        StyleRule rule = super.resolveStyle(selector, currentBook != null ? currentBook.getRenderOptions().getStyleRules() :
                currentVolume != null ? currentVolume.getRenderContext().getStyleRules() : styleRules);
        if (currentBook != null)
            currentBook.getRenderOptions().setModified(false);
        else if (currentVolume != null)
            currentVolume.getRenderContext().setModified(false);
        return rule;
    }

    /**
     * Also passes the publication to the base class as its definition; every callback below reads
     * this field, so it must be set before parsing.
     */
    public void setPublication(ReaderSession publication) {
        this.publication = publication;
        super.setDefinition(publication);
    }

    /**
     * Sets the book that book-scoped elements write into; handling a closing BOOK sets it back to
     * null.
     */
    public void setCurrentBook(BookModel book) {
        this.currentBook = book;
    }

    public void setCurrentVolume(BookCollection volume) {
        this.currentVolume = volume;
    }

    /**
     * Handles an element together with its collected text. The BOOK, BOOKS, LAYOUT and AUDIO cases
     * clear their context here, so the code treats this call as the point where an element's
     * content is complete.
     */
    @Override
    protected void handleElementText(String element, String text) {
        super.handleElementText(element, text);

        switch (BookAttribute.fromKey(element)) {
            case UNKNOWN:
                return;
            // Before the book context closes, missing audio chapters are filled when not in
            // single-pane mode, and a picture story with exactly one active section and no layout
            // is switched to SINGLE_FILE.
            case BOOK:
                if (currentBook != null) {
                    if (!publication.isSinglePane())
                        this.fillMissingChapters();
                    // a picture story with a single section is contained in one file
                    if (currentBook.isPictureStoryType() && currentBook.countActiveSections() == 1)
                        if (currentBook.getLayout() == LayoutType.NONE)
                            currentBook.setLayout(LayoutType.SINGLE_FILE);

                    // Clearing both book and style scope means later elements go to the
                    // collection, and style elements are ignored until another STYLES_INFO or
                    // BOOKS opens a scope.
                    currentBook = null; // reset
                    currentStyles = null;
                }
                return;
            case BOOKS:
                currentVolume = null;
                currentStyles = null;
                return;
            case BOOK_COLLECTION_NAME:
                if (currentVolume != null) {
                    String lang = TextUtils.isNotBlank(language) ? language : TranslationList.defaultKey;
                    currentVolume.getNames().putValue(lang, text);
                }
                return;
            case BOOK_COLLECTION_ABBREV:
                if (currentVolume != null) {
                    String lang = TextUtils.isNotBlank(language) ? language : TranslationList.defaultKey;
                    currentVolume.getAbbreviations().putValue(lang, text);
                }
                return;
            case LAYOUT:
                currentLayout = null;
                return;
            case FOOTER:
                // language is null only when no FOOTER start set it, because the start turns a
                // missing lang into "".
                if (language == null)
                    return;
                textBuffer += text;
                // Literal backslash-n pairs in the text become real line breaks, so the two
                // characters \ and n between words split the footer into two lines.
                String footerText = textBuffer.replace("\\n", "\n");

                // The footer goes to the open book's content group, otherwise to the collection's
                // translations, and is dropped when neither is open.
                TranslationList translations;
                if (currentBook != null) {
                    translations = currentBook.getContentGroup();
                } else if(currentVolume != null) {
                    translations = currentVolume.getTranslations();
                } else {
                    return;
                }
                translations.addValue(language, footerText);
                return;
            case COVER_FILENAME:
                if (epubData != null) {
                    epubData.add(text);
                }
                return;
            // Completes the audio entry of the current section using the attributes read when this
            // element started, with the element text as file name; a blank src falls back to the
            // catalog's default audio source.
            case BACKGROUND_FILENAME:
                if (currentAudioSource != null) {
                    AudioEntry audio = currentAudioSource.getAudioEntry();
                    audio.setLength(audioLength);
                    audio.setVolume(audioVolume);
                    audio.setFileName(text);
                    if (TextUtils.isNotBlank(audioKey)) {
                        audio.setKey(audioKey, true);
                    }
                    if (TextUtils.isBlank(audioSource)) {
                        audioSource = publication.getCatalog().getAudioSources().getDefaultValue();
                    }
                    audio.setSource(audioSource);
                }
                return;
            case AUDIO:
                currentAudioSource = null;
                return;
            // For b, i, u and a, the start handler appends the text gathered before the tag plus
            // the opening tag, and here the tag's own text and the closing tag are appended;
            // clearText runs after that copy.
            case B:
                textBuffer += text + "</b>";
                clearText();
                return;
            case I:
                textBuffer += text + "</i>";
                clearText();
                return;
            case U:
                textBuffer += text + "</u>";
                clearText();
                return;
            case A:
                textBuffer += text + "</a>";
                clearText();
                return;
            case SOURCE:
                // Only applied when the parent element is "book"; the text is stored as the book's
                // author.
                if (getParentElement().equals("book") && currentBook != null) {
                    currentBook.setAuthor(text);
                }
                return;
            // Under "book" the text becomes the book's language, under "additional-names" it is
            // added to the book's warnings list, and under any other parent it is ignored.
            case NAME:
                if (getParentElement().equals("book")) {
                    if (currentBook != null) {
                        currentBook.setLanguage(text);
                    }
                }
                else if (getParentElement().equals("additional-names") && currentBook != null) {
                    currentBook.getWarnings().add(text);
                }
                return;
            // Each of these stores the text into the book field named by the setter and is ignored
            // when no book is open; the pairing of element to field follows the code, for example
            // ABBREV sets the title and GROUP the subtitle.
            case SUB_GROUP:
                if (currentBook != null) {
                    currentBook.setPublisher(text);
                }
                return;
            case ABBREV:
                if (currentBook != null) {
                    currentBook.setTitle(text);
                }
                return;
            case GROUP:
                if (currentBook != null) {
                    currentBook.setSubtitle(text);
                }
                return;
            case AUDIO_IMAGE_FILENAME:
                if (currentBook != null) {
                    currentBook.setSortTitle(text);
                }
                return;
            case BOOK_DETAILS_FILENAME:
                if (currentBook != null) {
                    currentBook.setSubject(text);
                }
                return;
            case TIMING_FILENAME:
                if (currentAudioSource != null) {
                    currentAudioSource.setLabel(text);
                }
                return;
            case SONG_INDEX_BY_NUMBER_FILENAME:
                if (currentBook != null) {
                    currentBook.setAudioPath(text);
                }
                return;
            case SONG_INDEX_BY_TITLE_FILENAME:
                if (currentBook != null) {
                    currentBook.setVideoPath(text);
                }
                return;
            // Each element adds a new CanonName item to the collection, so repeated elements give
            // several items.
            case CANON_NAME:
                if (currentVolume != null) {
                    CanonName canonName = new CanonName();
                    canonName.setValue(text);
                    currentVolume.addItem(canonName);
                }
                return;
            case CONTENTS_FILENAME:
                publication.getContentsStore().setFileName(text);
                return;
            // Sets the text of the annotation for the current pageIndex, creating the annotation
            // if needed; before any PAGE this is page -1.
            case IMAGE_FILENAME:
                if (currentBook != null) {
                    currentBook.getOrCreateAnnotation(pageIndex).setText(text);
                }
                return;
        }
    }

    @Override
    protected void handleElementStart(String element, Attributes attrib) {
        super.handleElementStart(element, attrib);
        BookAttribute attribute = BookAttribute.fromKey(element);
        // Only the first element's attribute is kept, which normally identifies the root element
        // for isBookDetails.
        if (elementType == null) {
            elementType = attribute;
        }
        switch (attribute) {
            // Each style element below changes the open scope only for a non-blank attribute, and
            // then clears the modified flag of that scope.
            case TEXT_FONT:
                if (currentStyles != null) {
                    String family = attrib.getValue("family");
                    if (TextUtils.isNotBlank(family)) {
                        currentStyles.setFontFamily(family);
                        currentStyles.setModified(false);
                    }
                }
                return;
            case TEXT_DIRECTION:
                if (currentStyles != null) {
                    String direction = attrib.getValue("value");
                    if (TextUtils.isNotBlank(direction)) {
                        currentStyles.setTextDirection(TextDirection.fromValue(direction));
                        currentStyles.setModified(false);
                        directionOverride = true;
                    }
                }
                return;
            case TEXT_SIZE:
                if (currentStyles != null) {
                    String size = attrib.getValue("value");
                    if (TextUtils.isNotBlank(size)) {
                        // The size is parsed with parseAllDigits rather than checked first with
                        // isAllDigits.
                        currentStyles.setTextSize(TextUtils.parseAllDigits(size));
                        currentStyles.setModified(false);
                    }
                }
                return;
            // Selects the book's render options when a book is open, otherwise the collection's
            // render context; with neither open, currentStyles keeps its previous value.
            case STYLES_INFO:
                if (currentBook != null) {
                    currentStyles = currentBook.getRenderOptions();
                } else if (currentVolume != null) {
                    currentStyles = currentVolume.getRenderContext();
                }
                return;
            case NUMERAL_SYSTEM:
                if (currentStyles != null) {
                    String value = attrib.getValue("value");
                    if (TextUtils.isNotBlank(value)) {
                        currentStyles.setNumeralSystem(IndicScript.fromLabel(value));
                        currentStyles.setModified(false);
                    }
                }
                return;
            case KEYBOARD_ID:
                if (currentStyles != null) {
                    String layoutId = attrib.getValue("value");
                    if (TextUtils.isNotBlank(layoutId)) {
                        currentStyles.setKeyboardId(layoutId);
                        currentStyles.setModified(false);
                    }
                }
                return;
            case LANGUAGE_CODE:
                if (currentStyles != null) {
                    String code = attrib.getValue("value");
                    if (TextUtils.isNotBlank(code)) {
                        currentStyles.setLanguageCode(code);
                        currentStyles.setModified(false);
                    }
                }
                return;
            case MARKER:
                String tagName = attrib.getValue("name");
                String tagType = attrib.getValue("type");
                // A marker needs both name and type. A spec is created for any type, but flags are
                // only set for character styles (character styling plus inline) and paragraph
                // styles.
                if (tagName != null && tagType != null) {
                    StyleType specType = StyleType.fromValue(tagType);
                    StyleSpec tagSpec = publication.getCatalog().getStyleSpecs().createSpec(tagName, specType);
                    EnumSet<ElementType> elementTypes;
                    switch (specType) {
                        case CHARACTER_STYLE:
                            elementTypes = EnumSet.of(ElementType.CHARACTER_STYLING, ElementType.INLINE);
                            tagSpec.setFlags(elementTypes);
                            break;
                        case PARAGRAPH_STYLE:
                            elementTypes = EnumSet.of(ElementType.PARAGRAPH);
                            tagSpec.setFlags(elementTypes);
                            break;
                        default:
                            // ignore unknown tag
                            break;
                    }
                }
                return;
            // The audio attributes are read now and used when this element's text is handled.
            case BACKGROUND_FILENAME:
                readAudioAttributes(attrib);
                return;
            // Creates the collection from the id attribute and makes its render context the
            // current style scope; lang is applied only when non-blank.
            case BOOKS:
                String ident = attrib.getValue("id");
                currentVolume = publication.addCollection(ident);
                String collectionLanguage = attrib.getValue("lang");
                if (TextUtils.isNotBlank(collectionLanguage))
                    currentVolume.setLanguage(collectionLanguage);
                currentStyles = currentVolume.getRenderContext();
                return;
            case BOOK_COLLECTION_NAME:
            case BOOK_COLLECTION_ABBREV:
                language = attrib.getValue("lang");
                return;
            case FOOTER:
                language = attrib.getValue("lang");
                if (language == null)
                    language = "";
                textBuffer = "";
                return;
            case BOOKSHELF:
                if (currentVolume != null) {
                    String id = attrib.getValue("id");
                    if (id != null)
                        currentVolume.setBookshelf(id);
                }
                return;
            // Nothing happens without an id, so later book elements fall back to whatever book is
            // still open. A missing type gives BookType.DEFAULT, group and subgroup set the same
            // fields as the GROUP and SUB_GROUP elements, and a format equal to "html" in any case
            // gives HTML while any other value gives SFM.
            case BOOK:
                String id = attrib.getValue("id");
                if (id != null) {
                    currentBook = currentVolume.addBook(id);
                    String type = attrib.getValue("type");
                    if (type != null) {
                        BookType bookType = BookType.fromValue(type);
                        currentBook.setBookType(bookType);
                    }
                    else
                        currentBook.setBookType(BookType.DEFAULT);
                    String bloom = attrib.getValue("bloom");
                    if (bloom != null) {
                        boolean autoDetect = TextUtils.parseBoolean(bloom, false);
                        currentBook.setHtmlParsed(autoDetect);
                        if (autoDetect) {
                            this.bloomEnabled = true;
                        }
                    }
                    String group = attrib.getValue("group");
                    if (group != null) {
                        currentBook.setSubtitle(group);
                    }
                    String subgroup = attrib.getValue("subgroup");
                    if (subgroup != null) {
                        currentBook.setPublisher(subgroup);
                    }
                    String format = attrib.getValue("format");
                    if (format != null) {
                        RenderMode renderMode = format.equalsIgnoreCase("html") ? RenderMode.HTML : RenderMode.SFM;
                        currentBook.setRenderMode(renderMode);
                    }
                }
                return;
            case LAYOUT:
                String layoutMode = attrib.getValue("mode");
                if (layoutMode != null) {
                    currentLayout = publication.getCatalog().getLayoutConfig().forMode(LayoutMode.fromKey(layoutMode));
                    if (currentLayout != null) {
                        String enabled = attrib.getValue("enabled");
                        // Boolean.parseBoolean returns true only for "true" in any case, so a
                        // value like "yes" disables the layout.
                        if (enabled != null)
                            currentLayout.setEnabled(Boolean.parseBoolean(enabled));
                    }
                }
                return;
            case LAYOUTS:
                String defaultMode = attrib.getValue("default");
                if (defaultMode != null) {
                    publication.getCatalog().getLayoutConfig().setDefaultLayout(LayoutMode.fromKey(defaultMode));
                }
                return;
            case LAYOUT_COLLECTION:
                String collectionId = attrib.getValue("id");
                String collectionType = attrib.getValue("type");
                // Items with an id are added only if the publication has that collection. Items
                // with only a name are added without that check and remembered for endDocument to
                // title; the type defaults to MAIN.
                if (collectionId != null) {
                    ViewType type = collectionType != null ? ViewType.fromValue(collectionType) : ViewType.MAIN;
                    if (currentLayout != null && publication.hasCollection(collectionId))
                        currentLayout.getItems().addItem(type, collectionId);
                } else {
                    String collectionName = attrib.getValue("name");
                    if (collectionName != null && currentLayout != null) {
                        ViewType type = collectionType != null ? ViewType.fromValue(collectionType) : ViewType.MAIN;
                        ViewItem item = currentLayout.getItems().addItem(type, collectionName);
                        layoutItems.add(item);
                    }
                }
                return;
            case AUDIO_STORY_BOOK:
                if (currentBook != null) {
                    String layout = attrib.getValue("mode");
                    if (layout != null)
                        currentBook.setLayout(LayoutType.fromValue(layout));
                }
                return;
            case AUDIO_CHAPTERS:
                String pages = attrib.getValue("value");
                if (pages != null)
                    currentBook.setPageRange(pages);
                return;
            case PORTIONS:
                if (currentBook != null) {
                    String portions = attrib.getValue("value");
                    if (TextUtils.isNotBlank(portions))
                        currentBook.setPortions(portions);
                }
                return;
            case CHAPTER_NUMBERS:
                String chapters = attrib.getValue("value");
                if (TextUtils.isNotBlank(chapters))
                    currentBook.setSelectedPages(chapters);
                return;
            case VERSE_MAPPING:
                String fromRef = attrib.getValue("from");
                String toRef = attrib.getValue("to");
                if (currentBook != null && TextUtils.isNotBlank(fromRef) && TextUtils.isNotBlank(toRef)) {
                    currentBook.getTextLayout().addStringMapping(fromRef, toRef);
                }
                return;
            case FILE:
                String fileName = attrib.getValue("name");
                if (TextUtils.isNotBlank(fileName) && currentBook != null) {
                    MediaItem mediaItem = currentBook.getMediaItems().getOrCreate(fileName);
                    String key = attrib.getValue("obf");
                    if (TextUtils.isNotBlank(key)) {
                        mediaItem.setObf(key);
                    }
                    String text = attrib.getValue("index");
                    if (TextUtils.isNotBlank(text)) {
                        mediaItem.setIndex(text);
                    }
                }
                return;
            case COUNT:
                // For example c="50" and i="3" set a selected count of 50 and a last page of 3,
                // and add 53 to the collection's page count. A missing attribute stores 0 and adds
                // nothing, and a non-numeric one makes Integer.parseInt throw
                // NumberFormatException.
                String countAvailable = attrib.getValue("c");
                if (countAvailable != null) {
                    int chapterCount = Integer.parseInt(countAvailable);
                    currentBook.setSelectedCount(chapterCount);
                    currentVolume.addPageCount(chapterCount);
                }
                else {
                    currentBook.setSelectedCount(0);
                }
                String count = attrib.getValue("i");
                if (count != null) {
                    int selectedCount = Integer.parseInt(count);
                    currentBook.setLastPage(selectedCount);
                    currentVolume.addPageCount(selectedCount);
                }
                else {
                    currentBook.setLastPage(0);
                }
                return;
            case EPUB:
                if (currentBook != null) {
                    epubData = currentBook.getExtras();
                } else if (currentVolume != null) {
                    epubData = currentVolume.getExtraElements();
                }
                return;
            case PAGE:
                String index = attrib.getValue("num");
                // Only an all-digit num changes pageIndex; otherwise the previous page stays
                // current, and char is then ignored too.
                if (TextUtils.isAllDigits(index)) {
                    pageIndex = TextUtils.parseAllDigits(index);
                    String pageType = attrib.getValue("char");
                    if (TextUtils.isNotBlank(pageType)) {
                        currentBook.getOrCreateAnnotation(pageIndex).setCharacter(pageType);
                    }
                }
                return;
            case IMAGE_MOTION:
                String startScale = attrib.getValue("start");
                String endScale = attrib.getValue("end");
                // Both scales are required; the motion is added to the annotation for the current
                // page, so several can build up for one page.
                if (startScale != null && endScale != null) {
                    ImageMotion motion = new ImageMotion(startScale, endScale);
                    currentBook.getOrCreateAnnotation(pageIndex).addImageMotion(motion);
                }
                return;
            case B:
                textBuffer += getText() + "<b>";
                return;
            case I:
                textBuffer += getText() + "<i>";
                return;
            case U:
                textBuffer += getText() + "<u>";
                return;
            case A:
                String ref = attrib.getValue("href");
                // The href value is inserted between quotes as given, with no escaping.
                textBuffer += getText() + "<a href=\"" + ref + "\">";
                return;
            // Inside a book, the chapter attribute takes precedence over pageIndex to pick the
            // section, and audioChapterFound is set as soon as the number is non-negative, even if
            // no section is returned. Outside a book a pending entry with an empty id is created
            // instead, and handleElementEnd fills it.
            case AUDIO:
                currentAudioSource = null;
                pendingAudio = null;
                if (currentBook != null) {
                    int source = pageIndex;
                    String chapter = attrib.getValue("chapter");
                    if (chapter != null)
                        source = TextUtils.parseAllDigits(chapter);
                    if (source >= 0) {
                        currentAudioSource =  currentBook.getSection(source);
                        audioChapterFound = true;
                    }
                    if (currentAudioSource != null) {
                        String playbackMode = attrib.getValue("background");
                        if (playbackMode != null)
                            currentAudioSource.setPlaybackMode(StartPlaybackMode.fromValue(playbackMode));
                    }
                    if (currentAudioSource != null) {
                        String duration = attrib.getValue("duration");
                        if (duration != null)
                            currentAudioSource.setDuration(duration);
                    }
                } else {
                    pendingAudio = publication.createAudioEntry("");
                }
                return;
            default:
                break;
        }
    }

    @Override
    protected void readAudioAttributes(Attributes attrib) {
        super.readAudioAttributes(attrib);
        audioId = attrib.getValue("id");
        audioSource = attrib.getValue("src");
        String len = attrib.getValue("len");
        // Values that are not all digits fall back to defaults, so volume="80" gives 80 while
        // volume="80%" gives 100.
        audioLength = TextUtils.isAllDigits(len) ? TextUtils.parseAllDigits(len) : 0;
        String volume = attrib.getValue("volume");
        audioVolume = TextUtils.isAllDigits(volume) ? TextUtils.parseAllDigits(volume) : 100;
        audioKey = attrib.getValue("obf");
    }

    @Override
    protected void handleElementEnd(String element) {
        super.handleElementEnd(element);
        // When the parent is "book" or "book-details", the element argument becomes the book's
        // short name; when it is "audio", it becomes the file name or key of the audio entry.
        String key = getParentElement();
        if (key.equals("book") || key.equals("book-details")) {
            if (currentBook != null)
                currentBook.setShortName(element);
        }
        else if (key.equals("audio")) {
            // check for empty audio source
            if (TextUtils.isBlank(audioSource)) {
                audioSource = publication.getCatalog().getAudioSources().getDefaultValue();
            }
            if (currentAudioSource != null) {
                AudioEntry audio;
                // An id makes a new entry for the section and marks the book FILE_PER_PHRASE;
                // without an id the section's existing entry from findAudio is reused and
                // overwritten.
                if (TextUtils.isNotBlank(audioId)) {
                    audio = currentAudioSource.createAudio();
                    audio.setId(audioId);
                    if (currentBook != null) {
                        if (currentBook.getLayout() != LayoutType.FILE_PER_PHRASE) {
                            currentBook.setLayout(LayoutType.FILE_PER_PHRASE);
                        }
                    }
                } else {
                    audio = currentAudioSource.findAudio();
                }
                audio.setLength(audioLength);
                audio.setVolume(audioVolume);
                audio.setSource(audioSource);
                audio.setFileName(element);
                if (TextUtils.isNotBlank(audioKey)) {
                    audio.setKey(audioKey, true);
                }
            }
            else if (this.pendingAudio != null) {
                pendingAudio.setSource(audioSource);
                pendingAudio.setLength(audioLength);
                // The pending entry receives two setKey calls: first the element as a non-flagged
                // key, then the obf value with the flag set.
                pendingAudio.setKey(element, false); // key contains filename
                pendingAudio.setKey(audioKey, true); // key
            }
        }
        // Cleared after every element end, so a src value read for one element never carries into
        // a later audio element.
        audioSource = null; // reset to initial state
    }

    @Override
    protected SyncSettings resolveTarget(String tag) {
        SyncSettings settings = super.resolveTarget(tag);
        // Only the tag "sync" is redirected to the catalog's sync settings; any other tag keeps
        // the base class result.
        return TextUtils.isNotBlank(tag) && tag.equals("sync") ? publication.getCatalog().getSyncSettings() : settings;
    }

    @Override
    protected void setSettingValue(String name, String value) {
        super.setSettingValue(name, value);
        // "main" goes to the catalog, with input-buttons stored through its own setter. Other
        // scopes are tried in order: "bc" with an open collection, "epub", "layout" with an open
        // layout, then any open book. So "bc" without a collection lands in the book's options,
        // and with no book as well the value is dropped.
        String scope = getSettingsScope();
        if (scope.equals("main")) {
            if (name.equals("input-buttons")) {
                publication.getCatalog().setInputButtons(value);
            }
            else {
                publication.getCatalog().setValue(name, value);
            }
        }
        else {
            PreferenceStore settings;
            if (scope.equals("bc") && currentVolume != null) {
                settings = currentVolume.getOptions();
            }
            else if (scope.equals("epub")) {
                settings = publication.getCatalog().getEpubSettings();
            }
            else if (scope.equals("layout") && currentLayout != null) {
                settings = currentLayout.getSettings();
            }
            else if (currentBook != null) {
                settings = currentBook.getBookOptions();
            }
            else {
                return;
            }
            settings.put(name, value);
        }
    }

    @Override
    protected ColorScheme getSettingsStore(String scope) {
        // Only "main" and "books" have color schemes; any other scope gets null.
        return scope.equals("main") ? publication.getCatalog().getColorScheme() :
                scope.equals("books") ? publication.getCatalog().getBooksScheme() : null;
    }

    @Override
    public void endDocument() {
        super.endDocument();
        // If no AUDIO element inside a book gave a chapter, a catalog with exactly one audio
        // source of type NONE is emptied; two or more sources are left as they are.
        if (!audioChapterFound) {
            // without chapter audio, drop a single catalog entry that has no audio source
            ArrayList<AudioSource> catalogEntries = publication.getCatalog().getAudioSources();
            if (catalogEntries.size() == 1) {
                if (catalogEntries.get(0).getType() == AudioSourceType.NONE)
                    catalogEntries.clear();
            }
        }
        publication.assignIds();
        // When some book set bloomEnabled and the publication is not single-pane, swiping between
        // books is turned off, and search and the chapter number in the app bar are also turned
        // off when allBooksAvailable is true.
        if (!publication.isSinglePane() && bloomEnabled) {
            PreferenceStore settings = publication.getCatalog().getPreferences();
            // books with Bloom content: no swiping between books
            settings.setBoolean("book-swipe-between-books", false);
            if (this.publication.allBooksAvailable()) {
                settings.setBoolean("search", false);
                settings.setBoolean("show-chapter-number-on-app-bar", false);
            }
        }
        applyDefaultFonts();
        registerStyleMarkers();
        // Titles come from the display name of the collection with the item's name; items with no
        // matching collection keep their current title.
        if (!layoutItems.isEmpty()) {
            // set the titles of the layout items from their collections
            for (ViewItem item: layoutItems) {
                String name = item.getName();
                BookCollection volume = publication.findCollectionByName(name);
                if (volume != null)
                    item.setTitle(volume.getDisplayName());
            }
        }
        // Runs after the font, marker and layout steps, so its setting moves and direction
        // override are the last changes made to the publication.
        finalizeSettings();
    }

    @Override
    protected ImageSet getImageSet(String element) {
        // While a book is open its illustration set is used; otherwise the base class decides.
        return currentBook != null ? currentBook.getIllustration() : super.getImageSet(element);
    }

    @Override
    protected LegalNotice getRootStyle() {
        // The open book's metadata takes precedence, then the open collection's legal notice, and
        // null is returned when neither is open.
        return currentBook != null ? currentBook.getMetadata() :
               currentVolume != null ? currentVolume.getLegalNotice() : null;
    }

    public ReaderSession getPublication() {
        return this.publication;
    }
}
