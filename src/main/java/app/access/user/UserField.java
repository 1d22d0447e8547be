/*
 * Describes one form input: its name, type, translatable label and description, length limits,
 * required flag and list choices. UserFieldList builds fields from a label and a name, and choices
 * are added through addOption or getOptions.
 */
package app.access.user;

import app.text.TextUtils;
import text.model.TranslationList;

public class UserField {

	private String name;
	private InputType type;
	private TranslationList label;
	private TranslationList description;
	private int minLength;
	private int maxLength;
	private boolean required;
	private ListOptions options;

	public UserField() {
		initialize();
	}

	/**
	 * New fields are plain text with lengths 0 to 100; required stays false, and options stay null
	 * until first asked for.
	 */
	private void initialize() {
		type = InputType.TEXT;
		label = new TranslationList();
		description = new TranslationList();
		minLength = 0;
		maxLength = 100;
	}

	public TranslationList getDescription()
		{ return description; }

	public ListOption addOption(String value) {
		return getOptions().addOption(value, "");
	}

	public void setRequired(boolean value) { required = value; }

	public String getName()
		{ return name; }

	public void setName(String value)
		{ name = value; }

	public InputType getType()
		{ return type; }

	public void setType(String value)
		{ type = TextUtils.isNotBlank(value) ? InputType.fromValue(value) : null;
		  // Blank and unknown codes both fall back to TEXT, so type is never left null; "date",
		  // for example, gives TEXT.
		  if ( type == null ) type = InputType.TEXT;
		}

	public ListOptions getOptions() {
		if ( options == null )
			options = new ListOptions();
		return options;
	}

	public void setLabel(String value) {
		label.putValue(TranslationList.defaultKey, value);
	}

	public TranslationList getLabel()
		{ return label; }

	public boolean hasDescription()
		{ return description != null && description.hasNonEmptyValue(); }

	public boolean isRequired()
		{ return required; }

} // UserField
