package app.book.model;

import app.lib.reader.common.base.BaseSession;
import app.lib.reader.common.base.SettingsProvider;
import text.model.ContentHandler;
import text.model.LegalNotice;
import text.model.LocaleEntry;
import text.model.LocalizedName;
import text.model.PreferenceStore;
import app.core.base.content.text.model.color.ColorEntry;
import app.core.base.content.text.model.color.ColorScheme;
import app.lib.reader.common.base.data.color.ColorTheme;
import app.field.FieldConfig;
import app.field.FieldConfigList;
import app.field.FieldType;
import app.text.Localizer;
import app.text.TextUtils;
import app.lib.reader.common.book.audio.AudioPlayer;
import app.lib.reader.common.book.catalog.Catalog;
import app.lib.reader.common.book.catalog.CatalogFormat;
import app.lib.reader.common.book.catalog.ViewConfig;
import app.lib.reader.common.book.catalog.ViewItem;
import app.lib.reader.common.book.history.ContentsStore;
import app.placeholder.PlaceholderRenderer;
import app.book.render.LayoutMode;
import lib.app.core.model.common.config.InterfaceConfig;
import app.reader.lib.core.common.model.AudioEntry;
import base.app.core.lib.common.model.books.BookEntry;
import base.app.core.lib.common.model.books.BookIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supplies the catalog as the settings provider and overrides text resolution, the book index and
 * settings building of BaseSession.
 */
public class ReaderSession extends BaseSession {
	/**
	 * Reset together with the session whenever it is present.
	 */
	private PlaceholderRenderer sessionHelper;
	private Catalog catalog;
	private ContentsStore contentsStore;
	private List<BookCollection> collections;
	/**
	 * Keyed by the upper-case collection id so lookups ignore case; filled by addCollection for
	 * collections that already have an id and by assignIds for the rest.
	 */
	private Map<String, BookCollection> collectionIndex;
	/**
	 * Built lazily by getBookIndex and dropped by reset so the next call rebuilds it from the
	 * current collections.
	 */
	private BookIndex bookIndex;
	private BookModel currentBook;
	/**
	 * Collections shown in the panes, in pane order; the first one is the primary collection. Null
	 * after reset and recreated on first use.
	 */
	private List<BookCollection> selectedCollections;

	/**
	 * When set, it takes precedence over the current book's title page in getEffectiveChapter.
	 */
	private Passage forcedChapter;
	private List<SearchResult> searchResults;
	private String currentId;
	private boolean reloadNeeded;
	private AudioPlayer audioPlayer = null;
	private ContentHandler contentHandler = null;
	/**
	 * Audio entries that belong to no book; reset does not clear this list.
	 */
	private List<AudioEntry> audioEntries = new ArrayList<AudioEntry>();
	private String scrollToPosition = null;
	private boolean editMode = false;
	
	/**
	 * The containers must exist before reset() runs, because reset clears them rather than
	 * creating them.
	 */
	public ReaderSession(String catalogDirectory) {
		catalog = new Catalog(catalogDirectory);

		collections = new ArrayList<BookCollection>();
		collectionIndex = new HashMap<String, BookCollection>();
		contentsStore = new ContentsStore();

		reset();
	}


	/**
	 * Keeps the same catalog object and resets it in place. Leaves the audio player, search
	 * results, audio entries, scroll position and edit mode untouched; currentId becomes the empty
	 * string rather than null, so hasCurrentId is false afterwards.
	 */
	@Override
	public void reset() {
		super.reset();
		catalog.reset();
    
		collections.clear();
		collectionIndex.clear();
		bookIndex = null;
		
		currentBook = null;
		forcedChapter = null;
		currentId = "";

		selectedCollections = null;
		reloadNeeded = false;

		contentHandler = null;
		
		if (sessionHelper != null)
      sessionHelper.reset();
	}


	/**
	 * The catalog doubles as the settings provider, so settings are read and written through the
	 * same object as the app definition.
	 */
	@Override
  public SettingsProvider getSettingsProvider() {
		return catalog;
	}
  
  
  @Override
  protected String resolveText(String id) {
    String value = super.resolveText(id);
  
    if (id.startsWith("copyright")) {
      // Group 1 is the run of word characters after the dash and may be empty; group 2 is
      // everything after the first colon and is null when there is no colon.
      Pattern pattern = Pattern.compile("copyright-(\\w*)(?::(.*))?");
      Matcher matcher = pattern.matcher(id);
      
      if (!matcher.find())
        return value;
      
      String type = matcher.group(1); 
      String key = matcher.group(2);
      String sectionKey = null;
      
      if (TextUtils.isNotBlank(type)) {
        BookCollection collection = null;
        
        // A collection is looked up only when a key follows the colon; the lookup ignores case.
        if (TextUtils.isNotBlank(key))
          collection = findCollectionByKey(key);
        
        // Falls back to the first collection when there is no key or the key matches no
        // collection.
        LegalNotice legalNotice = (collection == null ? getDefaultCollection() : collection).getLegalNotice();
          
        // The section key is the prefix joined to the type, limited to the three known types.
        if (type.equals("audio"))
          sectionKey = "copyright-audio";
        else if (type.equals("text"))
          sectionKey = "copyright-text";
        else if (type.equals("images"))
          sectionKey = "copyright-images";
        else
          return value;        

        return legalNotice.getNotice(sectionKey);
      }
      
      return value;
    } else if (id.startsWith("license")) {
      Pattern pattern = Pattern.compile("license-(\\w*)(?::(.*))?");
      Matcher matcher = pattern.matcher(id);
      
      if (!matcher.find())
        return value;
      
      String type = matcher.group(1); 
      String key = matcher.group(2);
      String sectionKey = null;
      
      if (TextUtils.isNotBlank(type)) {
        BookCollection collection = null;
        
        if (TextUtils.isNotBlank(key))
          collection = findCollectionByKey(key);
        
        LegalNotice legalNotice = (collection == null ? getDefaultCollection() : collection).getLegalNotice();
          
        if (type.equals("audio"))
          sectionKey = "license-audio";
        else if (type.equals("text"))
          sectionKey = "license-text";
        else if (type.equals("images"))
          sectionKey = "license-images";
        else
          return value;        

        return legalNotice.getNotice(sectionKey);
      }
      
      return value;
    }

    return value;
  }  
  

