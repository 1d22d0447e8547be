/*
 * Action bar drawer toggle that makes the owning screen rebuild its options menu each time the
 * drawer finishes opening or closing. The superclass updates the toggle's state first.
 */
package app.resources;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The action bar's drawer button; the drawer's changes reach the owner screen.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    /**
     * The screen whose menu is invalidated; it may differ from the activity given to the
     * superclass.
     */
    private final BaseActivity owner;

    public DrawerToggle(BaseActivity owner, Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(activity, drawerLayout, openRes, closeRes);
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        owner.invalidateOptionsMenu();
    }
}
