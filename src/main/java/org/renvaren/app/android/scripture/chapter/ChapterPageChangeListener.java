/*
 * Forwards ViewPager page events to the reader fragment: any scrolling hides the overlay,
 * selecting a page triggers onPageChanged, and coming to rest triggers onPageScrollFinished once
 * an adapter exists.
 */
package org.renvaren.app.android.scripture.chapter;

import androidx.viewpager.widget.ViewPager;

class ChapterPageChangeListener implements ViewPager.OnPageChangeListener {
    final ReaderFragment fragment;

    ChapterPageChangeListener(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only react once scrolling has come to rest
        if (fragment.pagerAdapter != null && state == ViewPager.SCROLL_STATE_IDLE)
            fragment.onPageScrollFinished();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while a page scrolls, so the overlay stays hidden throughout a swipe.
        fragment.overlay.setVisible(false);
    }

    @Override
    public void onPageSelected(int position) {
        fragment.onPageChanged();
    }
}
