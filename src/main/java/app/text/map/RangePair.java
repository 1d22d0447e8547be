package app.text.map;

import app.book.model.Reference;

/**
 * A verse range and the range it maps to.
 */
public class RangePair {
    private final Reference source;
    private final Reference target;

    public RangePair(Reference source, Reference target) {
        this.source = source;
        this.target = target;
    }

    public Reference getSource() {
        return source;
    }

    public Reference getTarget() {
        return target;
    }
}
