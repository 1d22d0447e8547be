/*
 * Pages a ViewPager through a list of passage sections. Each section's own view is the page, and
 * its title, passed through the localizer, is the page title. The page object is the view itself,
 * so isViewFromObject is a plain identity check and destroyItem removes it by casting.
 */
package org.renvaren.app.android.scripture.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.text.Localizer;
import org.renvaren.app.android.scripture.section.PassageSection;

public class PassageTitleAdapter extends PagerAdapter {
    private List<PassageSection> sections;

    private String localize(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    public PassageTitleAdapter(List<PassageSection> sections) {
        this.sections = sections;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PassageSection section = sections.get(position);
        return localize(section.getTitle());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PassageSection section = sections.get(position);
        // The same view object is added and returned, which is what lets isViewFromObject match it
        // by identity.
        container.addView(section.getView());
        return section.getView();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
