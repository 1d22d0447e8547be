/*
 * Two-pane page of the layout dialog: two spinners share one list of the session's collections,
 * and each new choice is checked against the other through selectPaneItems. onCreateView fills
 * firstItems and firstLabels and attaches the spinners; onResume then selects the collections
 * saved in this mode's config, and saveSelection writes the spinners' current choices back as
 * config entries, first pane then second.
 */
package org.renvaren.app.android.scripture.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.lib.reader.common.book.catalog.ViewConfig;
import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;
import org.renvaren.app.android.scripture.R;

/**
 * This is a dialog to choose the scripture texts in the Two Pane layout.
 */
public class TwoPaneFragment extends ItemSelectorFragment {
    public TwoPaneFragment() {
    }

    public static TwoPaneFragment newInstance(ReaderSession project) {
        TwoPaneFragment fragment = new TwoPaneFragment();
        fragment.setSession(project);
        return(fragment);
    }

    /**
     * A negative position, such as the -1 a Spinner reports when nothing is selected, gives null
     * instead of an index error.
     */
    private BookCollection getItemAt(int n) {
        BookCollection item = null;
        if (n >= 0) {
            item = firstItems.get(n);
        }
        return(item);
    }

    /**
     * Both pane getters read firstItems, because both spinners show the same list.
     */
    final BookCollection getFirstSelection() {
        return(getItemAt(spinner1.getSelectedItemPosition()));
    }

    final BookCollection getSecondSelection() {
        return(getItemAt(spinner2.getSelectedItemPosition()));
    }

    @Override
    public LayoutMode getLayoutMode() {
        return(LayoutMode.TWO_PANE);
    }

    /**
     * Clears the config entries, then appends the first pane's collection entries and then the
     * second's; a pane with nothing selected adds nothing, so the config can end up with fewer
     * entries.
     */
    public void saveSelection() {
        int pos;
        pos = spinner1.getSelectedItemPosition();
        BookCollection item0 = null;
        if (pos >= 0) {
            item0 = firstItems.get(pos);
        }
        pos = spinner2.getSelectedItemPosition();
        BookCollection item1 = null;
        if (pos >= 0) {
            item1 = firstItems.get(pos);
        }

        ViewConfig config = getLayoutConfig();
        config.getItems().clear();
        if (item0 != null) {
            config.getItems().addAll(item0.getEntries());
        }
        if (item1 != null) {
            config.getItems().addAll(item1.getEntries());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_two_pane, container, false);
        TextView tv = v.findViewById(R.id.lblTitle);
        tv.setText(localize("Layout_Two_Pane"));
        applyTextStyle(tv, "ui.layouts.title");

        // fillLists adds no placeholder, so spinner positions equal indexes in the session's
        // collection list, which the findItemIndex calls in onResume rely on.
        firstLabels = new ArrayList<>();
        firstItems = new ArrayList<>();
        fillLists(firstItems, firstLabels);
        tv = v.findViewById(R.id.lblCollection1);
        tv.setText("1");
        applyTextStyle(tv, "ui.layouts.number");

        // Each spinner gets its own ArrayAdapter over the same label list.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                firstLabels);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1 = v.findViewById(R.id.spnCollection1);
        spinner1.setAdapter(spinnerArrayAdapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                applyTextColor(view);
                BookCollection[] items = {
                        getItemAt(i),
                        getSecondSelection()};
                selectPaneItems(items, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tv = v.findViewById(R.id.lblCollection2);
        tv.setText("2");
        applyTextStyle(tv, "ui.layouts.number");
        spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                firstLabels);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2 = v.findViewById(R.id.spnCollection2);
        spinner2.setAdapter(spinnerArrayAdapter);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                applyTextColor(view);
                BookCollection[] items = {getFirstSelection(),
                        getItemAt(i)};
                selectPaneItems(items, 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing or unknown saved entry gives -1, which Math.max maps to the first collection.
        // These selections can fire the listeners above, which run the duplicate check.
        int index1 = findItemIndex(0);
        spinner1.setSelection(Math.max(index1, 0));
        int index2 = findItemIndex(1);
        spinner2.setSelection(Math.max(index2, 0));
    }

}
