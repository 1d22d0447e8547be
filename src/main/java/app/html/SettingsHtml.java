/*
 * Builds two HTML pages for a settings screen: a list of every session field, and a radio-choice
 * page for a single field. Both pages go through the same sequence: beginDocument, a head with
 * meta tags and settings-related styles, body markup, an inline script, then getOutput. Elements
 * carry ids made of a prefix plus a running index (I-, C-, S- for setting rows; L-, R- for list
 * entries). The scripts navigate to "I-n" or "L-n", so a click is reported as a location change
 * that carries the item's index. Icon names depend on the dark-theme flag at the moment the page
 * is built.
 */
package app.html;

import app.lib.reader.common.base.BaseSession;
import app.lib.reader.common.base.SettingsProvider;
import app.language.Language;
import app.core.base.content.text.model.color.ColorScheme;
import app.field.FieldConfig;
import app.field.FieldType;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.style.StyleRuleList;
import app.text.TextUtils;

public class SettingsHtml extends HtmlBuilder {

  /**
   * The session is read on every build, so each page reflects the current theme, language and
   * fields.
   */
  private BaseSession app;

  public SettingsHtml(BaseSession app) {
    this.app = app;
  }

  /**
   * The click handler walks up from the clicked node to the first ancestor with a non-empty id and
   * drops that id's two-character prefix. Clicking the img "C-4" gives "4", and clicking the title
   * text climbs to div "I-4"; both navigate to "I-4".
   */
  private void addSettingsScript() {
    appendLine("function onClickItem(e) {");
    appendLine("    var target = e.target;");
    appendLine("    while (target.id == \'\') { target = target.parentNode; }");
    appendLine("    index = target.id.substring(2);");
    appendLine("    window.location.href = \'I-\' + index;");
    appendLine("}");
    appendLine("");
    // changeCheckbox and changeSummary are not called by this script; they swap the C-n image or
    // replace the S-n text for a given index.
    appendLine("function changeCheckbox(index, value) {");
    appendLine("    var el = document.getElementById(\'C-\' + index)");
    appendLine("    if (value) {");
    // The icon name is fixed into the script when it is generated, so the script keeps the theme
    // that was active at build time.
    appendLine("        el.src = \'" + checkboxImage(true) + "\';");
    appendLine("    }");
    appendLine("    else {");
    appendLine("        el.src = \'" + checkboxImage(false) + "\';");
    appendLine("    }");
    appendLine("}");
    appendLine("");
    appendLine("function changeSummary(index, value) {");
    appendLine("    var el = document.getElementById(\'S-\' + index)");
    appendLine("    el.innerHTML = value;");
    appendLine("}");
    appendLine("");
    // indexOf matches a substring, so combined classes such as "settings-item settings-separator
    // checkbox" also get the handler.
    appendLine("els = document.getElementsByTagName('div');");
    appendLine("");
    appendLine("for (var i = 0; i < els.length; i++) {");
    appendLine("    if (els[i].className.indexOf('settings-item') >= 0) {");
    appendLine("        els[i].addEventListener('click', onClickItem, false);");
    appendLine("    }");
    appendLine("}");
    appendLine("");
  }

  /**
   * Dark theme picks white icons; otherwise black icons are used.
   */
  private String checkboxImage(boolean value) {
    if (app.getSettingsProvider().isDarkTheme()) {
      return value ? "ic_checkbox_24_white.png" : "ic_checkbox_outline_24_white.png";
    }
    else {
      return value ? "ic_checkbox_24_black.png" : "ic_checkbox_outline_24_black.png";
    }
  }

  private String radioImage(boolean value) {
    if (app.getSettingsProvider().isDarkTheme()) {
      return value ? "ic_radio_button_checked_24_white.png" : "ic_radio_button_unchecked_24_white.png";
    }
    else {
      return value ? "ic_radio_button_checked_24_black.png" : "ic_radio_button_unchecked_24_black.png";
    }
  }

  /**
   * Falls back to left-to-right when no language is configured.
   */
  private boolean isRightToLeft() {
    boolean isRightToLeft = false;
    Language lang = app.getSettingsProvider().getLanguage();
    if (lang != null) {
      isRightToLeft = lang.getDirection().isRightToLeft();
    }
    return isRightToLeft;
  }

