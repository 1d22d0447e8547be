package org.renvaren.app.android.scripture.section;

import android.view.View;

/**
 * One tab of the reading screen's audio panel: its title (a translation key) and its view.
 */
public class PassageSection {
    private final String title;
    private final View view;

    public PassageSection(String title, View view) {
        this.title = title;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public View getView() {
        return view;
    }
}
