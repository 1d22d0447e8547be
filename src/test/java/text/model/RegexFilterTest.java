package text.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegexFilterTest
{
    @Test
    public void aBadReplacementLeavesTheTextUnchanged()
    {
        RegexFilter filter = new RegexFilter("price");
        filter.setPattern("(\\d+) USD");
        // A bare "$" makes the replacement invalid. The filter then returns the input as it was.
        filter.setReplacement("$ \\1");
        assertEquals("5 USD", filter.applyPattern("5 USD", 0));

        // "\1" stands for the first captured group.
        filter.setReplacement("\\1 dollars");
        assertEquals("5 dollars", filter.applyPattern("5 USD", 0));
    }
}