  /**
   * Font faces go out first. Then, only when a language is set, the body.settings and
   * body.settings-list rules take the language's font family, its text alignment and a scaled font
   * size before the rules are rendered.
   */
  private void addStyles() {
    SettingsProvider settings = app.getSettingsProvider();
    boolean isRightToLeft = isRightToLeft();
    appendFontFaces(settings.getFontConfig(), getExtraClass(), settings.isEmbedFonts(), getBuffer());
    StyleRuleList ruleList = new StyleRuleList(settings.getStyleRules());
    ColorScheme scheme = settings.getColorScheme();
    String themeName = settings.getThemeName();
    StyleLayout layout = StyleLayout.SINGLE_LINE;
    Language lang = settings.getLanguage();
    if (lang != null) {
      // A right-to-left language aligns text right; every other language aligns left.
      String direction = isRightToLeft ? "right" : "left";
      int size = lang.getFontSize();
      StyleRule rule = ruleList.findRule("body.settings");
      if (rule != null) {
        rule.setProperty("font-family", lang.getFontFamily());
        rule.setProperty("text-align", direction);
        scaleFontSize(rule, size);
      }
      rule = ruleList.findRule("body.settings-list");
      if (rule != null) {
        rule.setProperty("font-family", lang.getFontFamily());
        rule.setProperty("text-align", direction);
        scaleFontSize(rule, size);
      }
    }
    // Each rule that passes this filter is rendered with the current colour scheme, theme name and
    // single-line layout.
    for (StyleRule rule : ruleList) {
      if (!rule.hasSelector() && !rule.isUiKind() && rule.getSelector().contains("settings")) {
        appendLine(rule.renderInto(scheme, themeName, layout, resetTemp()));
      }
    }
  }

  /**
   * The index is resolved the same way as on the settings page. Every img is then set checked or
   * unchecked by its position i, which lines up with R-i because each entry holds exactly one img
   * in order. == compares the index string to the number i with coercion.
   */
  private void addRadioScript() {
    appendLine("function onClickItem(e) {");
    appendLine("    var target = e.target;");
    appendLine("    while (target.id == \'\') { target = target.parentNode; }");
    appendLine("    index = target.id.substring(2);");
    appendLine("    els = document.getElementsByTagName('img');");
    appendLine("");
    appendLine("    for (var i = 0; i < els.length; i++) {");
    appendLine("        isChecked = (i == index);");
    appendLine("        changeRadioButton(i, isChecked);");
    appendLine("    }");
    // Navigation to L-index happens 100 ms after the radio images are swapped.
    appendLine("    window.setTimeout(function(){onItemSelected(index)}, 100);");
    appendLine("}");
    appendLine("");
    appendLine("function onItemSelected(index) {");
    appendLine("    window.location.href = \'L-\' + index;");
    appendLine("}");
    appendLine("");
    appendLine("function changeRadioButton(index, value) {");
    appendLine("    var el = document.getElementById(\'R-\' + index)");
    appendLine("    if (value) {");
    appendLine("        el.src = \'" + radioImage(true) + "\';");
    appendLine("    }");
    appendLine("    else {");
    appendLine("        el.src = \'" + radioImage(false) + "\';");
    appendLine("    }");
    appendLine("}");
    appendLine("");
    appendLine("els = document.getElementsByTagName('div');");
    appendLine("");
    appendLine("for (var i = 0; i < els.length; i++) {");
    appendLine("    if (els[i].className.indexOf('settings-list-entry') >= 0) {");
    appendLine("        els[i].addEventListener('click', onClickItem, false);");
    appendLine("    }");
    appendLine("}");
    appendLine("");
  }

