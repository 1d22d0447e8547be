/*
 * Lets the user pick two or three book collections to show side by side in a verse-by-verse
 * interlinear layout. onCreateView builds the choice lists, binds them to spinners and hides the
 * third row when getItemCount() is 2 or less. onResume restores each spinner's position from
 * findItemIndex. updateVerseSelection then rebuilds the layout config's item list from whatever
 * the spinners currently show, so the spinners must exist (onCreateView must have run) before it
 * is called.
 */
package org.renvaren.app.android.scripture.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.lib.reader.common.book.catalog.ViewConfig;
import app.book.model.BookCollection;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;

import org.renvaren.app.android.scripture.R;
import app.resources.ViewIds;

public class InterlinearFragment extends ItemSelectorFragment
{

	/**
	 * Spinner.getSelectedItemPosition returns -1 when nothing is selected, so a negative index
	 * yields null instead of an out-of-range lookup; spinners 1 and 2 both resolve through
	 * firstItems.
	 */
	BookCollection getItemAt(int index)
	{
		return index >= 0 ? firstItems.get(index) : null;
	}

	public static InterlinearFragment newInstance(ReaderSession session)
	{
		InterlinearFragment fragment = new InterlinearFragment();
		fragment.setSession(session);
		return fragment;
	}

	final BookCollection getSelectedCollection1() {
		return getItemAt(spinner1.getSelectedItemPosition());
	}

	final BookCollection getSelectedCollection2() {
		return getItemAt(spinner2.getSelectedItemPosition());
	}

	/**
	 * The third spinner is backed by secondItems, not firstItems, so it uses its own lookup
	 * instead of getItemAt.
	 */
	final BookCollection getSelectedCollection3() {
		int index = spinner3.getSelectedItemPosition();
		return index >= 0 ? secondItems.get(index) : null;
	}

	@Override
	public LayoutMode getLayoutMode() { return LayoutMode.VERSE_BY_VERSE; }

	/**
	 * The item list is cleared and then refilled in spinner order 1, 2, 3, so the entries of
	 * collection 1 always come first; a spinner with no selection adds nothing.
	 */
	public void updateVerseSelection () {
		ViewConfig options = getLayoutConfig();
		options.getItems().clear();
		BookCollection item1 = getSelectedCollection1();
		if (item1 != null) {
			options.getItems().addAll(item1.getEntries());
		}
		BookCollection item2 = getSelectedCollection2();
		if (item2 != null) {
			options.getItems().addAll(item2.getEntries());
		}
		// Reads spinner 3 only when the third row was set up in onCreateView, using the same
		// getItemCount() > 2 test.
		if (getItemCount() > 2) {
			BookCollection item3 = getSelectedCollection3();
			if (item3 != null) {
				options.getItems().addAll(item3.getEntries());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_interlinear, container, false);

		// Title
		TextView lblTitle = view.findViewById(ViewIds.lblTitle);
		lblTitle.setText(localize("Layout_Interlinear"));
		applyTextStyle(lblTitle, "ui.layouts.title");

		// The lists are filled before any adapter is built, because each ArrayAdapter is created
		// over these label lists.
		firstLabels = new ArrayList<>();
		firstItems = new ArrayList<>();
		fillLists(firstItems, firstLabels);

		secondLabels = new ArrayList<>();
		secondItems = new ArrayList<>();
		populateLists(secondItems, secondLabels, ItemSelectorFragment.useSelection);

		TextView lblCollection1 = view.findViewById(ViewIds.lblCollection1);
		lblCollection1.setText("1");
		applyTextStyle(lblCollection1, "ui.layouts.number");
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_item, firstLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1 = view.findViewById(ViewIds.spnCollection1);
		spinner1.setAdapter(adapter);
		spinner1.setOnItemSelectedListener(new VerseSpinner1Listener(this));

		TextView lblCollection2 = view.findViewById(ViewIds.lblCollection2);
		lblCollection2.setText("2");
		applyTextStyle(lblCollection2, "ui.layouts.number");
		ArrayAdapter<String> adapter2;
		// Spinner 2 offers the same labels as spinner 1, matching getSelectedCollection2 resolving
		// through firstItems.
		adapter2 = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_spinner_item, firstLabels);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2 = view.findViewById(ViewIds.spnCollection2);
		spinner2.setAdapter(adapter2);
		spinner2.setOnItemSelectedListener(new VerseSpinner2Listener(this));

		TextView lblCollection3 = view.findViewById(ViewIds.lblCollection3);
		spinner3 = view.findViewById(ViewIds.spnCollection3);
		// With two or fewer items, the third label and spinner are GONE and get no adapter or
		// listener.
		if (getItemCount() > 2) {
			lblCollection3.setText("3");
			applyTextStyle(lblCollection3, "ui.layouts.number");
			ArrayAdapter<String> adapter3;
			adapter3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, secondLabels);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner3.setAdapter(adapter3);
			spinner3.setOnItemSelectedListener(new VerseSpinner3Listener(this));
		} else {
			lblCollection3.setVisibility(View.GONE);
			spinner3.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onResume ()
	{
		super.onResume();

		// findItemIndex returning -1 (not found) falls back to position 0 through Math.max.
		int newSel1 = findItemIndex(0);
		spinner1.setSelection(Math.max(newSel1, 0));

		int newSel2 = findItemIndex(1);
		spinner2.setSelection(Math.max(newSel2, 0));

		if (getItemCount() > 2) {
			int newSel3 = findItemIndex(2);
			// Unlike the first two, the found index is shifted by one: a found index of 3 selects
			// position 4, and -1 selects position 0.
			spinner3.setSelection(newSel3 >= 0 ? newSel3 + 1 : 0);
		}
	}
}
