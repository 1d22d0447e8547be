package text.model;

import java.util.EnumSet;
import app.lib.reader.common.base.SettingsProvider;
import app.style.StyleLevel;
import app.style.StyleRule;
import app.text.TextUtils;

public class StyleDefaults {
	/**
	 * Each row is {selector, title, css}. An empty selector makes the row a group header named by
	 * its title, and its css is unused. Colour words such as TitlesColor stay as written in the
	 * css text.
	 */
	private static final String[][] styleTable = {
			{"", "Settings", ""},
			{"body.settings",
					"Settings Body",
					"margin-top: 6px; margin-bottom: 6px; margin-left: 0; margin-right: 0; background-color: BackgroundColor; font-size: 16px;"},
			{"body.settings-list",
					"Settings List Body",
					"margin-top: 6px; margin-bottom: 6px; margin-left: 3px; margin-right: 3px; background-color: DialogBackgroundColor; font-size: 16px;"},
			{"div.settings-category", "Settings Category", "color: TitlesColor; font-weight:bold; margin-top:12px; margin-left: 6px; margin-right: 6px;"},
			{"div.settings-item", "Settings Item", "padding: 16px;"},
			{"div.settings-separator", "Settings Separator", "border-top: 1px solid SettingsSeparatorColor;"},
			{"div.settings-title", "Settings Item Title", "color: SettingsTitleColor;"},
			{"div.settings-summary", "Settings Item Summary", "color: SettingsSummaryColor; font-size: 90%; margin-top: 2px;"},
			{"div.settings-checkbox-right", "Settings Checkbox", "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-checkbox-left", "Settings Checkbox",
					"float:left; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-list-title", "Settings List Title",
					"color: TitlesColor; font-size: 20px; font-weight:bold; margin-top:12px; margin-bottom: 16px;"},
			{"div.settings-list-entry", "Settings List Entry", "margin-top: 16px; margin-bottom: 16px;"},
			{"div.settings-list-entry-name", "Settings List Entry Name",
					"color: SettingsTitleColor; overflow:hidden; font-size: 18px; margin-top: 6px;"},
			{"div.settings-radio-left", "Settings Radio Button",
					"float:left; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"div.settings-radio-right", "Settings Radio Button",
					"float:right; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			
			{"", "Message Box", ""},
			{"body.message", "Message Box Body", "margin: 0; background-color: white; font-size: 16px;"},
			{"div.message-title", "Message Box Title",
					"padding-left:20px; padding-right:20px; padding-bottom:8px; color: rgba(0,0,0,0.9); font-weight:bold; font-size: 125%;"},
			{"div.message-text", "Message Box Text", "padding-left:20px; padding-right:20px; color: rgba(0,0,0,0.75); font-size: 100%;"},
			{"div.message-checkbox", "Message Box Checkbox Block", "padding-left:20px; padding-right:20px; padding-top:24px; padding-bottom:12px;"},
			{"div.message-checkbox-caption", "Message Box Checkbox Caption", "color: rgba(0,0,0,0.75); font-size: 100%; overflow: hidden;"},
			{"div.message-checkbox-left", "Message Box Checkbox",
					"float:left; overflow:hidden; width: 28px; margin-left: 1px; margin-right: 3px; margin-top: 0px;"},
			{"div.message-checkbox-right", "Message Box Checkbox",
					"float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 1px; margin-top: 0px;"},
			{"div.message-footer", "Message Box Footer", "position: absolute; bottom: 0; margin: 0; min-height: 52px; width: 100%;"},
			{"button.message-button", "Message Box Button",
					"color: TitlesColor; background-color: transparent; font-weight: bold; letter-spacing: .08929em; text-transform: uppercase; height: 36px; " +
							"min-width: 64px; vertical-align: middle; border: none; outline: none; padding: 0 16px;"}};
	/**
	 * Runs over the table in order. Rules that already exist are reset to the table css instead of
	 * being added again, so earlier changes to those selectors are replaced. Every rule row ends
	 * up enabled, and every row gets kind "text" and only the APP_LEVEL level.
	 */
	protected static void applyDefaults(SettingsProvider settings) {
		for (String[] entry : styleTable) {
			// A fresh set per row, so each rule is handed its own instance.
			final EnumSet<StyleLevel> appStyleLevel = EnumSet.noneOf(StyleLevel.class);
			appStyleLevel.add(StyleLevel.APP_LEVEL);
			String selector = entry[0];
			String title = entry[1];
			String css = entry[2];
			
			StyleRule sr;
			
			// Rows without a selector are group headers
			if (TextUtils.isNotBlank(selector)) {
				sr = settings.getStyleRules().findRule(selector);
				if (sr != null) {
					sr.resetWith(css);
				} else {
					sr = settings.getStyleRules().addRule(selector, title, css, "text");
				}
				// Re-enables rules even if they had been switched off.
				sr.setEnabled(true);
			} else {
				sr = settings.getStyleRules().addGroup(title);
			}
			// Also applies to group headers and to rules found by findRule, which do not get the
			// kind passed in the way addRule does.
			sr.setKind("text");
			sr.setLevels(appStyleLevel);
		}
	}
}
