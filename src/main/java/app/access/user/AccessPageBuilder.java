/*
 * Builds the HTML pages of the user access screens: registration completed, access code entry,
 * access code display, the add-user form and the user list. It also turns a user list into CSV
 * lines. Each build method writes a whole document through the inherited HtmlBuilder calls in the
 * same order (document, head with meta tags and styles, body, html close) and returns getOutput().
 * Page text comes from the AccessConfig translations of the session's settings provider. Before
 * that text is split into one div per line, its %...% placeholders are filled from user details,
 * the device ID or the access code. The share icons call small inline scripts that navigate to the
 * relative address 'SHARE'.
 */
package app.access.user;

import app.lib.reader.common.base.BaseSession;
import app.lib.reader.common.base.SettingsProvider;
import app.html.HtmlBuilder;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.text.Localizer;
import app.text.TextUtils;
import text.model.AccessConfig;
import text.model.AccessType;
import text.model.TranslationList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every public build method starts with beginDocument() and ends with getOutput(), so they all
 * work on the same inherited output state.
 */
public class AccessPageBuilder extends HtmlBuilder {

  /**
   * Session that supplies the settings provider (access config, colour scheme, theme) and the
   * version shown on the access code page.
   */
  private BaseSession context;
  /**
   * Taken from the JVM default once, in the constructor. Only formatDate uses it, so on-screen
   * dates follow this locale while toCsvLines always uses Locale.US.
   */
  private Locale locale;

  public AccessPageBuilder(BaseSession context) {
    this.context = context;
    this.locale = Locale.getDefault();
  } // AccessPageBuilder

  /**
   * Emits the handler bound to the share icon on the access code page. Setting
   * window.location.href to 'SHARE' makes a click navigate to that relative address.
   */
  private void writeShareDeviceIdScript() {
    appendLine(  "function onShareDeviceId() {"
              );

    appendLine(  "    window.location.href = 'SHARE';"
              );

    appendLine(  "}"
              );
  } // writeShareDeviceIdScript

  /**
   * Has the same body as the device-ID handler, under the name that the show-code page's share
   * icon calls.
   */
  private void writeShareAccessCodeScript() {
    appendLine(  "function onShareAccessCode() {"
              );

    appendLine(  "    window.location.href = 'SHARE';"
              );

    appendLine(  "}"
              );
  } // writeShareAccessCodeScript

  /**
   * Replaces each %key% in value with the user's detail for that key, HTML-escaped.
   * quoteReplacement keeps any $ or \ in a detail value literal inside appendReplacement. The lazy
   * .+? stops at the nearest closing %, so "Hi %first% %last%" with first=Ann and last=Lee becomes
   * "Hi Ann Lee". Text between placeholders is copied through by appendReplacement and appendTail.
   */
  private String fillPlaceholders(String value, User user) {
    Pattern pattern = Pattern.compile("%(.+?)%");
    Matcher matcher = pattern.matcher(value);
    StringBuffer result = new StringBuffer(value.length());
    while (matcher.find()) {
      String key = matcher.group(1);
      matcher.appendReplacement(result, Matcher.quoteReplacement(HtmlBuilder.escapeText(user.getDetails().getValue(key))));
    }
    matcher.appendTail(result);
    return result.toString();
  } // fillPlaceholders

