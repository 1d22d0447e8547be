/*
 * Holds one entry per language and answers lookups by matching codes case-insensitively, taking
 * the first match in list order. translate and getDefaultValue return null when no entry matches;
 * getOrCreateEntry adds an entry only when none matches, so later lookups find it.
 */
package text.model;

import java.util.ArrayList;

public class LocaleList extends ArrayList<LocaleEntry> {
	
	private String defaultLanguage;
	private LocaleEntry fallbackEntry;
	
	public LocaleList() {
		super();
		defaultLanguage = "en";
		// The fallback entry has an empty code and is never added to the list, so list lookups
		// cannot return it.
		fallbackEntry = new LocaleEntry("");
	}
	
	public LocaleEntry addEntry(String languageCode) {
		LocaleEntry entry = new LocaleEntry(languageCode);
		add(entry);
		return entry;
	}
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}
	
	public String translate(String languageCode, String title) {
		String value = null;
		TranslationList translations = findTranslations(languageCode);
		if (translations != null) {
			value = translations.getValue(title);
		}
		return value;
	}
	
	public String getDefaultValue(String languageCode) {
		String value = null;
		TranslationList translations = findTranslations(languageCode);
		if (translations != null) {
			value = translations.getFirstValue();
		}
		return value;
	}
	
	public LocaleEntry findEntry(String languageCode) {
		LocaleEntry result = null;
		for (LocaleEntry e : this) {
			if (e.getCode().equalsIgnoreCase(languageCode)) {
				result = e;
				break;
			}
		}
		return result;
	}
	
	public LocaleEntry getOrCreateEntry(String languageCode) {
		// Reusing a found entry means codes differing only in case, such as EN and en, share one
		// entry.
		LocaleEntry entry = findEntry(languageCode);
		if (entry == null) {
			entry = addEntry(languageCode);
		}
		return entry;
	}
	
	public TranslationList findTranslations(String languageCode) {
		for (LocaleEntry e : this) {
			if (e.getCode().equalsIgnoreCase(languageCode)) {
				return e.getTranslations();
			}
		}
		return null;
	}
	
	/**
	 * True as soon as any one language defines this title; not every language needs to have it.
	 */
	public boolean hasKey(String title) {
		boolean found = false;
		for (LocaleEntry e : this) {
			if (e.getTranslations().hasKey(title))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	
	public void setDefaultLanguage(String newLanguage) {
		defaultLanguage = newLanguage;
	}
}
