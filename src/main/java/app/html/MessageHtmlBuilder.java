/*
 * Builds one complete HTML page for a message dialog. It emits a head with meta tags and styles,
 * then a body section with an optional title, text, progress bar and checkboxes, then a footer of
 * buttons, and finally an inline script. The page signals user actions by setting
 * window.location.href to strings such as 'button-<id>', 'checkbox-checked-<n>' and
 * 'measure-height-<px>'. All output goes into the buffer inherited from HtmlBuilder through
 * appendLine, and buildMessage returns it. Theme, language and style rules are read from the
 * session's settings provider each time they are needed.
 */
package app.html;

import app.lib.base.common.core.model.ProgressType;
import text.model.DialogButton;
import app.style.StyleLayout;
import app.style.StyleRule;
import app.style.StyleRuleList;
import app.core.base.content.text.model.color.ColorScheme;
import app.lib.reader.common.base.SettingsProvider;
import app.lib.reader.common.base.BaseSession;
import app.language.Language;
import app.text.TextUtils;

import java.util.EnumSet;
import java.util.List;

public class MessageHtmlBuilder extends HtmlBuilder {

    /**
     * Source of every setting used here; isRtl, checkboxImage and writeStyles each query its
     * settings provider again rather than caching values.
     */
    private BaseSession session;

    public MessageHtmlBuilder(BaseSession session) {
        this.session = session;
    }

    /**
     * The top-level loops near the end bind click listeners as soon as the script runs, so this
     * must be written after the buttons and checkbox divs. The timer code and its variables are
     * emitted only for INDETERMINATE progress.
     */
    private void writeScript(ProgressType progress) {
        appendLine("function onClickButton(e) {");
        appendLine("    var target = e.target;");
        // A click can land on a child element with an empty id, so the handler climbs parents
        // until it reaches the element carrying the button id written by addButton.
        appendLine("    while (target.id == '') { target = target.parentNode; }");
        appendLine("    window.location.href = 'button-' + target.id;");
        appendLine("}");
        appendLine("");
        appendLine("function onClickCheckbox(e) {");
        appendLine("    var target = e.target;");
        appendLine("    while (target.id == '') { target = target.parentNode; }");
        // Takes the first run of digits from an id such as 'checkbox-3', giving '3', which matches
        // the 'checkbox-image-3' id written in buildMessage.
        appendLine("    var chkIndex = target.id.match(/\\d+/)[0];");
        appendLine("");
        // The image is toggled first, then the new state is reported, so a box that was unchecked
        // navigates to 'checkbox-checked-<n>'.
        appendLine("    var checked = isCheckboxChecked(chkIndex);");
        appendLine("    changeCheckbox(chkIndex, !checked);");
        appendLine("");
        appendLine("    if (!checked) {");
        appendLine("        window.location.href = 'checkbox-checked-' + chkIndex;");
        appendLine("    }");
        appendLine("    else {");
        appendLine("        window.location.href = 'checkbox-unchecked-' + chkIndex;");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        // Reports the combined height of the body and footer sections, for example 120 + 48 gives
        // 'measure-height-168'.
        appendLine("function measureHeight() {");
        appendLine("    var elBody   = document.getElementById('message-body');");
        appendLine("    var elFooter = document.getElementById('message-footer');");
        appendLine("    var height   = elBody.offsetHeight + elFooter.offsetHeight;");
        appendLine("    window.location.href = 'measure-height-' + height;");
        appendLine("}");
        appendLine("");
        // The percent becomes a three-digit frame name, so 7 loads 'progress_007.png'.
        appendLine("function updateProgress(percent) {");
        appendLine("    var el = document.getElementById('progress');");
        appendLine("    el.src = 'progress_' + padWithZeros(percent, 3) + '.png';");
        appendLine("}");
        appendLine("");
        if (progress == ProgressType.INDETERMINATE) {
            appendLine("function updateIndeterminateProgress() {");
            appendLine("    var el = document.getElementById('progress');");
            appendLine("    el.src = 'progress_i' + padWithZeros(indProgress, 3) + '.png';");
            // Frames step 0, 5, ..., 165; after drawing 165 the counter becomes 170, exceeds
            // maxIndProgress and wraps to 0. That gives 34 frames, one every 100 ms.
            appendLine("    indProgress += 5;");
            appendLine("    if (indProgress > maxIndProgress) {");
            appendLine("        indProgress = 0;");
            appendLine("    }");
            appendLine("}");
            appendLine("");
            appendLine("function stopIndeterminateProgress() {");
            appendLine("    clearInterval(timerId);");
            appendLine("}");
            appendLine("");
        }
        // Pads to three digits regardless of the length argument: 5 gives '005', 42 gives '042',
        // 100 gives '100'.
        appendLine("function padWithZeros(value, length) {");
        appendLine("    var result = '';");
        appendLine("    if (value < 10) {");
        appendLine("        result = '00' + value;");
        appendLine("    }");
        appendLine("    else if (value < 100) {");
        appendLine("        result = '0' + value;");
        appendLine("    }");
        appendLine("    else {");
        appendLine("        result = '' + value;");
        appendLine("    }");
        appendLine("    return result;");
        appendLine("}");
        appendLine("");
        appendLine("function isCheckboxChecked(index) {");
        appendLine("    var el = document.getElementById('checkbox-image-' + index);");
        // A box counts as checked unless its class contains 'unchecked'; the class 'checked' does
        // not contain that text.
        appendLine("    return (el.className.indexOf('unchecked') < 0);");
        appendLine("}");
        appendLine("");
        appendLine("function changeCheckbox(index, value) {");
        appendLine("    var el = document.getElementById('checkbox-image-' + index);");
        appendLine("    if (value) {");
        appendLine("        el.className = 'checked';");
        // The icon names are resolved in Java when the page is built, so the theme is fixed for
        // the page's lifetime.
        appendLine("        el.src = '" + checkboxImage(true) + "';");
        appendLine("    }");
        appendLine("    else {");
        appendLine("        el.className = 'unchecked';");
        appendLine("        el.src = '" + checkboxImage(false) + "';");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        appendLine("els = document.getElementsByTagName('button');");
        appendLine("");
        appendLine("for (var i = 0; i < els.length; i++) {");
        // Only elements whose class is exactly 'message-button' get the listener; an element with
        // extra classes would not match.
        appendLine("    if (els[i].className === 'message-button') {");
        appendLine("        els[i].addEventListener('click', onClickButton, false);");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        appendLine("els = document.getElementsByTagName('div');");
        appendLine("");
        appendLine("for (var i = 0; i < els.length; i++) {");
        appendLine("    if (els[i].className === 'message-checkbox') {");
        appendLine("        els[i].addEventListener('click', onClickCheckbox, false);");
        appendLine("    }");
        appendLine("}");
        appendLine("");
        // The timer starts on window load and runs until stopIndeterminateProgress clears it.
        if (progress == ProgressType.INDETERMINATE) {
            appendLine("var indProgress = 0;");
            appendLine("var maxIndProgress = 165;");
            appendLine("var timerId;");
            appendLine("");
            appendLine("window.addEventListener('load', function() {");
            appendLine("    timerId = setInterval(updateIndeterminateProgress, 100);");
            appendLine("})");
        }
    }

