package app.book.model;

/**
 * Where a page starts in the audio of a section, in milliseconds.
 */
public class SectionPage {
    private final int startTime;

    public SectionPage(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }
}
