package text.model;

import app.access.user.UserFieldList;
import app.style.StyleRuleList;
import app.text.Localizer;
import app.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The access control of the app: who may use it, the devices allowed, the key and length of access
 * codes, the calculator PIN, the sign-up form and the texts of the access screens.
 */
public class AccessConfig {
	private AccessType codeRequirement = AccessType.ANY_DEVICE;
	private String key;
	private int codeLength = 6;
	private String pin = "";
	private boolean explainPermission;
	private final Entries entries = new Entries();
	private final Properties properties = new Properties();
	private final Translations translations = new Translations();
	private final Resources resources = new Resources();
	private final StyleRuleList styleRules = new StyleRuleList();
	private final UserFieldList userFields = new UserFieldList();

	public AccessType getCodeRequirement() {
		return codeRequirement;
	}

	public void setCodeRequirement(AccessType codeRequirement) {
		this.codeRequirement = codeRequirement;
	}

	/**
	 * The key of the access codes' encryption.
	 */
	public String f() {
		return key;
	}

	public boolean o() {
		return TextUtils.isNotBlank(key);
	}

	public void a(String key) {
		this.key = key;
	}

	/**
	 * The number of digits of an access code.
	 */
	public int b() {
		return codeLength;
	}

	public void setCodeLength(int codeLength) {
		this.codeLength = codeLength;
	}

	/**
	 * The PIN that opens the calculator.
	 */
	public String c() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * The devices allowed.
	 */
	public Entries d() {
		return entries;
	}

	public Properties e() {
		return properties;
	}

	/**
	 * True when the permission for the device id is explained before it is asked for.
	 */
	public boolean q() {
		return explainPermission;
	}

	public void setExplainPermission(boolean explainPermission) {
		this.explainPermission = explainPermission;
	}

	public Translations getTranslations() {
		return translations;
	}

	public Resources getResources() {
		return resources;
	}

	public StyleRuleList getStyleRules() {
		return styleRules;
	}

	public UserFieldList getUserFields() {
		return userFields;
	}

	/**
	 * The allowed devices.
	 */
	public static class Entries extends ArrayList<AccessEntry> {

		/**
		 * The entry of the device id, or null.
		 */
		public AccessEntry b(String deviceId) {
			for (AccessEntry entry : this) {
				if (entry.getId().equalsIgnoreCase(deviceId)) {
					return entry;
				}
			}
			return null;
		}

		/**
		 * The entry of the id used when the device has none, or null.
		 */
		public AccessEntry c(String fallbackId) {
			return b(fallbackId);
		}
	}

	/**
	 * Named properties of the access control, such as "access-code-algorithm".
	 */
	public static class Properties extends HashMap<String, String> {

		/**
		 * The value, or "" when it is not set.
		 */
		public String h(String name) {
			String value = get(name);
			return value != null ? value : "";
		}
	}

	/**
	 * The texts of the access screens, by id, in each language.
	 */
	public static class Translations extends HashMap<String, TranslationList> {

		public TranslationList getTranslation(String id) {
			return get(id);
		}

		/**
		 * The text in the interface language, else the first one given, else the id.
		 */
		public String b(String id) {
			TranslationList list = get(id);
			if (list == null) {
				return id;
			}
			String text = list.getValue(Localizer.INSTANCE.getLocale());
			return TextUtils.isNotBlank(text) ? text : list.getFirstNonEmptyValue();
		}
	}

	/**
	 * Files of the access screens by name, such as "top-image".
	 */
	public static class Resources extends HashMap<String, String> {

		public String findResource(String name) {
			return get(name);
		}
	}
}