  /**
   * If the field has no current value, this method writes the field's checked value into it before
   * rendering, so the field object itself is changed.
   */
  public String buildSelectionPage(FieldConfig field) {
    boolean isRightToLeft = isRightToLeft();
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    appendLine("<style type=\"text/css\">");
    addStyles();
    appendLine("</style>");
    closeHead();
    openBody("settings-list");
    appendLine(wrapInDiv("settings-list-title", escapeText(field.getLabel())));
    if (!field.hasCurrentValue()) {
      field.setCurrentValue(field.getCheckedValue());
    }
    String currentLabel = field.getCurrentLabel();
    int index = 0;
    // Entries are numbered in getOptionValues order. With options A, B, C and current label B,
    // only R-1 gets the checked icon, and clicking C navigates to L-2.
    for (String label_ : field.getOptionValues()) {
      String label = escapeText(label_);
      appendLine(openDivTag("settings-list-entry", "L-" + index));
      appendLine(openDiv(isRightToLeft ? "settings-radio-right" : "settings-radio-left"));
      // The match uses the raw option text, while the displayed label is the escaped copy.
      String image = "<img id=\"R-" + index + "\" src=\"" + radioImage(label_.equals(currentLabel)) + "\" />";
      appendLine("<span>" + image + "</span>");
      appendLine(divEnd());
      appendLine(wrapInDiv("settings-list-entry-name", label));
      appendLine(divEnd());
      index++;
    }
    appendLine("<script>");
    addRadioScript();
    appendLine("</script>");
    closeBody();
    closeHtml();
    return getOutput();
  }

  public String buildSettingsPage() {
    boolean isRightToLeft = isRightToLeft();
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    appendLine("<style type=\"text/css\">");
    addStyles();
    appendLine("</style>");
    closeHead();
    openBody("settings");
    // lastCategory starts empty, so the first field with a non-blank name always opens a header.
    String lastCategory = "";
    boolean isFirst = true;
    int index = 0;
    // index counts every field, with or without a category, so I-n, C-n and S-n all refer to the
    // n-th field in getFields order.
    for (FieldConfig field : app.getFields()) {
      if (!field.hasCurrentValue()) {
        field.setCurrentValue(field.getCheckedValue());
      }
      String category = (field.hasName())? field.getName() : "";
      // A header is written only when a non-blank name differs from the previous one. A blank name
      // leaves lastCategory unchanged, and a name that repeats after a different one gets a second
      // header.
      if (TextUtils.isNotBlank(category) && ! category.equals(lastCategory)) {
        appendLine(wrapInDiv("settings-category", escapeText(category)));
        lastCategory = category;
        isFirst = true;
      }
      boolean hasBox = field.getType() == FieldType.CHECKBOX;
      // The first row overall, and the first row after each header, has no separator class.
      String boxStyle = isFirst? "settings-item" : "settings-item settings-separator";
      if (hasBox) {
        boxStyle += " checkbox";
      }
      appendLine(openDivTag(boxStyle, "I-" + index));
      if (hasBox) {
        // The checkbox sits on the left in right-to-left layouts and on the right otherwise.
        String className = isRightToLeft? "settings-checkbox-left" : "settings-checkbox-right";
        appendLine(openDiv(className));
        String image = "<img id=\"C-" + index + "\" src=\"" + checkboxImage(field.isCurrentChecked()) + "\" />";
        appendLine("<span>" + image + "</span>");
        appendLine(divEnd());
      }
      appendLine(wrapInDiv("settings-title", escapeText(field.getLabel())));
      String summary = "";
      String id = "S-" + index;
      boolean haveSummary = true;
      // CHECKBOX shows its escaped description if it has one. TIME shows the raw current value, or
      // an empty string when it is blank. LIST shows the escaped current label. Other types get no
      // S-n summary div.
      switch (field.getType()) {
        case CHECKBOX:
          haveSummary = field.hasDescription();
          if (haveSummary) {
            summary = escapeText(field.getDescription());
          }
          break;
        case TIME:
          summary = TextUtils.isNotBlank(field.getCurrentValue()) ? field.getCurrentValue() : "";
          break;
        case LIST:
          summary = escapeText(field.getCurrentLabel());
          break;
        default:
          haveSummary = false;
      }
      if (haveSummary) {
        appendLine(wrapInDiv("settings-summary", id, summary));
      }
      appendLine(divEnd());
      index++;
      isFirst = false;
    }
    appendLine("<script>");
    addSettingsScript();
    appendLine("</script>");
    closeBody();
    closeHtml();
    return getOutput();
  }

}