    /**
     * The id attribute comes from button.getId(), and onClickButton sends it back as
     * 'button-<id>'.
     */
    private void addButton(DialogButton button) {
        String buttonLabel = buttonLabel(button);
        appendLine("  <button type=\"button\" class=\"message-button\" id=\"" +
            button.getId() + "\">" + buttonLabel + "</button>");
    }

    /**
     * Each known constant maps to a fixed string passed through escapeText; any other constant
     * yields an empty label.
     */
    private String buttonLabel(DialogButton button) {
        String value = "";
        switch (button) {
            case OK:
                value = "Button_OK";
                break;
            case CANCEL:
                value = "Button_Cancel";
                break;
            case YES:
                value = "Button_Yes";
                break;
            case NO:
                value = "Button_No";
                break;
            case CLOSE:
                value = "Button_Close";
                break;
            default:
                return "";
        }
        return escapeText(value);
    }

    /**
     * White icons are used for the dark theme and black ones otherwise; the outline variant stands
     * for unchecked.
     */
    private String checkboxImage(boolean checked) {
        String value = null;
        boolean darkTheme = session.getSettingsProvider().isDarkTheme();
        if (darkTheme) {
            value = checked ? "ic_checkbox_24_white.png" : "ic_checkbox_outline_24_white.png";
        }
        else {
            value = checked ? "ic_checkbox_24_black.png" : "ic_checkbox_outline_24_black.png";
        }
        return value;
    }

    /**
     * A missing language is treated as left-to-right.
     */
    private boolean isRtl() {
        Language actLang = session.getSettingsProvider().getLanguage();
        return (actLang != null) ? actLang.getDirection().isRightToLeft() : false;
    }

    private void writeStyles() {
        SettingsProvider settings = session.getSettingsProvider();
        boolean rtl = isRtl();
        // Font faces are written before any rule so the rules below can refer to them.
        appendFontFaces(settings.getFontConfig(), getExtraClass(), settings.isEmbedFonts(), getBuffer());

        StyleRuleList rules = new StyleRuleList(settings.getStyleRules());
        ColorScheme colorScheme = settings.getColorScheme();
        String themeName = settings.getThemeName();
        // The layout is always SINGLE_LINE for message pages.
        StyleLayout layout = StyleLayout.SINGLE_LINE;

        Language actLang = settings.getLanguage();
        // Without a language, the body and button rules keep their configured font and alignment.
        if (actLang != null) {
            String align = rtl ? "right" : "left";
            int fontSize = actLang.getFontSize();
            String selector = "body.message";
            StyleRule rule = rules.findRule(selector);
            if (rule != null) {
                rule.setProperty("font-family", actLang.getFontFamily());
                rule.setProperty("text-align", align);

                // The language's font size is applied through the inherited scaleFontSize.
                scaleFontSize(rule, fontSize);
            }

            selector = "button.message-button";
            rule = rules.findRule(selector);
            if (rule != null) {
                rule.setProperty("font-family", actLang.getFontFamily());

                scaleFontSize(rule, fontSize);
            }
        }

        appendLine("html, body { height: 100%; }");
        appendLine("div.message-header { height: 20px; }");
        // In right-to-left mode the button container floats left instead of right.
        appendLine(rtl ? "div.message-buttons { float: left; }" : "div.message-buttons { float: right; }");
        appendLine("div.message-progress { padding-left: 20px; padding-right: 20px; padding-top: 20px; padding-bottom: 20px;}");

        // Only rules for which hasSelector() is false, that are not UI kind, and whose selector
        // text contains "message" are rendered.
        for (StyleRule rule: rules) {
            if (!rule.hasSelector() && !rule.isUiKind() && rule.getSelector().contains("message")) {
                appendLine(rule.renderInto(colorScheme, themeName, layout, resetTemp()));
            }
        }
    }

