package com.alsanix.android.ui.collectionlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.ui.MYTCollectionActivity;
import com.alsanix.android.ui.MYTHomeActivity;
import com.alsanix.android.ui.MYTSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MYTCollectionsListFragmentTest {

    @Before
    public void runAsyncTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void collectionsTabListsThePackagedCollectionAndATapOpensIt() {
        MYTHomeActivity home = startApp(new Intent(RuntimeEnvironment.getApplication(), MYTSplashActivity.class));
        ListView list = selectCollectionsTab(home).getListView();

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Museums and Cafes", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.state_textview).getVisibility());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MYTCollectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("collection_id_extra", 0));
    }

    /**
     * Opens the launcher with the intent, runs the load jobs its services start (as the services
     * would) and opens the home screen the launcher then starts.
     */
    public static MYTHomeActivity startApp(Intent splashIntent) {
        Activity splash = Robolectric.buildActivity(MYTSplashActivity.class, splashIntent).setup().get();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            if (service.equals(MYTLocalJobUtil.LoadConfigIntentService.class.getName())) {
                Robolectric.buildIntentService(MYTLocalJobUtil.LoadConfigIntentService.class, intent).create().handleIntent();
            } else if (service.equals(MYTLocalJobUtil.LoadCollectionsIntentService.class.getName())) {
                Robolectric.buildIntentService(MYTLocalJobUtil.LoadCollectionsIntentService.class, intent).create().handleIntent();
            }
        }
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MYTHomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MYTHomeActivity.class, home).setup().get();
    }

    public static MYTCollectionsListFragment selectCollectionsTab(MYTHomeActivity home) {
        ActionBar actionBar = home.getSupportActionBar();
        String name = home.getString(R.string.collections);
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            if (name.equals(actionBar.getTabAt(i).getText())) {
                actionBar.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        return (MYTCollectionsListFragment) home.getSupportFragmentManager().findFragmentByTag(name);
    }
}
