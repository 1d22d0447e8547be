/*
 * Pager adapter that gives one page per layout mode the catalog marks available, in the fixed
 * order single pane, two pane, verse by verse. getCount decides the pages and their positions once
 * and caches them; getItem, getPageTitle, getPositionForLayout and getLayoutForPosition all
 * translate through those cached positions. Each page fragment is created once and kept in a
 * field, so refreshPanes can later ask every created page to write its selection into the config.
 */
package org.renvaren.app.android.scripture.dialog;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.book.config.LayoutConfig;
import app.book.model.ReaderSession;
import app.book.render.LayoutMode;
import app.text.Localizer;
import org.renvaren.app.android.scripture.chapter.ScriptureFragment;

/**
 * Layout page adapter has the following features:
 * The page count depends on which layouts are available.
 * It registers the position of each pane for later reference.
 * The project is set along with each fragment.
 *
 */
public class LayoutPagerAdapter extends FragmentPagerAdapter {
    private ReaderSession project;
    /**
     * Page position of each mode, or -1 when that mode has no page; meaningful only after getCount
     * has run.
     */
    private int singlePanePos = -1;
    private int twoPanePos = -1;
    private int verseByVersePos = -1;
    /**
     * -1 means not yet computed; getCount sets it on its first call and never recomputes it, so a
     * session set afterwards does not change the pages.
     */
    private int pageCount = -1;
    private SinglePaneFragment singlePaneFragment;
    private TwoPaneFragment twoPaneFragment;
    private InterlinearFragment verseFragment;

    LayoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private ReaderSession getProject() {
        return (project);
    }

    /**
     * Any mode other than TWO_PANE and VERSE_BY_VERSE maps to the single-pane position, which can
     * itself be -1.
     */
    int getPositionForLayout(LayoutMode layoutMode) {
        int position;
        switch (layoutMode) {
            case VERSE_BY_VERSE:
                position = verseByVersePos;
                break;
            case TWO_PANE:
                position = twoPanePos;
                break;
            default:
            // this includes single pane
                position = singlePanePos;
                break;
        }
        return (position);
    }

    /**
     * Positions matching no mode fall back to SINGLE_PANE. E.g. with only two pane and verse by
     * verse available (positions 0 and 1), position 1 gives VERSE_BY_VERSE and position 5 gives
     * SINGLE_PANE.
     */
    public LayoutMode getLayoutForPosition(int position) {
        LayoutMode mode = LayoutMode.SINGLE_PANE;
        if (position == singlePanePos) {
            mode = LayoutMode.SINGLE_PANE;
        } else if (position == twoPanePos) {
            mode = LayoutMode.TWO_PANE;
        } else if (position == verseByVersePos) {
            mode = LayoutMode.VERSE_BY_VERSE;
        }
        return (mode);
    }

    /**
     * Only pages already created by getItem are asked; a page never created leaves its mode's
     * config as it was.
     */
    void refreshPanes() {
        // this forces the fragments to update their configuration.
        if (singlePaneFragment != null) {
            singlePaneFragment.saveSelection();
        }
        if (twoPaneFragment != null) {
            twoPaneFragment.saveSelection();
        }
        if (verseFragment != null) {
            verseFragment.updateVerseSelection();
        }
    }

    public void setProject(ReaderSession project) {
        this.project = project;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Positions go in order to the available modes: e.g. with single pane unavailable, two
        // pane gets 0, verse by verse gets 1 and the count is 2. With no session the count stays
        // 0.
        if (pageCount < 0) {
            pageCount = 0;
            ReaderSession project = getProject();
            if (project != null) {
                LayoutConfig layouts = project.getCatalog().getLayoutConfig();
                if (layouts.forMode(LayoutMode.SINGLE_PANE).isAvailable()) {
                    singlePanePos = pageCount;
                    pageCount++;
                } else {
                    singlePanePos = -1;
                }

                if (layouts.forMode(LayoutMode.TWO_PANE).isAvailable()) {
                    twoPanePos = pageCount;
                    pageCount++;
                } else {
                    twoPanePos = -1;
                }

                if (layouts.forMode(LayoutMode.VERSE_BY_VERSE).isAvailable()) {
                    verseByVersePos = pageCount;
                    pageCount++;
                } else {
                    verseByVersePos = -1;
                }
            }
        }
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        ScriptureFragment fragment = null;

        if (position == singlePanePos) {
            if (singlePaneFragment == null) {
                singlePaneFragment = SinglePaneFragment.newInstance(project);
            }
            fragment = singlePaneFragment;
        } else if (position == twoPanePos) {
            if (twoPaneFragment == null) {
                twoPaneFragment = TwoPaneFragment.newInstance(project);
            }
            fragment = twoPaneFragment;
        } else if (position == verseByVersePos) {
            if (verseFragment == null) {
                verseFragment = InterlinearFragment.newInstance(project);
            }
            fragment = verseFragment;
        }

        if (fragment != null) {
            fragment.setSession(project);
        }

        return (fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // This says to destroy and completely recreate the item if it's needed at all.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position matching no mode gets an empty title.
        String label = "";
        // the tab's word, beside its stand-in icon
        if (position == singlePanePos) {
            label = Localizer.INSTANCE.translate("Layout_Single_Pane");
        } else if (position == twoPanePos) {
            label = Localizer.INSTANCE.translate("Layout_Two_Pane");
        } else if (position == verseByVersePos) {
            label = Localizer.INSTANCE.translate("Layout_Interlinear");
        }
        return (label);
    }

}
