package app.text.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.book.model.Reference;

import org.junit.Test;

public class RangeMapperTest
{
    @Test
    public void mapsAVerseRangeBothWays()
    {
        RangeMapper mapper = new RangeMapper("versification");
        // Positions map in order: verse 1 goes to 3 and 2 to 4, and the reverse map sends 3 back
        // to 1. An unmapped reference gives null.
        mapper.addStringMapping("PSA.51.1-2", "PSA.51.3-4");

        assertEquals("PSA.51.3-4", mapper.map(new Reference("PSA.51.1-2")).format());
        assertEquals("PSA.51.1", mapper.reverseMap(new Reference("PSA.51.3")).format());
        assertNull(mapper.map(new Reference("PSA.52.1")));
    }
}
