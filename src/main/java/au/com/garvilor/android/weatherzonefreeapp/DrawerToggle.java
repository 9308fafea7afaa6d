/*
 * Drawer toggle that keeps the standard open and close behaviour and, on each opening, records
 * that the menu has been shown. It records this in the MainActivity's shownFirstMenu field and in
 * the ShownFirstMenu default shared preference.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The old main screen's drawer toggle: opening the drawer counts as having seen the menu.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    private final MainActivity mActivity;

    public DrawerToggle(Activity activity, MainActivity mainActivity, DrawerLayout drawerLayout,
                        int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // The toggle is tied to the first activity, and the flag is written to the second.
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        mActivity = mainActivity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mActivity.shownFirstMenu = true;
        android.preference.PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext())
                .edit().putBoolean("ShownFirstMenu", true).apply();
    }
}
