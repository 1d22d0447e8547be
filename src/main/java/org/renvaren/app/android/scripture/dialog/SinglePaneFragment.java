/*
 * Single-pane page of the layout dialog: it lists the session's collections in a RecyclerView and
 * remembers the one the user taps. saveSelection, called through the pager adapter's refreshPanes
 * when the dialog is confirmed, replaces this mode's config entries with the chosen collection's
 * entries; nothing is written before then.
 */
package org.renvaren.app.android.scripture.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lib.reader.common.book.catalog.ViewConfig;
import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapter.CollectionAdapter;

/*
    This fragment is in charge of the single pane sub-dialog.
    Although the selected item is saved by this fragment, it is not saved to the settings:
    this is left to the calling dialog.
 */
public class SinglePaneFragment extends ItemSelectorFragment {
    /**
     * Null until the user taps a collection; while null, saveSelection leaves the config
     * untouched, so the saved single-pane layout stays as it was.
     */
    BookCollection selectedItem;

    public SinglePaneFragment() {
        super();
    }

    public static SinglePaneFragment newInstance(ReaderSession project) {
        SinglePaneFragment fragment = new SinglePaneFragment();
        fragment.setSession(project);
        return(fragment);
    }

    @Override
    public LayoutMode getLayoutMode() {
        return(LayoutMode.SINGLE_PANE);
    }

    public void saveSelection() {
        ViewConfig config = getLayoutConfig();
        if (selectedItem != null) {
            // The old entries are cleared first so the config holds only the chosen collection's
            // entries, not a mix of old and new.
            config.getItems().clear();
            config.getItems().addAll(selectedItem.getEntries());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_single_pane, container, false);
        TextView tv = v.findViewById(R.id.lblTitle);
        tv.setText(localize("Layout_Single_Pane"));
        applyTextStyle(tv, "ui.layouts.title");

        RecyclerView listView = v.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        CollectionAdapter adapter = new CollectionAdapter(listView,
                getActivity(),
                getSession());
        // Text and highlight share the one selector colour taken from the catalog style.
        adapter.setTextColor(getSelectorColor());
        adapter.setHighlightColor(getSelectorColor());

        adapter.setListener(new CollectionAdapter.CollectionClickListener() {
            @Override
            public void onCollectionClick(View view, BookCollection collection) {
                // A tap only records the choice; the config changes later in saveSelection.
                selectedItem = collection;
            }
        });
        listView.setAdapter(adapter);

        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
