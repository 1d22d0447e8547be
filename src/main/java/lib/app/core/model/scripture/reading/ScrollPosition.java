package lib.app.core.model.scripture.reading;

/**
 * Where a page is scrolled to: the verse at the top, the verses before and after it, how far into it, or the top.
 */
public class ScrollPosition {
    private boolean atTop;
    private String nextId;
    private String previousId;
    private int percent;

    public ScrollPosition() {
    }

    /**
     * The position that shows the verse.
     */
    public ScrollPosition(String verseId) {
        this.nextId = verseId;
    }

    public boolean isAtTop() {
        return atTop;
    }

    public void setAtTop(boolean atTop) {
        this.atTop = atTop;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public String getPreviousId() {
        return previousId;
    }

    public void setPreviousId(String previousId) {
        this.previousId = previousId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
