/*
 * Dialog that shows one tabbed page per available layout mode and, on OK, commits the chosen mode
 * and pane selections to the catalog. onCreateView wires a ViewPager to a LayoutPagerAdapter,
 * styles the tabs and the Cancel and OK buttons from the catalog's style rules, and opens on the
 * page of the current layout mode. saveLayout snapshots the mode and layout config, applies the
 * shown page's mode, has the adapter push each created page's selection into the config, then
 * tells the host activity through OnLayoutListener only if something changed. onStart sizes the
 * window each time the dialog starts.
 */
package org.renvaren.app.android.scripture.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.lib.reader.common.book.catalog.Catalog;
import app.book.config.LayoutConfig;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;
import app.style.StyleRule;
import app.ui.dialog.StyledDialogFragment;
import app.ui.util.UiUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.chapter.ChapterFragment;

/**
 * This dialog shows the different layout options and chooses.
 */
public class LayoutDialogFragment extends StyledDialogFragment {
    /**
     * Set by newInstance; when it is null, getProject fills it from getSession and keeps that
     * value.
     */
    private ReaderSession project;
    private LayoutPagerAdapter pagerAdapter;
    private ViewPager pager;

    private ChapterFragment.OnLayoutListener layoutListener;

    private void setProject(ReaderSession project) {
        this.project = project;
    }

    /**
     * Amount kept free below the dialog when applyWindowSize caps its height against the real
     * screen height.
     */
    private static final int bottomOffset = 80;

    private boolean isCanceledOnTouchOutside() {
        return true;
    }

    public static LayoutDialogFragment newInstance(ReaderSession project) {
        LayoutDialogFragment layout = new LayoutDialogFragment();
        layout.setProject(project);
        return(layout);
    }

    /**
     * The host activity must implement ChapterFragment.OnLayoutListener, since saveLayout reports
     * changes through it; otherwise attaching fails with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            layoutListener = (ChapterFragment.OnLayoutListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLayoutListener");
        }
    }

    private Catalog getSettings() {
        return(getProject().getCatalog());
    }

    private ReaderSession getProject() {
        if (project == null) {
            project = (ReaderSession)getSession();
        }
        return(project);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_layout, container, false);
        pager = v.findViewById(R.id.pager);
        TabLayout tabLayout = findTabLayout(v);
        // The child fragment manager makes the page fragments belong to this dialog. setProject
        // must come before setAdapter: getCount computes and caches the page count on its first
        // call, and with no session it would cache zero pages.
        pagerAdapter = new LayoutPagerAdapter(getChildFragmentManager());
        pagerAdapter.setProject(getProject());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // Styling runs after setupWithViewPager, because that call creates the tabs that
        // setTabIcon looks up by position.
        styleTabs(tabLayout);
        int height = dp(4);
        tabLayout.setSelectedTabIndicatorHeight(height);
        StyleRule rule = getSettings().getStyle("ui.dialog.button");
        // Both buttons share one typeface and colour from the same style rule; a null typeface
        // leaves the buttons' own font in place.
        Typeface typeface = getTypefaces().resolveTypeface(getContext(), getProject(), rule);
        int color = getStyleColor("ui.dialog.button", "color");

        Button btn = v.findViewById(R.id.btnCancel);
        btn.setOnClickListener(new CancelClickListener(this));
        if (typeface != null) {
            btn.setTypeface(typeface);
        }
        btn.setTextColor(color);
        btn.setText(localize("Button_Cancel"));

        btn = v.findViewById(R.id.btnOK);
        btn.setOnClickListener(new OkClickListener(this));
        if (typeface != null) {
            btn.setTypeface(typeface);
        }
        btn.setTextColor(color);
        btn.setText(localize("Button_OK"));

        boolean canceledOnTouchOutside = isCanceledOnTouchOutside();
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Opens on the page of the saved layout mode, looked up through the positions the adapter
        // computed in getCount.
        LayoutMode last = getSettings().getLayoutMode();
        int position = pagerAdapter.getPositionForLayout(last);
        pager.setCurrentItem(position);

        applyBackground(v);

        return v;
    }

    /*
        Saves the layout and tells the layout listener to do a layout reset.
     */
    final void saveLayout() {
        // Order matters: the original mode and a copy of the layout config, made with the
        // LayoutConfig constructor, are taken before any change, so comparing them after
        // refreshPanes shows whether the pages edited anything.
        LayoutMode originalMode = getSettings().getLayoutMode();
        LayoutConfig originalConfig = new LayoutConfig(getSettings().getLayoutConfig());
        int position = pager.getCurrentItem();
        LayoutMode mode = pagerAdapter.getLayoutForPosition(position);
        // select the layout mode
        getSettings().setLayoutMode(mode);

        // Every page the adapter has created writes its current selection into its own mode's
        // config, not only the page on screen.
        pagerAdapter.refreshPanes();
        LayoutConfig newConfig = getSettings().getLayoutConfig();
        boolean layoutChanged = !originalConfig.equals(newConfig);

        dismiss();
        // Either a different mode or an edited config triggers the reset; if neither changed, the
        // listener is not called.
        if (mode != originalMode || layoutChanged) {
            // only raise this if it's changed.
            layoutListener.onLayoutReset();
        }
    }

