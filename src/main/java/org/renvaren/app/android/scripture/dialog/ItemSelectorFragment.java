/*
 * Shared base for the layout-dialog pages that pick collections: it fills parallel label and
 * collection lists from the session, colours and styles selector text, and maps a mode's saved
 * config entries back to list positions. Subclasses fill the lists and create the spinners before
 * any spinner listener calls selectPaneItems, which lets the session resolve a duplicate choice
 * and then moves the other spinners to match. Each page edits the view configuration of the mode
 * its subclass returns from getLayoutMode.
 */
package org.renvaren.app.android.scripture.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.lib.reader.common.book.catalog.ViewConfig;
import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;
import org.renvaren.app.android.scripture.chapter.ScriptureFragment;

/**
 * Fragment that fills the pages for setting the layout
 *
 */
public abstract class ItemSelectorFragment extends ScriptureFragment {

    protected List<String> firstLabels;
    protected List<BookCollection> firstItems;
    protected List<String> secondLabels;
    protected List<BookCollection> secondItems;
    protected static boolean useSelection = true;

    protected Spinner spinner1;
    protected Spinner spinner2;
    protected Spinner spinner3;

    public ItemSelectorFragment() {
        super();
    }

    protected void applyTextColor(View view) {
        if (view != null) {
            TextView tv = (TextView)view;
            int textColor = getSelectorColor();
            tv.setTextColor(textColor);
        }
    }

    protected void applyTextStyle(TextView tv, String key) {
        Typeface typeface = getTypeface(getSession(), key);
        applyTypeface(getSession(), tv, key, typeface);
    }

    protected void fillLists(List<BookCollection> items, List<String> labels) {
        final boolean addEmpty = false;
        populateLists(items, labels, addEmpty);
    }

    /**
     * Clears both lists and refills them in session order, so label k always names item k; with
     * addEmpty a placeholder label paired with a null item comes first, shifting every index by
     * one. Without a session the lists stay empty apart from that placeholder.
     */
    protected void populateLists(List<BookCollection> items, List<String> labels, boolean addEmpty) {
        items.clear();
        labels.clear();
        if (addEmpty) {
            labels.add("---------");
            items.add(null);
        }
        ReaderSession session = getSession();
        if (session != null) {
            List<BookCollection> collections = session.getCollections();
            for (BookCollection collection : collections) {
                labels.add(collection.getDisplayName());
                items.add(collection);
            }
        }
    }

    /**
     * items holds one choice per pane, in pane order, and pane is the index of the spinner just
     * changed. Spinners are only moved when replaceDuplicate returns true, and the changed one is
     * skipped because it already shows its choice.
     */
    protected void selectPaneItems(BookCollection[] items, int pane) {
        if (getSession().replaceDuplicate(items, pane)) {
            // now select the items in the spinners (only for those other than pane)
            if (pane != 0) {
                if (items[0] != null) {
                    int index = firstItems.indexOf(items[0]);
                    // An item not found in the list gives -1, which Math.max turns into position
                    // 0.
                    spinner1.setSelection(Math.max(index, 0));
                }
            }
            if (pane != 1) {
                if (items[1] != null) {
                    int index = firstItems.indexOf(items[1]);
                    spinner2.setSelection(Math.max(index, 0));
                }
            }
            // Only a three-element array reaches spinner3 and secondItems, so two-pane callers
            // never touch them.
            if (pane != 2 && items.length > 2) {
                if (items[2] != null) {
                    int index = secondItems.indexOf(items[2]);
                    spinner3.setSelection(Math.max(index, 0));
                }
            }
        }
    }

    /**
     * Gives -1 when the config is disabled, has n or fewer entries, or names an id the session
     * can't find; e.g. three saved entries and n = 3 give -1. The result indexes the session's
     * collection list, which matches spinner positions only when no placeholder was added.
     */
    protected int findItemIndex(int n) {
        ViewConfig config = getLayoutConfig();
        int index = -1;
        if (config.isEnabled() && config.getItems().size() > n) {
            String id = config.getItems().get(n).getCollectionId();
            BookCollection coll = getSession().findCollectionById(id);
            if (coll != null) {
                index = getSession().getCollections().indexOf(coll);
            }
        }
        return index;
    }

    protected int getItemCount() {
        ReaderSession session = getSession();
        return (session != null ? session.getCollections().size() : 0);
    }

    /**
     * Get the view configuration which can be edited.
     */
    protected ViewConfig getLayoutConfig() {
        return (getSession().getCatalog().getLayoutConfig().forMode(getLayoutMode()));
    }

    /**
     * The layout mode of this pager item.
     */
    public abstract LayoutMode getLayoutMode();

    protected int getSelectorColor() {
        String colorStr = getSession().getCatalog().getStyleValue("ui.layouts.selector", "color");
        return (Color.parseColor(colorStr));
    }
}
