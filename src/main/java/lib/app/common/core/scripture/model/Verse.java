package lib.app.common.core.scripture.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The timings of a section's audio, read from its timing file (lines "start TAB end TAB label", times in
 * seconds); and the timing of one label: its start and end.
 */
public class Verse {
    private final Map<String, Verse> labels = new LinkedHashMap<>();
    private Time start;
    private Time end;

    /**
     * Reads a timing file's lines.
     */
    public void load(Iterable<String> lines) {
        labels.clear();
        for (String line : lines) {
            String[] fields = line.trim().split("\\t");
            if (fields.length >= 3 && !line.startsWith("\\")) {
                Verse verse = new Verse();
                verse.start = new Time(Math.round(Float.parseFloat(fields[0]) * 1000));
                verse.end = new Time(Math.round(Float.parseFloat(fields[1]) * 1000));
                labels.put(fields[2].trim(), verse);
            }
        }
    }

    /**
     * The timing of the label (a verse number, or a phrase such as "3a"); an empty timing when there is none.
     */
    public Verse parseVerse(String label) {
        Verse verse = labels.get(label);
        if (verse == null) {
            // a verse without its own timing spans its phrases ("3a", "3b")
            for (Map.Entry<String, Verse> entry : labels.entrySet()) {
                if (entry.getKey().replaceAll("[a-z]$", "").equals(label)) {
                    if (verse == null) {
                        verse = new Verse();
                        verse.start = entry.getValue().start;
                    }
                    verse.end = entry.getValue().end;
                }
            }
        }
        return verse != null ? verse : new Verse();
    }

    /**
     * The label whose timing holds the time (milliseconds), else null.
     */
    public String findLabelAt(int time) {
        for (Map.Entry<String, Verse> entry : labels.entrySet()) {
            if (time >= entry.getValue().start.value && time < entry.getValue().end.value) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The first label that starts after the time (milliseconds), else null.
     */
    public String findLabelAfter(int time) {
        for (Map.Entry<String, Verse> entry : labels.entrySet()) {
            if (entry.getValue().start.value > time) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return start == null || end == null;
    }

    public Time getStart() {
        return start;
    }

    public Time getEnd() {
        return end;
    }

    /**
     * A time in the audio, in milliseconds.
     */
    public static class Time {
        private final int value;

        Time(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