    /**
     * Blank title or body is omitted, null checkbox labels or buttons produce none, and
     * ProgressType.NONE produces no bar.
     */
    public String buildMessage(String title, String body, List<String> checkboxLabels, EnumSet<DialogButton> buttons, ProgressType progress) {
        // Computed once and reused for checkbox alignment and button order.
        boolean rtl = isRtl();
        beginDocument();
        openHead();
        addCharsetMeta();
        addViewportMeta();
        appendLine("<style type=\"text/css\">");
        writeStyles();
        appendLine("</style>");
        closeHead();
        openBody("message");

        // The body section wraps everything above the footer and is closed after the checkboxes;
        // measureHeight reads its id.
        appendLine(openDivTag("message-body", "message-body"));
        appendLine(wrapInDiv("message-header", ""));

        if (TextUtils.isNotBlank(title)) {
            appendLine(wrapInDiv("message-title", title));
        }
        if (TextUtils.isNotBlank(body)) {
            appendLine(wrapInDiv("message-text", body));
        }
        if (progress != ProgressType.NONE) {
            appendLine(openDiv("message-progress"));
            // The bar starts at frame 000; the script later swaps its src.
            appendLine("<img id=\"progress\" width=\"100%\" height=\"4\" src=\"progress_000.png\"/>");
            appendLine(divEnd());
        }
        if (checkboxLabels != null) {
            // Indexes start at 0, so the first checkbox gets ids 'checkbox-0' and
            // 'checkbox-image-0', matching what the script parses.
            int chkIndex = 0;
            for (String caption: checkboxLabels) {
                appendLine(openDivTag("message-checkbox", "checkbox-" + chkIndex));
                appendLine(openDiv(rtl ? "message-checkbox-right" : "message-checkbox-left"));
                // Every checkbox starts unchecked, with the class and image that isCheckboxChecked
                // and changeCheckbox expect.
                String chk = "<img id=\"checkbox-image-" + chkIndex + "\" class=\"unchecked\" src=\"" + checkboxImage(false) + "\" />";
                appendLine("<span>" + chk + "</span>");
                appendLine(divEnd());
                appendLine(wrapInDiv("message-checkbox-caption", caption));
                appendLine(divEnd());
                chkIndex++;
            }
        }
        appendLine(divEnd());

        appendLine(openDivTag("message-footer", "message-footer"));
        appendLine(openDiv("message-buttons"));

        if (buttons != null) {
            // Right-to-left emits CLOSE, YES, NO, OK, CANCEL and left-to-right emits the reverse.
            // For example, {OK, CANCEL} gives OK then Cancel in right-to-left mode and Cancel then
            // OK otherwise. An EnumSet cannot hold duplicates, so each button appears at most
            // once.
            if (rtl) {
                if (buttons.contains(DialogButton.CLOSE)) {
                    addButton(DialogButton.CLOSE);
                }
                if (buttons.contains(DialogButton.YES)) {
                    addButton(DialogButton.YES);
                }
                if (buttons.contains(DialogButton.NO)) {
                    addButton(DialogButton.NO);
                }
                if (buttons.contains(DialogButton.OK)) {
                    addButton(DialogButton.OK);
                }
                if (buttons.contains(DialogButton.CANCEL)) {
                    addButton(DialogButton.CANCEL);
                }
            }
            else {
                if (buttons.contains(DialogButton.CANCEL)) {
                    addButton(DialogButton.CANCEL);
                }
                if (buttons.contains(DialogButton.OK)) {
                    addButton(DialogButton.OK);
                }
                if (buttons.contains(DialogButton.NO)) {
                    addButton(DialogButton.NO);
                }
                if (buttons.contains(DialogButton.YES)) {
                    addButton(DialogButton.YES);
                }
                if (buttons.contains(DialogButton.CLOSE)) {
                    addButton(DialogButton.CLOSE);
                }
            }
        }
        // Closes the buttons container first, then the footer.
        appendLine(divEnd());
        appendLine(divEnd());

        // The script comes after all content so its element lookups and listener bindings find the
        // buttons and checkboxes.
        appendLine("<script>");
        writeScript(progress);
        appendLine("</script>");

        closeBody();
        closeHtml();
        return getOutput();
    }

}
