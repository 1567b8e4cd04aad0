/*
 * Wires the navigation drawer of a MainActivity to its toolbar. setUp finds the DrawerLayout,
 * creates an ActionBarDrawerToggle for the toolbar and registers it, and exposes both through
 * public fields for the activity.
 */
package com.midedor.track.Utils.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.midedor.track.MainActivity;
import com.midedor.track.R;

public class DrawerSetup {
    public DrawerLayout drawerLayout;
    private final Context context;
    private final MainActivity activity;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * context must be a MainActivity, or the cast throws ClassCastException.
     */
    public DrawerSetup(Context context) {
        this.context = context;
        activity = (MainActivity) context;
    }

    /**
     * drawerLayoutId must be the id of a DrawerLayout in the activity's current view, or
     * drawerLayout is null.
     */
    public void setUp(int drawerLayoutId, Toolbar toolbar) {
        drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Both overrides only call super, so the toggle behaves like the stock one.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // As a listener, the toggle's icon follows the drawer while it slides; syncState then sets
        // the icon to the drawer's current open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

}