  /**
   * Display format for the user list: two-digit day, abbreviated month name in the builder's
   * locale, year, then a bar and 24-hour time. A new formatter is made on every call.
   */
  private String formatDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy | HH:mm", locale);
    return format.format(date);
  } // formatDate

  /**
   * Writes the first non-empty value of translation uiText only when it is not blank. The value
   * goes inside a div of class blockType, with one text-line div per line and a blank-line div
   * holding a non-breaking space for each blank line, so empty lines keep their height. If the
   * translation is missing, nothing is written.
   */
  private void addMessageBlock(AccessConfig config, String uiText, String blockType) {
    TranslationList list = config.getTranslations().getTranslation(uiText);
    String value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    if (TextUtils.isNotBlank(value)) {
      appendLine("<div class=\"" + blockType + "\">");
      for (String line : TextUtils.splitLines(value)) {
        if (TextUtils.isBlank(line)) {
          appendLine("<div class=\"blank-line\">&nbsp;</div>");
        }
        else {
          appendLine("<div class=\"text-line\">" + line +  "</div>");
        }
      }
      appendLine("</div>");
    }
  } // addMessageBlock

  private BaseSession getContext()
    { return this.context; }

  /**
   * Image file name used as the src of both share icons.
   */
  private String getShareIconName()
    { return "ic_share_24_black.png"; }

  /**
   * Despite its name, this writes CSS into the open style element, so callers place it between
   * openStyle() and closeStyle(). Each configured StyleRule is rendered for the current colour
   * scheme and theme in single-line layout, with one styleRuleBuffer passed to every renderInto
   * call. Two fixed rules follow, for the device-ID block and the right-floated share icon.
   */
  private void writeUserFields() {
    SettingsProvider settings = getContext().getSettingsProvider();
    AccessConfig config = settings.getAccessConfig();
    StringBuilder styleRuleBuffer = new StringBuilder();
    for (StyleRule styleRule : config.getStyleRules())
      appendLine(styleRule.renderInto(settings.getColorScheme(), settings.getThemeName(),
                                      StyleLayout.SINGLE_LINE, styleRuleBuffer));

    // Standard style rules
    appendLine("div.device-id-block { }");
    appendLine(".share-icon-float-right { float: right; overflow:hidden; }");
  } // writeUserFields

  /**
   * Unlike the title, the message lines are written even when their translation is missing; value
   * then stays "" before it is split into lines.
   */
  public String buildRegistrationCompletedPage(User user) {
    AccessConfig config = getContext().getSettingsProvider().getAccessConfig();
    String value;
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    openStyle();
    writeUserFields();
    closeStyle();
    closeHead();

    openBody("user-access");
    // The top image is optional: it is emitted only when a "top-image" resource is found, and its
    // file name is placed under illustrations/.
    String fileName = config.getResources().findResource("top-image");
    if (TextUtils.isNotBlank(fileName)) {
      appendLine("<div class=\"image-block\"><img class=\"top-image\" src=\"illustrations/"
                      + fileName + "\" /></div>"
                );
    }

    //-- Add title --
    TranslationList list = config.getTranslations().getTranslation("Access_Registration_Completed_Title");
    value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    if (TextUtils.isNotBlank(value)) {
      appendLine("<div class=\"title\">" + value +  "</div>");
    }

    //-- Add message --
    list = config.getTranslations().getTranslation("Access_Registration_Completed_Message");
    value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    // Without a user, placeholders such as %name% stay in the message exactly as written.
    if (user != null) {
      value = fillPlaceholders(value, user);
    }
    StringBuilder buffer = new StringBuilder();
    for (String line : TextUtils.splitLines(value)) {
      if (TextUtils.isBlank(line)) {
        appendLine("<div class=\"blank-line\">&nbsp;</div>");
      }
      else {
        appendLine("<div class=\"text-line\">" + line +  "</div>");
      }
    }

    //-- Add button --
    appendLine("<div class=\"input-form\">");
    appendLine("<form>");
    // The Start button submits the form, which has no fields. Its label is translated through
    // Localizer and HTML-escaped.
    appendLine("<div class=\"button-block-full\"><button class=\"button-centered\" type=\"submit\" id=\"start-button\">"
                    + HtmlBuilder.escapeText(Localizer.INSTANCE.translate("Button_Start")) + "</button></div>"
              );
    appendLine("</form>");
    appendLine("</div>");
    closeBody();

    closeHtml();
    return getOutput();
  } // buildRegistrationCompletedPage

  /**
   * Produces one CSV line per user: each detail value followed by a comma, then the formatted date
   * if the user has one, so the date always sits in the column after the last detail. A value
   * containing a comma, quote or newline is quoted with its inner quotes doubled. For example, the
   * details Ann, say "hi" and a,b give Ann,"say ""hi""","a,b", with the date after that comma. A
   * blank value still gets its comma, which keeps the columns aligned.
   */
  public List<String> toCsvLines(UserList userList) {
    List<String> result = new ArrayList<String>();
    StringBuilder buffer = new StringBuilder();
    // A fixed pattern with Locale.US makes CSV dates independent of the device locale.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    for (User user : userList) {
      // The one buffer is reused for every user and is emptied here before each line.
      buffer.setLength(0);
      for (UserDetail detail : user.getDetails()) {
        if (TextUtils.isNotBlank(detail.getValue())) {
          if (detail.getValue().contains(",") || detail.getValue().contains("\"")
              || detail.getValue().contains("\n")) {
            buffer.append("\"");
            buffer.append(detail.getValue().replace("\"", "\"\""));
            buffer.append("\"");
          }
          else {
            buffer.append(detail.getValue());
          }
        }
        buffer.append(",");
      }
      if (user.hasDate())
        buffer.append(dateFormat.format(user.getDate()));
      result.add(buffer.toString());
    }
    return result;
  } // toCsvLines

  /**
   * Writes one user-block div per user. The block holds the user's non-blank details,
   * HTML-escaped, and, when present, the date in formatDate's display format. No translations or
   * images are used on this page.
   */
  public String buildUserListPage(UserList userList) {
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    openStyle();
    writeUserFields();
    closeStyle();
    closeHead();
    openBody("user-list");
    for (User user : userList) {
      appendLine(openDiv("user-block"));
      for (UserDetail detail : user.getDetails())
        if (TextUtils.isNotBlank(detail.getValue())) {
          appendLine(wrapInDiv("user-detail", HtmlBuilder.escapeText(detail.getValue())));
        }
      if (user.hasDate())
        appendLine(wrapInDiv("user-date", formatDate(user.getDate())));
      appendLine(divEnd());
    }
    closeBody();
    closeHtml();
    return getOutput();
  } // buildUserListPage

  public String buildAccessCodePage(String deviceId) {
    AccessConfig config = getContext().getSettingsProvider().getAccessConfig();
    String value;
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    openStyle();
    writeUserFields();
    closeStyle();
    closeHead();

    openBody("user-access");
    String fileName = config.getResources().findResource("top-image");
    if (TextUtils.isNotBlank(fileName)) {
      appendLine("<div class=\"image-block\"><img class=\"top-image\" src=\"illustrations/"
                      + fileName + "\" /></div>"
                );
    }

    // Add title
    TranslationList list = config.getTranslations().getTranslation("Access_Input_Title");
    value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    if (TextUtils.isNotBlank(value)) {
      appendLine("<div class=\"title\">" + value +  "</div>");
    }

    // Add message
    String spacedId = TextUtils.insertSpaces(deviceId, 2);
    list = config.getTranslations().getTranslation("Access_Input_Info");
    // With no Access_Input_Info translation, the text is just the placeholder, so the page still
    // shows the device-ID block on its own. A translation without %device-id% shows no ID.
    value = (list != null)
              ? list.getFirstNonEmptyValue()
              : "%device-id%";
    String deviceIdBlock = openDiv("device-id-block");
    String shareIconBlock = openDiv("share-icon-float-right");
    String shareIcon =  "<img src=\"" + getShareIconName() + "\" />"; 

    // The inserted markup has no line breaks, so after splitLines it ends up inside the text-line
    // div of the line that held the placeholder. Inside device-id-block it places a right-floated
    // div with the clickable share icon, then the spaced ID.
    value = value.replace("%device-id%", deviceIdBlock + shareIconBlock
      + "<span onclick=\"onShareDeviceId()\">" + shareIcon + "</span>" + divEnd()
      + "<span class=\"device-id\">" + spacedId + "</span>"
      + divEnd());
    for (String line : TextUtils.splitLines(value)) {
      if (TextUtils.isBlank(line)) {
        appendLine("<div class=\"blank-line\">&nbsp;</div>");
      }
      else {
        appendLine("<div class=\"text-line\">" + line +  "</div>");
      }
    }

    // Add form content
    appendLine("<div class=\"input-form\">");
    appendLine("<form>");
    // The entered code is submitted under the name "code" from a number input.
    appendLine("<div><span class=\"input-field\"><input type=\"number\" name=\"code\" id=\"input-access-code\"></span></div>");
    appendLine("<div class=\"button-block-right\"><button type=\"submit\" id=\"submit-button\">"
                    + HtmlBuilder.escapeText(Localizer.INSTANCE.translate("Button_Submit")) + "</button></div>"
              );
    appendLine("</form>");
    appendLine("</div>");

    // Add version
    String info = getContext().getVersion();
    appendLine("<div class=\"app-version\">" + info + "</div>");

    // Add scripts
    appendLine("<script>");
    writeShareDeviceIdScript();
    appendLine("</script>");

    closeBody();
    closeHtml();
    return getOutput();
  } // buildAccessCodePage

  /**
   * Shows an access code with its share icon, with no top image or form. Unlike the other pages,
   * the title div is written even when its translation is missing or blank.
   */
  public String buildShowCodePage(String code) {
    AccessConfig config = getContext().getSettingsProvider().getAccessConfig();
    String value;
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    openStyle();
    writeUserFields();
    closeStyle();
    closeHead();

    openBody("user-access");
    // Add title
    TranslationList list = config.getTranslations().getTranslation("Access_Show_Code_Title");
    value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    appendLine("<div class=\"title\">" + value +  "</div>");
    String shareIconBlock = openDiv("share-icon-float-right");
    String shareIcon =  "<img src=\"" + getShareIconName() + "\" />"; 
    // Add message
    String spacedCode = TextUtils.insertSpaces(code, 2);
    list = config.getTranslations().getTranslation("Access_Show_Code_Message");
    value = (list != null)
              ? list.getFirstNonEmptyValue()
              : "%access-code%";
    // This is the same single-line insertion as for the device ID, wrapped in a div opened with an
    // empty class. The bare %access-code% fallback keeps the code visible when no message
    // translation exists.
    value = value.replace("%access-code%", openDiv("") + shareIconBlock
      + "<span onclick=\"onShareAccessCode()\">" + shareIcon + "</span>" + divEnd()
      + "<span class=\"access-code\">" + spacedCode + "</span>"
      + divEnd());
    for (String line : TextUtils.splitLines(value)) {
      if (TextUtils.isBlank(line)) {
        appendLine("<div class=\"blank-line\">&nbsp;</div>");
      }
      else {
        appendLine("<div class=\"text-line\">" + line +  "</div>");
      }
    }
    // Add scripts
    appendLine("<script>");
    writeShareAccessCodeScript();
    appendLine("</script>");

    closeBody();
    closeHtml();
    return getOutput();
  } // buildShowCodePage

  public String buildAddUserPage() {
    AccessConfig config = getContext().getSettingsProvider().getAccessConfig();
    String value;
    beginDocument();
    openHead();
    addCharsetMeta();
    addViewportMeta();
    openStyle();
    writeUserFields();
    closeStyle();
    closeHead();

    String fileName;
    openBody("user-add");
    fileName = config.getResources().findResource("top-image");
    if (TextUtils.isNotBlank(fileName)) {
      appendLine("<div class=\"image-block\"><img class=\"top-image\" src=\"illustrations/"
                      + fileName + "\" /></div>"
                );
    }

    //-- Add title --
    TranslationList list = config.getTranslations().getTranslation("Access_Add_User_Title");
    value = "";
    if (list != null) {
      value = list.getFirstNonEmptyValue();
    }
    // The title div is always written, even when value is empty.
    appendLine(wrapInDiv("title", value));

    //-- Add top message --
    addMessageBlock(config, "Access_Add_User_Message_Top", "message-top");

    // Add input form
    appendLine("<div class=\"input-form\">");
    appendLine("<form>");
    for (UserField field : config.getUserFields()) {
      // For each configured field this writes its label, an optional description, then one input
      // control.
      appendLine(wrapInDiv("user-detail-title", field.getLabel().getFirstNonEmptyValue()));
      if (field.hasDescription()) {
        appendLine(wrapInDiv("user-detail-description", field.getDescription().getFirstNonEmptyValue()));
      }
      // The same string serves as both the name and the id; a field named email gives input-email.
      String name = "input-" + field.getName();
      String inputType = field.getType().getValue();
      appendLine("<span class=\"input-field\">");
      // Field types outside these cases get only the empty input-field span.
      switch (field.getType()) {

        case TEXT :
        case NUMBER :
        case EMAIL_ADDRESS :
        case TELEPHONE_NUMBER :
        case URL :
          appendLine("  <input type=\"" + inputType + "\" class=\"user-detail-input\" name=\"" + name + "\" id=\"" + name + "\" autocomplete=\"off\">"
                     );
          break;

        case DROPDOWN_LIST :
          appendLine("  <select class=\"user-detail-list\" name=\"" + name + "\" id=\"" + name + "\">"
                     );
          for (ListOption option : field.getOptions()) {
            String label = option.getLabel().getFirstNonEmptyValue();
            // An option without its own value submits its label instead.
            appendLine("    <option value=\"" + (option.hasValue() ? option.getValue() : label) + "\">"
                        + label + "</option>");
          }
          appendLine("  </select>"
                   );
          break;
      }
      appendLine("</span>");
    } // for
    // Only when a code is required does the form ask for the device ID. The same check below
    // switches the button label from Button_Sign_Up to Button_Submit.
    if (config.getCodeRequirement() == AccessType.CODE_REQUIRED) {
      appendLine(wrapInDiv("user-detail-title", HtmlBuilder.escapeText(Localizer.INSTANCE.translate("Security_Device_Id"))));
      appendLine("<span class=\"input-field\">");
      appendLine("<input type=\"text\" name=\"device-id\" id=\"input-device-id\" autocomplete=\"off\">");
      appendLine("</span>");
    }
    //-- Bottom message --
    addMessageBlock(config, "Access_Add_User_Message_Bottom", "message-bottom");
    String buttonText;
    if (config.getCodeRequirement() == AccessType.CODE_REQUIRED) {
      buttonText = "Button_Submit";
    }
    else {
      buttonText = "Button_Sign_Up";
    }

    appendLine("");

    appendLine("<div class=\"button-block-right\">");
    appendLine("  <button type=\"submit\" id=\"submit-button\">" + HtmlBuilder.escapeText(Localizer.INSTANCE.translate(buttonText)) + "</button>");
    appendLine("</div>");

    appendLine("</form>");
    appendLine("</div>");

    closeBody();
    closeHtml();
    return getOutput();
  } // buildAddUserPage

} // AccessPageBuilder
