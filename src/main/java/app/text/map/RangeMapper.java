package app.text.map;

import app.book.model.Reference;

import java.util.HashMap;
import java.util.Map;

public class RangeMapper {
    private String name;
    private Map<Integer, Object> cache;
    private MappingList mappings;

    /**
     * Constructs a new RangeMapper with the given name.
     *
     * @param name the name of the mapper
     */
    public RangeMapper(String name) {
        this.name   = name;
        this.cache  = new HashMap<>();
        this.mappings = null;
    }

    /**
     * Maps a Range through the mappings, returning the mapped range if a
     * mapping exists, or null if no mapping is found.
     *
     * @param range the Range to map
     * @return the mapped Range, or null if no mapping exists
     */
    public Reference map(Reference range) {
        if (mappings != null) {
            Reference b;
            int v1, v2;
            int offset;
            
            // get verse numbers
            if (range.spansVerses()) {
                v1 = range.getStartVerse();
                v2 = range.getEndVerse();
            } else {
                v1 = range.getStartVerse();
                v2 = -1;
            }

            for (RangePair pair : mappings) {
                Reference a = pair.getSource();
                b = pair.getTarget();
                
                if (range.getStartChapter() == a.getStartChapter()) {
                    if (a.containsVerse(v1)) {
                        offset = b.getStartVerse() - a.getStartVerse();
                        String s;
                        s = Integer.toString(v1 + offset);
                        if (v2 >= 0) {
                            s += "-" + Integer.toString(v2 + offset);
                        }
                        return new Reference(b.getBookName(), b.getStartChapter(), s);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds a mapping between two Ranges.
     *
     * @param source the source Range
     * @param target the target Range
     */
    public void addMapping(Reference source, Reference target) {
        if (mappings == null) {
            mappings = new MappingList();
        }
        mappings.addPair(source, target);
    }

    /**
     * Adds a mapping between two ranges represented as strings.
     *
     * @param ref1 the source range as a string
     * @param ref2 the target range as a string
     */
    public void addStringMapping(String ref1, String ref2) {
        addMapping(new Reference(ref1), new Reference(ref2));
    }

    /**
     * Reverse-maps a Range through the mappings, returning the mapped range if a
     * mapping exists, or null if no mapping is found.
     *
     * @param range the Range to map
     * @return the mapped Range, or null if no mapping exists
     */
    public Reference reverseMap(Reference range) {
        if (mappings != null) {
            Reference b;
            int v1, v2;
            int offset;
            
            // get verse numbers
            if (range.spansVerses()) {
                v1 = range.getStartVerse();
                v2 = range.getEndVerse();
            } else {
                v1 = range.getStartVerse();
                v2 = -1;
            }

            for (RangePair pair : mappings) {
                Reference a = pair.getSource();
                b = pair.getTarget();
                
                if (range.getStartChapter() == b.getStartChapter()) {
                    if (b.containsVerse(v1)) {
                        offset = b.getStartVerse() - a.getStartVerse();
                        String s;
                        s = Integer.toString(v1 - offset);
                        if (v2 >= 0) {
                            s += "-" + Integer.toString(v2 - offset);
                        }
                        return new Reference(a.getBookName(), a.getStartChapter(), s);
                    }
                }
            }
        }
        return null;
    }    
}
