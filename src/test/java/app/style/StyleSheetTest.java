package app.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.base.content.text.model.color.ColorScheme;

import org.junit.Test;

public class StyleSheetTest
{
    @Test
    public void rendersRuleWithThemeColours()
    {
        ColorScheme scheme = new ColorScheme();
        scheme.addColor("TitlesColor").setValue("Normal", "#000000");
        scheme.findColor("TitlesColor").setValue("Night", "#FFFFFF");

        StyleRule rule = new StyleRule("h1");
        // Colour names in values are replaced by the scheme's value for the chosen variant, and a
        // semicolon inside quotes does not end the declaration.
        rule.resetWith("color: TitlesColor; font-family: 'Noto;Sans'; border-top: 1px solid TitlesColor");

        assertEquals("h1 { color: #FFFFFF; font-family: 'Noto;Sans'; border-top: 1px solid #FFFFFF; }",
            rule.renderInto(scheme, "Night", StyleLayout.SINGLE_LINE, new StringBuilder()));
        // A stylesheet with no selector renders just its declarations, each ending in "; ".
        assertEquals("color: #000000; ", new StyleSheet("color: TitlesColor").render(scheme, "Normal", StyleLayout.SINGLE_LINE));
    }

    @Test
    public void quotedValuesKeepEverySeparator()
    {
        StyleSheet styles = new StyleSheet("font-family: 'Noto Sans'; src: url('data:font/ttf;base64,AA=='); color: red");

        assertEquals("'Noto Sans'", styles.getPropertyValue("font-family").trim());
        assertEquals("url('data:font/ttf;base64,AA==')", styles.getPropertyValue("src").trim());
        assertEquals("red", styles.getPropertyValue("color").trim());
    }

    @Test
    public void aRemovedRuleIsNotFoundUnderAnySpelling()
    {
        StyleRuleList rules = new StyleRuleList();
        rules.addRule("div.S");
        // A lookup with different letter case runs before the removal, and the rule must still be
        // gone afterwards.
        rules.findRule("div.s");
        rules.removeRuleBySelector("div.s");
        assertNull(rules.findRule("div.s"));
    }

    @Test
    public void mirrorsForRightToLeft()
    {
        StyleRuleList rules = new StyleRuleList();
        StyleRule rule = rules.addRule("p");
        // Mirroring swaps left and right both in property names and in values.
        rule.resetWith("padding-left: 2em; text-align: left; float: right");
        rules.mirrorAllForRtl();

        assertEquals("2em", rule.getProperty("padding-right"));
        assertEquals(null, rule.getProperty("padding-left"));
        assertEquals("right", rule.getProperty("text-align"));
        assertEquals("left", rule.getProperty("float"));
    }
}