	public InterfaceConfig getInterfaceConfig() {
		return getCatalog().getInterfaceConfig();
	}


	/**
	 * The verse the page scrolls to when it is loaded, or null.
	 */
	public String getScrollToPosition() {
		return scrollToPosition;
	}


	public void setScrollToPosition(String verse) {
		scrollToPosition = verse;
	}


	/**
	 * True while the chapter is edited as USFM text.
	 */
	public boolean isEditMode() {
		return editMode;
	}


	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}


	/**
	 * True when a Bloom book can go back to other books of the app.
	 */
	public boolean showBackButton() {
		return getDefaultCollection() != null && getDefaultCollection().getBooks().size() > 1;
	}


	/**
	 * True when the app's text files are not compressed.
	 */
	public boolean isPlainText() {
		return TextUtils.isBlank(getCatalog().getPreferences().getString("compression"));
	}


	/**
	 * True when the app has a single collection, so only one pane can show.
	 */
	public boolean isSinglePane() {
		// True for zero collections as well as for one.
		return collections.size() < 2;
	}


	/**
	 * Adds an audio file that belongs to no book.
	 */
	public AudioEntry createAudioEntry(String id) {
		// The stored entry itself is returned, so the caller finishes configuring it after it is
		// already in the list.
		AudioEntry entry = new AudioEntry();
		entry.setId(id);
		audioEntries.add(entry);
		return entry;
	}


	public boolean containsBook(String id) {
		for (BookCollection collection : getCollections())
			if (collection.hasBook(id))
				return true;
		
		return false;
	}

	
	/**
	 * Collections without an id are left out of the index until assignIds gives them one. A second
	 * collection with the same id replaces the first in the index while both stay in the list.
	 */
	public BookCollection addCollection(String id) {
		BookCollection collection = new BookCollection(id);
		collections.add(collection);
		if (collection.hasId())
			collectionIndex.put(collection.getId().toUpperCase(), collection);
		
		return collection;
	}

	
	/**
	 * The counter advances once per collection in list order, including those that already have an
	 * id, so a generated id follows the collection's position. When the id built from the counter
	 * is taken (checked ignoring case), the counter is raised until a free one is found and stays
	 * raised for later collections. Example: for [A without id, B holding the id built from 1], A
	 * skips that id and takes the one built from 2; B then moves the counter to 3.
	 */
	public void assignIds() {
		int counter = 0;
		
		for (BookCollection collection : collections) {
			counter++;
			
			if (!collection.hasId()){
				String id = null;
				
				do {
					id ="C" + TextUtils.padNumber(counter, 2);
					if (hasCollectionId(id))
						counter++;
					else
						break;
				} while (true);
				
				collection.setId(id);
				// Indexing the new id keeps findCollectionById on its fast path for generated ids.
				collectionIndex.put(id.toUpperCase(), collection);
			}
		}
	}


	/**
	 * Runs over every book of every collection; applyViewConfig calls it after the pane selection
	 * changes.
	 */
	public void clearBookState() {
		for (BookCollection collection : getCollections())
			for (BookModel book : collection.getBooks())
				book.clearState();
	}

    
	public BookModel getCurrentBook() {
		return currentBook;
	}
	

	/**
	 * Returns null only when nothing is selected and no collection exists.
	 */
	public BookCollection getPrimaryCollection() {
    if (!getSelectedCollections().isEmpty())
      return getSelectedCollections().get(0);
      
    return getDefaultCollection(); 
	}

	
	/**
	 * Created lazily. applyViewConfig refills this same list in place, so a caller holding the
	 * list sees the new selection.
	 */
	public List<BookCollection> getSelectedCollections() {
    if (selectedCollections == null)
      selectedCollections = new ArrayList<BookCollection>();

		return selectedCollections;
	}
	
	
	public Passage getForcedChapter() {
		return forcedChapter;
	}
	

	/**
	 * A forced chapter wins; otherwise the current book's title page is used when it has one, else
	 * the result is null.
	 */
	public Passage getEffectiveChapter() {
		Passage chapter = getForcedChapter();
		
		if (chapter == null) {
			BookModel book = getCurrentBook();
			if (book != null && book.hasTitlePage())
				chapter = book.getTitlePage();
		}

		return chapter;
	}


	public String getCurrentId() {
		return currentId;
	}


	public BookModel getPrimaryBook() {
		BookCollection collection = getPrimaryCollection();
		return (collection != null ? collection.getPrimaryBook() : null);
	}
	
	
	/**
	 * The first collection added, or null when there are none.
	 */
	public BookCollection getDefaultCollection() {
		return (collections.size() > 0 ? collections.get(0) : null);
	}
	

	public boolean hasCollection(String id) {
		return (findCollectionById(id) != null);
	}


	/**
	 * Linear scan ignoring case; a blank or null id is never found.
	 */
	public boolean hasCollectionId(String id) {
		if (TextUtils.isNotBlank(id)) {
			for (BookCollection collection : collections)
				if (collection.getId().equalsIgnoreCase(id))
					return true;
		}
		
		return false;
	}

	
	public BookCollection findCollectionByKey(String id) {
		return findCollectionById(id);
	}
	
	
	/**
	 * A blank or null id gives null. The index is tried first with the upper-cased id; the scan
	 * then covers collections whose id is not in the index, comparing ids ignoring case.
	 */
	public BookCollection findCollectionById(String id) {
		BookCollection collection = null;
		
		if (TextUtils.isNotBlank(id)) {
			// first check the upper-case index

			collection = collectionIndex.get(id.toUpperCase());
			if (collection != null)
				return collection;

			// Then scan the list ignoring case
			
			for (BookCollection c : collections) {
				if (c.getId().equalsIgnoreCase(id)) {
					collection = c;
					break;
				}
			}
		}
		
		return collection;
	}
	

	/**
	 * Exact, case-sensitive match on the localized values. Collections are tried in order, and
	 * within each one the abbreviations before the names; the first match wins, or null is
	 * returned.
	 */
	public BookCollection findCollectionByName(String name) {
		BookCollection result = null;
		
		for (BookCollection collection : collections) {
			for (LocalizedName localizedName : collection.getAbbreviations())
				if (localizedName.getValue().equals(name)) {
					result = collection;
					break;
				}

			if (result == null)
				for (LocalizedName localizedName : collection.getNames())
					if (localizedName.getValue().equals(name)) {
						result = collection;
						break;
					}

			if (result != null)
				break;
		}
		
		return result;
	}

	
	/**
	 * Returns the first collection, in list order, that reports having the book id, or null.
	 */
	public BookCollection findCollectionContaining(String bookId) {
		for (BookCollection collection : collections)
			if (collection.hasBook(bookId))
				return collection;
		
		return null;
	}
	

	/**
	 * @return the book collections of this session
	 */
	public List<BookCollection> getCollections() {
		return collections;
	}


	/**
	 * @return the books of all collections by their codes, with the name and abbreviation of the first
	 * collection that has them; built on first use after a reset
	 */
	@Override
	public BookIndex getBookIndex() {
		// Each entry is built from the book's source id, language and title, in collection order
		// and then book order within each collection.
		if (bookIndex == null) {
			bookIndex = new BookIndex();
			for (BookCollection collection : getCollections())
				for (BookModel book : collection.getBooks())
					bookIndex.add(new BookEntry(book.getSourceId(), book.getLanguage(), book.getTitle()));
		}
		return bookIndex;
	}

	
	/**
	 * Keeps list order; collections without the option set are left out.
	 */
	public List<BookCollection> getSinglePaneCollections() {
	  List<BookCollection> list = new ArrayList<BookCollection>();
	  
	  for (BookCollection collection : getCollections())
  	  if (collection.getOptions().getBoolean("bc-allow-single-pane"))
  	    list.add(collection);
	  
	  return list;
	}
	

	public Catalog getCatalog() {
		return catalog;
	}


	public ContentsStore getContentsStore() {
		return contentsStore;
	}

	
	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}
	

	public ContentHandler getContentHandler() {
		return contentHandler;
	}
	
	
	public List<SearchResult> getSearchResults() {
		return searchResults;
	}


	public boolean hasCollections() {
		return !collections.isEmpty();
	}

	
	public boolean isContentsEnabled() {
		return getContentsStore().isEnabled();
	}

	
	public boolean hasCurrentBook() {
		return currentBook != null;
	}
	
	
	public boolean hasCurrentId() {
		return TextUtils.isNotBlank(currentId);
	}


	public boolean hasAnyAudio() {
		for (BookCollection collection : getCollections())
			if (collection.hasAudio())
				return true;
		
		return false;
	}
	
	
	/**
	 * Looks only at the first collection, unlike hasAnyAudio, which checks all of them.
	 */
	public boolean hasCollectionAudio() {
		return (getDefaultCollection() != null && getDefaultCollection().hasAudio());	
	}
	
	
	public boolean hasAudioPlayer() {
		return audioPlayer != null;
	}

	
	/**
	 * True only when at least one book exists and every book reports isBloomPlayer. The scan stops
	 * at the first book that does not; with no books at all, found stays false and the result is
	 * false.
	 */
	public boolean allBooksAvailable() {
	  boolean result = true;
	  boolean found = false;
	  
		for (BookCollection collection : collections) {
		  for (BookModel book : collection.getBooks()) {
		    result = book.isBloomPlayer();
		    found = true;
		    if (!result)
		      break;		      
		  }
		  if (!result)
		    break;
		}
		
		return found && result;
	}


	public boolean hasSearchResults() {
		return (searchResults != null && !searchResults.isEmpty());
	}
	

	/**
	 * Picks the layout config for the catalog's current layout mode and rebuilds the pane
	 * selection from it.
	 */
	public void refreshCatalog() {
	  LayoutMode layoutMode = getCatalog().getLayoutMode();
	  
    applyViewConfig(getCatalog().getLayoutConfig().forMode(layoutMode));
	}
	

	public void setCurrentBook(BookModel book) {
		currentBook = book;
	}
	
	
	public void setCurrentId(String id) {
		currentId = id;
	}
	

	public void setAudioPlayer(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
	

	public void setContentHandler(ContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}


	public void setForcedChapter(Passage chapter) {
		forcedChapter = chapter;
	}
	
	
	/**
	 * Rebuilds the selection in place from the view items, skipping ids that match no collection.
	 * With no match it falls back to the first collection. Outside single-pane mode, with fewer
	 * than two selected and more than one available, it adds the second collection, or the first
	 * if the second is already chosen. Example: items [C02] in two-pane mode, where C02 is the
	 * second collection, give [C02, C01]; no items give [C01, C02].
	 */
	public void applyViewConfig(ViewConfig viewConfig) {
		List<BookCollection> list = getSelectedCollections();
		boolean empty = (getCollections().size() == 0);
		
		list.clear();

		for (ViewItem item : viewConfig.getItems()) {
		  BookCollection collection = findCollectionById(item.getCollectionId());
		  
		  if (collection != null)
		    list.add(collection);
		}

		if (list.isEmpty() && !empty)
    	list.add(getCollections().get(0));
    
		if (viewConfig.getLayoutMode() != LayoutMode.SINGLE_PANE && list.size() < 2 && getCollections().size() > 1)
			list.add(getCollections().get(list.contains(getCollections().get(1)) ? 0 : 1));

		clearBookState();
	}


	/**
	 * Starts from the session-wide border setting. A book option overrides it: "show-border-intro"
	 * for expanded chapters, "show-border" otherwise. "yes" or "true" turns the border on and "no"
	 * or "false" turns it off; any other non-blank value leaves the default.
	 */
	public boolean isBorderVisible(BookModel book, Passage chapter) {
		boolean visible = isBorderEnabled();

		if (book != null) {
			String key = (chapter != null && chapter.isExpanded()) ? "show-border-intro" : "show-border";
			String value = book.getBookOptions().getString(key);

			if (TextUtils.isNotBlank(value)) {
				if (value.equals("yes") || value.equals("true"))
					visible = true;
				else if (value.equals("no") || value.equals("false"))
					visible = false;
			}
		}

		return visible;
	}


	/**
	 * A null slot counts as not blocking.
	 */
	private boolean blocksSinglePane(BookCollection collection) {
		return (collection != null && !collection.getOptions().getBoolean("bc-allow-single-pane") );
	}
	
	
	/**
	 * Null slots are skipped, so an array of only nulls counts as all blocked.
	 */
	private boolean allSinglePaneBlocked(BookCollection[] collections) {
		boolean result = true;

		for (BookCollection collection : collections) {
			if (collection == null)
				continue;
			
			result = result && blocksSinglePane(collection);
		}

		return result;
	}
	

	/**
	 * Compares by identity through countOccurrences; two null slots also count as a duplicate.
	 */
	private boolean hasDuplicates(BookCollection[] collections) {
		boolean hasDuplicates = false;
		
		for (BookCollection collection : collections) {
			if (countOccurrences(collections, collection) > 1) {
				hasDuplicates = true;
				break;
			}
		}

		return hasDuplicates;
	}
	

	/**
	 * Edits the array in place, keeping the slot at fixedIndex and returning false when that slot
	 * is null. It acts only when some collection appears twice or no slot allows single pane. Each
	 * other non-null slot is tried, in collection order, with collections not yet used; the first
	 * one that leaves at least one slot allowing single pane is kept, otherwise the slot is
	 * restored. Example: [A, A] with fixed index 0 and collections [A, B] becomes [A, B] when A or
	 * B allows single pane; if both block it, the array stays [A, A] and the result is false.
	 */
	public boolean replaceDuplicate(BookCollection[] collections, int fixedIndex) {
		BookCollection collection = collections[fixedIndex];
		boolean result = false;
		
		if (collection == null)
			return result;
		
		boolean hasDuplicates = hasDuplicates(collections);
		
		if (hasDuplicates || allSinglePaneBlocked(collections)) {
			List<Integer> changeableIndices = new ArrayList<Integer>();
			int counter = 0;
			
			for (BookCollection col : collections) {
				if (counter != fixedIndex)
					changeableIndices.add(counter);

				counter++;
			}		

			List<BookCollection> allCollections = getCollections();
			List<BookCollection> usedCollections = new ArrayList<BookCollection>();
			usedCollections.add(collection);
			
			for (Integer index : changeableIndices) {
				BookCollection toReplace = collections[index];
				if (toReplace == null)
					continue;
				
				for (BookCollection col : allCollections) {
					if (usedCollections.contains(col))
						continue;
					
					collections[index] = col;
					
					if (!allSinglePaneBlocked(collections)) {
						usedCollections.add(col);
						result = true;

						break;
					}
					collections[index] = toReplace;
				}
			}
		}
		
		return result;
	}

		
	/**
	 * Counts slots holding the very same object, not equal ones.
	 */
	private int countOccurrences(BookCollection[] collections, BookCollection collection) {
		int count = 0;
		
		for (BookCollection col : collections)
			if (collection == col)
				count++;
		
		return count;
	}
	

	/**
	 * The book must not be null. The collection-and-book prefix is added only when
	 * book.getIllustration() contains the name. For example, collection "C01", book "GEN" and
	 * "a.jpg" give "illustrations/C01-GEN-a.jpg"; otherwise the result is "illustrations/a.jpg".
	 */
	public String getIllustrationPath(String illustrationName, BookCollection collection,
			BookModel book) {
		return "illustrations/" + (book.getIllustration().contains(illustrationName) ? idPrefix(collection, book) : "")
				+ illustrationName;
	}


	/**
	 * Empty when either argument is null, so callers can always concatenate the result.
	 */
	public static String idPrefix(BookCollection collection, BookModel book) {
		return (collection != null && book != null ? collection.getId() + "-" + book.getSourceId() + "-" : "");
	}

	protected static String localize(String id) {
		return Localizer.INSTANCE.translate(id);
	}

	
	/**
	 * Clears the list and appends fields in a fixed order, grouped by category name. Each field is
	 * added only when its "settings-..." switch in the preferences is on and the content supports
	 * it. The hint names the preference key the field edits, and the checked value shows the
	 * current choice.
	 */
	@Override
	protected void buildSettings(FieldConfigList settings) {
		Catalog catalog = getCatalog();
		PreferenceStore preferences = catalog.getSettings(); // the user's choices in place of the defaults
		boolean isTranslationSelected = catalog.isTranslationSelected();
  
		settings.clear();
    
    // Read once and shared by the verse number, verse layout and verse selection fields.
    boolean hasVerseNumbers = catalog.isOptionSet("has-verse-numbers");
		
		if (preferences.getBoolean("settings-verse-numbers") && isTranslationSelected && hasVerseNumbers) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);
			
			field.setName("Settings_Category_Text_Display");
			field.setLabel("Settings_Verse_Numbers");
			field.setHint("show-verse-numbers");
			field.setChecked(preferences.getBoolean("show-verse-numbers"));
		}

		if (preferences.getBoolean("settings-verse-layout") && isTranslationSelected && hasVerseNumbers) {
			FieldConfig field = settings.addField(FieldType.LIST);
			
			field.setName("Settings_Category_Text_Display");
			field.setLabel("Settings_Verse_Layout");
			field.setHint("verse-layout");
			field.setCheckedValue(preferences.getString("verse-layout"));
			
			String[] optionValues = {
					"Settings_Verse_Layout_Paragraphs",
					"Settings_Verse_Layout_One_Per_Line",
			};

			String[] optionKeys = {
					"paragraphs",
					"one-per-line",
			};

			field.setOptionValues(optionValues);
			field.setOptionKeys(optionKeys);
		}
		
		if (preferences.getBoolean("settings-show-border") && catalog.hasBorder()) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);
			
			field.setName("Settings_Category_Text_Display");
			field.setLabel("Settings_Show_Border");
			field.setDescription("Settings_Show_Border_Summary");
			field.setHint("border-enabled");
			// The border defaults to enabled when the user has never set it.
			field.setChecked(catalog.getUserSettings().getBoolean("border-enabled", true));
		}

		if (preferences.getBoolean("settings-red-letters") && isTranslationSelected) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);
			
			field.setName("Settings_Category_Text_Display");
			field.setLabel("Settings_Red_Letters");
			field.setDescription("Settings_Red_Letters_Summary");
			field.setHint("show-red-letters");
			field.setChecked(preferences.getBoolean("show-red-letters"));
		}
		
		if (preferences.getBoolean("settings-glossary-links") && isTranslationSelected &&	hasAnyAudio()) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);
			
      field.setName("Settings_Category_Text_Display");
			field.setLabel("Settings_Glossary_Words");
			field.setHint("show-glossary-words");
			field.setChecked(preferences.getBoolean("show-glossary-words"));
		}
		
		
		if (preferences.getBoolean("settings-audio-highlight-phrase") && catalog.isOptionSet("has-sync-audio")) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);

			field.setName("Settings_Category_Audio");
			field.setLabel("Settings_Audio_Highlight_Phrase");
			field.setDescription("Settings_Audio_Highlight_Phrase_Summary");
			field.setHint("audio-highlight-phrase");
			field.setChecked(preferences.getBoolean("audio-highlight-phrase"));
		}
		
		if (preferences.getBoolean("settings-audio-speed") && catalog.isOptionSet("has-audio")) {
			FieldConfig field = settings.addField(FieldType.LIST);

			field.setName("Settings_Category_Audio");
			field.setLabel("Settings_Audio_Speed");
			field.setHint("audio-speed");
			// Defaults to "1.0" when no speed is stored, which matches the key of the normal-speed
			// option.
			field.setCheckedValue(preferences.hasKey("audio-speed") ? preferences.getString("audio-speed") : "1.0");

			// The values are labels shown to the user and the keys are what gets stored; the
			// normal speed uses an interface string id as its label.
			String[] optionValues = new String[8];
			String[] optionKeys = new String[8];

			optionValues[0] = "0.4x";
			optionKeys[0] = "0.4";

			optionValues[1] = "0.6x";
			optionKeys[1] = "0.6";

			optionValues[2] = "0.7x";
			optionKeys[2] = "0.7";

			optionValues[3] = "0.8x";
			optionKeys[3] = "0.8";

			optionValues[4] = "Settings_Audio_Speed_Normal";
			optionKeys[4] = "1.0";

			optionValues[5] = "1.2x";
			optionKeys[5] = "1.2";

			optionValues[6] = "1.4x";
			optionKeys[6] = "1.4";

			optionValues[7] = "1.6x";
			optionKeys[7] = "1.6";

			field.setOptionValues(optionValues);
			field.setOptionKeys(optionKeys);
		}

		// The extra hooks add their fields at these points, so their place in the list depends on
		// where these calls sit.
		addAudioExtras(settings, preferences);

		if (preferences.getBoolean("settings-verse-of-the-day") && isTranslationSelected) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);

			field.setName("Settings_Category_Notifications");
			field.setLabel("Settings_Verse_Of_The_Day");
			field.setHint("verse-of-the-day");
			field.setChecked(catalog.isEnabled("verse-of-the-day"));
		}

		if (preferences.getBoolean("settings-verse-of-the-day-time")	&& isTranslationSelected) {
			FieldConfig field = settings.addField(FieldType.TIME);

			field.setName("Settings_Category_Notifications");
			field.setLabel("Settings_Verse_Of_The_Day_Time");
			field.setHint("verse-of-the-day-time");
			field.setCheckedValue(preferences.getString("verse-of-the-day-time"));
		}

		// The list is shown only when more than one collection allows verse of the day. A blank
		// stored choice falls back to the id of the first collection.
		if (preferences.getBoolean("settings-verse-of-the-day-book-collection") && isTranslationSelected) {
			List<BookCollection> collections = getVerseOfTheDayCollections();

			if (collections.size() > 1) {
				FieldConfig field = settings.addField(FieldType.LIST);

				field.setName("Settings_Category_Notifications");
				field.setLabel("Settings_Verse_Of_The_Day_Book_Collection");
				field.setHint("verse-of-the-day-book-collection");
				
				String value = preferences.getString("verse-of-the-day-book-collection");
				field.setCheckedValue(TextUtils.isBlank(value)
						? getDefaultCollection().getId()
						: value);

				String[] names = new String[collections.size()];
				String[] keys = new String[collections.size()];

				int index = 0;
				
				for (BookCollection collection : collections) {
					// Each option is labelled with the collection's first non-empty name and keyed
					// by its id, keeping names and keys in the same index order.
					names[index] = collection.getNames().getFirstNonEmptyValue();
					keys[index] = collection.getId();
					index++;
				}

				field.setOptionValues(names);
				field.setOptionKeys(keys);
			}
		}

		if (preferences.getBoolean("settings-daily-reminder")) {
			FieldConfig field = settings.addField(FieldType.CHECKBOX);

			field.setName("Settings_Category_Notifications");
			field.setLabel("Settings_Daily_Reminder");
			field.setHint("daily-reminder");
			field.setChecked(catalog.isEnabled("daily-reminder"));
		}

		if (preferences.getBoolean("settings-daily-reminder-time")) {
			FieldConfig field = settings.addField(FieldType.TIME);

			field.setName("Settings_Category_Notifications");
			field.setLabel("Settings_Daily_Reminder_Time");
			field.setHint("daily-reminder-time");
			field.setCheckedValue(preferences.getString("daily-reminder-time"));
		}
		

		if (preferences.getBoolean("settings-book-selection") &&
				isTranslationSelected &&
				catalog.isOptionSet("has-multiple-books")) {
			FieldConfig field = settings.addField(FieldType.LIST);

			field.setName("Settings_Category_Navigation");
			field.setLabel("Settings_Book_Selection");
			field.setHint("book-select");
			field.setCheckedValue(preferences.getString("book-select"));

			String[] optionValues = {
					"Settings_Book_Selection_List",
					"Settings_Book_Selection_Grid",
			};

			String[] optionKeys = {
					"list",
					"grid",
			};

			field.setOptionValues(optionValues);
			field.setOptionKeys(optionKeys);
		}

		if (preferences.getBoolean("settings-verse-selection") &&
        isTranslationSelected &&
        hasVerseNumbers) {
      FieldConfig field = settings.addField(FieldType.CHECKBOX);

      field.setName("Settings_Category_Navigation");
      field.setLabel("Settings_Verse_Selection");
      field.setHint("show-verse-selector");
      field.setChecked(preferences.getBoolean("show-verse-selector"));
    }

		addNavigationExtras(settings, preferences);
		addFeatureExtras(settings, preferences);
		addAppExtras(settings, preferences);
		addOtherExtras(settings, preferences);
	}
	
	
	/**
	 * Gives each book group name ("Book_Group_" and the group) an interface string, the group itself,
	 * unless the app definition translates it.
	 */
	public void buildTranslations() {
		// Strings go into the entry for the default language, which is created if missing. Keys
		// the app already translates are skipped, so app-defined translations win.
		LocaleEntry strings = getCatalog().getTranslations().getOrCreateEntry(getCatalog().getTranslations().getDefaultLanguage());
		for (BookCollection collection : getCollections())
			for (BookModel book : collection.getBooks()) {
				String key = book.buildBookGroupName(book.getSubtitle());
				if (TextUtils.isNotBlank(key) && !getCatalog().getTranslations().hasKey(key))
					strings.addTranslation(key, book.getSubtitle());
			}
	}


	/**
	 * Replaces the list with an empty one rather than null; hasSearchResults is false in both
	 * cases.
	 */
	public void resetSearchResults() {
		searchResults = new ArrayList<SearchResult>();
	}


	public void setReloadNeeded(boolean reloadNeeded) {
		this.reloadNeeded = reloadNeeded;
	}


	public boolean getReloadNeeded() {
		return reloadNeeded;
	}


	/**
	 * Reuses the page list cached on the book and loads it only when none is cached; a null book
	 * gives null.
	 */
	public List<Passage> getChapters(BookModel book) {
		List<Passage> pages = null;
		
		if (book != null) {
			pages = book.getOrderedPages();
			if (pages == null)
				pages = loadChapters(book);
		}

		return pages;
	}


	/**
	 * Always recomputes and overwrites the book's cached page list. With "hide-empty-chapters"
	 * set, only visible pages are kept.
	 */
	public List<Passage> loadChapters(BookModel book) {
		List<Passage> chapters = null;
		
		if (book != null) {
			if (getCatalog().isOptionSet("hide-empty-chapters")) 
				chapters = book.getVisiblePages();
			else 
				chapters = book.getPages();
			
			book.setOrderedPages(chapters);
		}
		
		return chapters;
	}

	
	/**
	 * Matches by the book object through containsBook and returns the first collection in list
	 * order that has it.
	 */
	public BookCollection findCollectionForBook(BookModel targetBook) {
		if (targetBook != null) {
			for (BookCollection collection : getCollections())
				if (collection.containsBook(targetBook))
					return collection;
		}
		
		return null;
	}
	
	/**
	 * Gives 0 for a null book or a null page list.
	 */
	public int getChapterCount(BookModel book) {
		List<Passage> chapters = getChapters(book);

		return (chapters == null ? 0 : chapters.size());
	}
	

	/**
	 * For an ordinary chapter this returns the one before it in the page list; at index 0, or when
	 * the chapter is not in the list, it returns the title page if the book has one. An expanded
	 * chapter skips the list. When nothing was found, the previous book's page list is loaded
	 * before its final page is linked. Example: pages [1, 2, 3] and chapter 2 give chapter 1.
	 */
	public ChapterLink getPreviousChapter(BookCollection collection, BookModel book, Passage chapter) {
		ChapterLink link = null;
		
		if (chapter != null) {
		  if (!chapter.isExpanded()) {
	   		List<Passage> pages = getChapters(book);
	   		
	   		if (pages != null) {
	   			int index = pages.indexOf(chapter);

	   			if (index > 0)
   					link = new ChapterLink(collection, book, pages.get(--index));
	   			else {
	   			  if (book.hasTitlePage())
	   			    link = new ChapterLink(collection, book, book.getTitlePage());
	   			}	      			
	   		}
	   	}
			
			if (link == null) {
				BookModel lastBook = collection.getPreviousBook(book);
				
				if (lastBook != null) {
					loadChapters(lastBook);

					link = new ChapterLink(collection, lastBook, lastBook.getFinalPage());
				}
			}
		}
		
		return link;
	}
	
	
	/**
	 * An expanded chapter leads to the first page in the list. Otherwise the next page is taken,
	 * and a chapter that is not in the list (index -1) also yields the first page. At the last
	 * page, the next book's pages are loaded and its first display page is linked. Example: pages
	 * [1, 2, 3] and chapter 3 give index 2, which is not below 2, so the link goes to the next
	 * book.
	 */
	public ChapterLink getNextChapter(BookCollection collection, BookModel book, Passage chapter) {
    ChapterLink link = null;
	  
    if (chapter != null) {
   		List<Passage> pages = getChapters(book);
   		Passage passage = null;
   		
   		if (pages != null) {
			  if (chapter.isExpanded()) {
			    if (pages.isEmpty())
	          passage = null;
			    else
	          passage = pages.get(0);
			  } else {
	   			int index = pages.indexOf(chapter);
	
	   			if (index >= pages.size() - 1)
	   			  passage = null;
	   			else
	   			  passage = pages.get(index + 1);
	   	  }
   			
   			if (passage != null)
   				link = new ChapterLink(collection, book, passage);
   		}
   		
  		if (link == null) {
  			BookModel model = collection.getNextBook(book);
  			
  			if (model != null) {
  				loadChapters(model);

  				link = new ChapterLink(collection, model, model.getFirstDisplayPage());
  			}
  		}
    }
  		
  	return link;
	}
	

	/**
	 * Starts from the catalog option. A book option of exactly "yes" or "no" overrides it; any
	 * other value is ignored.
	 */
	public boolean isNextChapterEnabled(BookModel book) {
		boolean value = getCatalog().isOptionSet("audio-goto-next-chapter");
		
		if (book != null) {
			String bookValue = book.getBookOptions().getString("audio-goto-next-chapter");

			if (bookValue != null) {
				if (bookValue.equals("yes"))
					value = true;
				else if (bookValue.equals("no"))
					value = false;
			}
		}
			
		return value;
	}

	
	public boolean shouldGoToNextChapter(BookModel book) {
		return isNextChapterEnabled(book);
	}


	/**
	 * Precedence is book options, then collection options, then catalog preferences. The choice
	 * depends only on hasKey, so a key present with a blank value at book level still wins.
	 */
	public String lookupProperty(BookCollection collection, BookModel model, String key) {
		PreferenceStore preferences = 
				(model != null && model.getBookOptions().hasKey(key) ?
						model.getBookOptions() :
						(collection != null && collection.getOptions().hasKey(key) ?
								collection.getOptions() :
								getCatalog().getPreferences()));
		
		return preferences.getString(key);
	}

	
	private List<BookCollection> getVerseOfTheDayCollections() {
		List<BookCollection> allowedCollections = new ArrayList<BookCollection>(); 
  
    for (BookCollection collection : getCollections())
      if (collection.getOptions().getBoolean("bc-allow-verse-of-the-day"))
        allowedCollections.add(collection);
    
    return allowedCollections;
	}


	/**
	 * Adds each collection colour name missing from the scheme once, even when several collections
	 * use it. The new entry's index, the scheme size minus one after the add, selects its value
	 * from the palette for every colour theme.
	 */
	public void registerCollectionColors() {
		for (BookCollection collection : getCollections()) {
			List<String> colorNames = collection.getColorNames();
			ColorScheme colorScheme = getCatalog().getColorScheme();

			for (String colorName : colorNames) {
				if (!getCatalog().getColorScheme().hasColor(colorName)) {
					ColorEntry entry = colorScheme.addColor(colorName);
					int index = colorScheme.size() - 1;

					// fill in a value for every colour theme
					for (ColorTheme theme : getCatalog().getColorThemes()) {
						String color = CatalogFormat.buildColor(getCatalog().getColorPalette(), theme.getName(), index);
						entry.setValue(theme.getName(), color);
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns "" for a null collection. Otherwise it starts from the found book's language value,
	 * or the raw book name, then appends the chapter number, or the introduction title for chapter
	 * 0, and the start verse after the separator (":" when the option is blank). Spanning
	 * references add "&#8212;", the end chapter and, when positive, the end verse. Numbers pass
	 * through collection.formatNumber. For a right-to-left collection whose text has no letters, a
	 * leading space is added and U+200F marks go before the separators and hyphens.
	 */
	public String formatReference(BookCollection collection, Reference reference) {
		String value = "";
	
		if (collection != null) {
			BookModel book = collection.findBook(reference.getBookName());
			String versePrefix = null;
			value = (book != null ? book.getLanguage() : reference.getBookName());
			boolean isRightToLeft =
					collection.isRightToLeft() && !TextUtils.containsLetter(value);

			String separator = collection.getOptions()
					.getString("ref-chapter-verse-separator");
			if (TextUtils.isBlank(separator))
				separator = ":";
      
			if (reference.getStartChapter() > 0)
				value = (isRightToLeft ? " " : "") + value + " "
						+ collection.formatNumber(book, Integer.toString(reference.getStartChapter()));
      else if (reference.getStartChapter() == 0)
				value += " " + localize("Chapter_Introduction_Title");

			if (reference.hasStartVerse()) {
				versePrefix = collection.formatNumber(book, reference.formatStartVerse());

				if (TextUtils.isNotBlank(versePrefix))
					value += (isRightToLeft
							? "\u200F" + separator
									+ versePrefix.replace("-", "\u200F-")
							: separator + versePrefix);
			}

			if (reference.spansChapters()) {
				value += "&#8212;" + collection.formatNumber(book,
						Integer.toString(reference.getEndChapter()));

				if (reference.getEndVerse() > 0) {
					if (isRightToLeft)
						value += "\u200F";

					value += separator + collection.formatNumber(book,
							Integer.toString(reference.getEndVerse()));
				}
			}
		}
		
		return value;
	}
}
