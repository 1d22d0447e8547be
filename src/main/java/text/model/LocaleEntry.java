/*
 * Pairs a language code with its own translation list; new entries start active with a fresh list,
 * and added translations go straight into that list.
 */
package text.model;

public class LocaleEntry {
	
	private String code;
	private boolean active;
	private TranslationList translations;
	
	public LocaleEntry(String languageCode) {
		code = languageCode;
		active = true;
		translations = new TranslationList();
	}
	
	public LocalizedName addTranslation(String title, String name) {
		return translations.putValue(title, name);
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public TranslationList getTranslations() {
		return translations;
	}
}
