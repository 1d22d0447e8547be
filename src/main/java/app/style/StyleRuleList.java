/*
 * Keeps an ordered list of style rules and finds them by selector ignoring case, remembering each
 * hit in a map. Rules are built from a selector and a declaration string, which is parsed into the
 * rule's properties with patterns compiled once per list. The static merge helpers build a new
 * rule from one rule overlaid by others, with later properties winning.
 */
package app.style;

import app.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StyleRuleList extends ArrayList<StyleRule> {
    private Pattern declarationPattern;
    private Pattern quotedPattern;

    private Map<String, StyleRule> rulesBySelector;

    /**
     * Copies first, then sets each of second's properties on the copy, so a name present in both
     * ends with second's value. A null first yields a rule with only the default settings.
     */
    public static StyleRule merge(StyleRule first, StyleRule second) {
        StyleRule retVal = new StyleRule(first);
        if (second != null) {
            for (StyleProperty property : second.getStyles()) {
                String key = property.getName();
                String value = property.getValue();
                retVal.setProperty(key, value);
            }
        }
        return retVal;
    }

    /**
     * Same overlay as merge, with third applied last, so for a name set in all three rules the
     * third's value wins.
     */
    public static StyleRule mergeAll(StyleRule first, StyleRule second, StyleRule third) {
        StyleRule retVal = new StyleRule(first);
        if (second != null) {
            for (StyleProperty property : second.getStyles()) {
                String key = property.getName();
                String value = property.getValue();
                retVal.setProperty(key, value);
            }
        }
        if (third != null) {
            for (StyleProperty property : third.getStyles()) {
                String key = property.getName();
                String value = property.getValue();
                retVal.setProperty(key, value);
            }
        }
        return retVal;
    }

    /**
     * Runs from both constructors through copyFrom, and it also empties the selector cache.
     */
    private void initPatterns() {
        declarationPattern = StyleSheet.declarationPattern();
        quotedPattern = StyleSheet.quotedPattern();

        // cache of selector to style rule, kept in step by addRule, findRule and removeRule
        rulesBySelector = new HashMap<>();
    }
    public StyleRuleList() {
        super();
        initPatterns();
    }
    public StyleRuleList(StyleRuleList source) {
        super();
        copyFrom(source);
    }
    /**
     * A second rule with an existing selector is still appended, and the cache then points at the
     * newest rule for that exact spelling.
     */
    public StyleRule addRule(String selector) {
        StyleRule retVal = new StyleRule(selector);
        add(retVal);
        // cache selector->style rule
        rulesBySelector.put(selector, retVal);
        return retVal;
    }

    public StyleRule addRule(String selector, String title, String declaration, String kind) {
        StyleRule rule = addRule(selector);
        rule.setTitle(title);
        rule.setKind(kind);
        applyDeclarations(rule, declaration);
        return rule;
    }

    /**
     * Adds a rule without a selector that heads a group of rules.
     */
    public StyleRule addGroup(String title) {
        // The blank selector keeps group heads out of the cache and out of findRule, which ignores
        // blank selectors.
        StyleRule rule = new StyleRule("");
        rule.setTitle(title);
        add(rule);
        return rule;
    }

    public StyleRule updateRule(String selector, String scope, String declaration, String kind) {
        StyleRule rule = getOrAddRule(selector);
        rule.setScope(scope);
        rule.setKind(kind);
        applyDeclarations(rule, declaration);
        return rule;
    }

    public void mirrorAllForRtl() {
        for (StyleRule rule: this) {
            rule.mirrorForRtl();
        }
    }
    public void removeRule(StyleRule rule) {
        if (rule != null) {
            // ArrayList.remove matches by StyleRule.equals, so it removes the first rule with the
            // same selector, scope and property values.
            remove(rule);
            // the rule may be cached under each spelling it was found by
            rulesBySelector.values().removeAll(Collections.singleton(rule));
        }
    }

    public void applyDeclarations(StyleRule rule, String declarations) {
        StyleSheet styles = rule.getStyles();
        styles.parseDeclarations(declarations, declarationPattern, quotedPattern);
    }

    public void copyFrom(StyleRuleList source) {
        initPatterns();
        if (source != null) {
            for (StyleRule rule : source) {
                // Copied rules are not cached; findRule reaches them by scanning and caches each
                // on its first hit.
                add(new StyleRule(rule));
            }
        }
    }

    /**
     * Marked modified and left uncached, like a group head, since its selector is blank.
     */
    public StyleRule newScopedRule(String scope) {
        StyleRule retVal = new StyleRule("");
        retVal.setScope(scope);
        retVal.setModified(true);
        add(retVal);
        return retVal;
    }

    public StyleRule getOrAddRule(String selector) {
        StyleRule retVal = findRule(selector);
        if (retVal == null)
            retVal = addRule(selector);
        return retVal;
    }

    /**
     * Checks the cache by exact spelling first, then scans in list order ignoring case. For
     * example, finding rule "p" by "P" caches it under "P", so the next lookup for "P" skips the
     * scan.
     */
    public StyleRule findRule(String selector) {
        StyleRule retVal = null;
        if (TextUtils.isNotBlank(selector)) {
            retVal = rulesBySelector.get(selector);
            if (retVal == null) {
                for (StyleRule rule : this) {
                    if (selector.equalsIgnoreCase(rule.getSelector())) {
                        retVal = rule;
                        break;
                    }
                }
                // only cache successful retrievals, so not growing the cache to infinity for
                // incorrect searches
                if (retVal != null)
                    rulesBySelector.put(selector, retVal);
            }
        }
        return retVal;
    }

    public void removeRuleBySelector(String selector) {
        StyleRule style = findRule(selector);
        if (style != null)
            removeRule(style);
    }
}