    /********* Utility functions below */

    private TabLayout findTabLayout(View v) {
        TabLayout tabLayout = null;
        if (v != null) {
            tabLayout = v.findViewById(R.id.tabs);
        }
        return(tabLayout);
    }

    /**
     * The tab background comes from the style; the selected-tab indicator is light grey under the
     * Dark theme and the style's tab colour otherwise. Each icon is set only when its mode has a
     * page (position >= 0), with the white variant under Dark.
     */
    private void styleTabs(TabLayout tabLayout) {
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(getStyleColor("ui.layouts.tabs", "background-color"));
            int color;
            String theme = getProject().getCatalog().getThemeName();
            if (theme.equals("Dark")) {
                color = Color.LTGRAY;
            } else {
                color = getStyleColor("ui.layouts.tabs", "color");
            }
            tabLayout.setSelectedTabIndicatorColor(color);

            boolean darkTheme = (getSettings().getThemeName().equals("Dark"));
            int position;
            position = pagerAdapter.getPositionForLayout(LayoutMode.SINGLE_PANE);
            if (position >= 0) {
                setTabIcon(tabLayout, position, (darkTheme ? R.drawable.ic_layout_single_pane_white : R.drawable.ic_layout_single_pane));
            }
            position = pagerAdapter.getPositionForLayout(LayoutMode.TWO_PANE);
            if (position >= 0) {
                setTabIcon(tabLayout, position, (darkTheme ? R.drawable.ic_layout_two_pane_white : R.drawable.ic_layout_two_pane));
            }
            position = pagerAdapter.getPositionForLayout(LayoutMode.VERSE_BY_VERSE);
            if (position >= 0) {
                setTabIcon(tabLayout, position, (darkTheme ? R.drawable.ic_layout_interlinear_white : R.drawable.ic_layout_interlinear));
            }
        }
    }

    private void setTabIcon(TabLayout tabLayout, int position, int iconId) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setIcon(iconId);
        }
    }

    private void applyBackground(View v) {
        int color;
        String colorStr = getSettings().getStyleValue("ui.dialog", "background-color");
        color = Color.parseColor(colorStr);
        v.setBackgroundColor(color);
    }

    /**
     * Width is 90% of the screen width but no more than the screen height; height is the smaller
     * of the screen height less bottomOffset and 350 dp. E.g. a 1080 by 2340 screen where 350 dp
     * is 1050 px gives width min(972, 2340) = 972 and height min(2260, 1050) = 1050.
     */
    private void applyWindowSize() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;

        int width = UiUtils.getScreenWidth(getActivity());
        int height = UiUtils.getRealScreenHeight(getActivity());
        width = Math.min((int)(width * 0.90), height);

        height = Math.min(height - bottomOffset, UiUtils.dpToPx(getActivity(), 350));

        attributes.width = width;
        attributes.height = height;

        window.setAttributes(attributes);

        if (!isDimmed()) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowSize();
    }
}
