/*
 * A named find-and-replace rule. The optional name goes into a TranslationList under the default
 * key, and applyPattern rewrites text with the current pattern and replacement. The pattern is
 * compiled afresh on each call.
 */
package text.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.text.TextUtils;

public class RegexFilter {
    
    private String pattern;
    private String replacement;
    private boolean enabled;
    private TranslationList values;
    
    public RegexFilter(String name) {
        values = new TranslationList();
        if (TextUtils.isNotBlank(name)) {
            values.addValue(TranslationList.defaultKey, name);
        }
        
        pattern = "";
        replacement = "";
        enabled = true;
    }
    
    public String applyPattern(String text, int flags) {
        String result = text;
        
        try {
            // flags takes Pattern constants such as Pattern.CASE_INSENSITIVE. text must not be
            // null, since the resulting NullPointerException is not caught.
            Pattern regex = Pattern.compile(pattern, flags);
            Matcher m = regex.matcher(text);
            
            // Support back-references
            String changed = replacement;
            
            // Turns \1-style references into Java's $1 syntax, so "a\1b" becomes "a$1b".
            changed = changed.replaceAll("\\\\(\\d)", "\\$$1");
            
            // Convert to special characters if they are not escaped
            changed = changed.replaceAll("(?<!\\\\)\\\\n", "\n");
            changed = changed.replaceAll("(?<!\\\\)\\\\r", "\r");
            changed = changed.replaceAll("(?<!\\\\)\\\\t", "\t");
            changed = TextUtils.unescapeUnicode(changed);
            
            // A $ that refers to a group the pattern lacks throws IndexOutOfBoundsException, and a
            // bad pattern throws PatternSyntaxException; both leave the text unchanged.
            result = m.replaceAll(changed);
            
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // Invalid pattern or replacement: the text stays unchanged
        }
        
        return result;
    }
    
    public void setPattern(String newPattern) {
        pattern = newPattern;
    }
    
    public void setEnabled(boolean newEnabled) {
        enabled = newEnabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setReplacement(String newReplacement) {
        replacement = newReplacement;
    }
}
