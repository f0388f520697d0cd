package com.alsanix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.home.MYTHomeFragment;
import com.alsanix.android.ui.home.MYTMapFragment;
import com.alsanix.android.ui.home.MYTTabListeners;
import com.alsanix.android.util.MYTAdTrackingUtil;
import com.alsanix.android.util.MYTColorPalette;

/**
 * The home screen: one action bar tab per section (tours, collections when there are any,
 * information), with the tours map and the settings in the menu.
 */
public class MYTHomeActivity extends MYTAbstractActivity implements ActionBar.TabListener {
    private static final String SELECTED_TAB = "selected_tab";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // Tab indices follow the add order: tours is 0. Information is 1 or 2, depending on
        // whether the collections tab is added.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(R.string.tours);
        if (MYTApplication.getApplicationModel().hasCollections()) {
            addTab(R.string.collections);
        }
        addTab(R.string.information);

        if (savedInstanceState != null) {
            // The saved index counts the tabs as added above, collections included when present.
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(SELECTED_TAB));
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB, getSupportActionBar().getSelectedNavigationIndex());
    }

    /**
     * The tab name must be the string itself, as MYTTabListeners compares the names with it.
     */
    private void addTab(final int nameId) {
        String name = getString(nameId);
        // Tablets and phones get different listeners. The listener travels in the tab's tag, and
        // this activity forwards each callback to it.
        ActionBar.TabListener listener = MYTApplication.getIsTablet(this)
                ? new MYTTabListeners.TabletTabListener<MYTHomeFragment>(name, this)
                : new MYTTabListeners.PhoneTabListener<Fragment>(name, this);
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText(name).setTag(listener).setTabListener(this));
    }

    /**
     * Tab callbacks go to each tab's MYTTabListeners listener. Whatever was pushed over a tab (the
     * map, a group's tours) is popped before the tab is left.
     */
    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        ((ActionBar.TabListener) tab.getTag()).onTabSelected(tab, ft);
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        popToTabs();
        ((ActionBar.TabListener) tab.getTag()).onTabUnselected(tab, ft);
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        ((ActionBar.TabListener) tab.getTag()).onTabReselected(tab, ft);
    }

    private void popToTabs() {
        // A null name with INCLUSIVE pops every entry on the back stack, leaving just the tab's
        // own fragments.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The tour stop screen asks to go back to the tour list when its tour ends.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MYTTourStopActivity.BACK_TO_TOUR_LIST_REQUEST_CODE && resultCode == RESULT_OK) {
            popToTabs();
            // Tours is always the first tab, so 0 returns to the tour list.
            getSupportActionBar().setSelectedNavigationItem(0);
        }
    }

    /**
     * Option Menu Methods
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem menuMap = menu.findItem(R.id.menu_map);
        MYTAdTrackingUtil.BuildAttributes buildAttributes = MYTAdTrackingUtil.getBuildAttributes();
        // The map is hidden only when the build attribute disable_maps is exactly "true". Without
        // build attributes, the map shows.
        menuMap.setVisible(buildAttributes == null || !"true".equals(buildAttributes.disable_maps));

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
        // Without a palette, the menu keeps the icons from its XML.
        if (colorPalette != null) {
            menuMap.setIcon(colorPalette.getMapMenuIcon());
            menu.findItem(R.id.menu_settings).setIcon(colorPalette.getSettingsMenuIcon());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map:
                // The map is pushed over the current tab; MYTTabListeners pops it when the tab changes.
                if (!(getSupportFragmentManager().findFragmentById(R.id.parent_container) instanceof MYTMapFragment)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.parent_container, new MYTMapFragment())
                            .addToBackStack(null)
                            .commit();
                }
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, MYTSettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
