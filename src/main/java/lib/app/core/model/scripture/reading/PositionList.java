package lib.app.core.model.scripture.reading;

import java.util.ArrayList;

/**
 * The positions of the page's verses or headings, from the top.
 */
public class PositionList extends ArrayList<ElementPosition> {

    public void add(String id, int y) {
        add(new ElementPosition(id, y));
    }

    public boolean contains(String id) {
        return getPosition(id) >= 0;
    }

    /**
     * The top of the element, or -1.
     */
    public int getPosition(String id) {
        for (ElementPosition position : this) {
            if (position.getId().equals(id)) {
                return position.getY();
            }
        }
        return -1;
    }

    /**
     * The id of the last element that starts at or above the position (or below it, when nothing does and
     * the position is at the top).
     */
    public String findIdAt(int y, boolean atHeaderTop) {
        String id = null;
        for (ElementPosition position : this) {
            if (position.getY() <= y || (id == null && atHeaderTop)) {
                id = position.getId();
            }
        }
        return id;
    }

    /**
     * The top of the last element above the position, or -1.
     */
    public int getHeadingPositionBefore(int y) {
        int result = -1;
        for (ElementPosition position : this) {
            if (position.getY() < y) {
                result = position.getY();
            }
        }
        return result;
    }
}
