package app.book.contents;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents screen: its header and its items.
 */
public class ContentsModel {
    private final ContentsItem header = new ContentsItem("");
    private final List<ContentsItem> items = new ArrayList<>();

    public ContentsItem getHeader() {
        return header;
    }

    public List<ContentsItem> getItems() {
        return items;
    }
}
