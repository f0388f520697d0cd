package com.alsanix.android.scratchtjobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.local.job.MYTLoadConfigJob;
import com.alsanix.android.local.job.MYTUpdateToursWithInventoryPricesJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchTJobsTest {
    @Test
    public void scratch() throws Exception {
        Context context = MYTApplication.getContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new MYTLoadConfigJob().execute(context, MYTLoadConfigJob.buildBundle(true), new Handler(Looper.getMainLooper()), null);
        ShadowLooper.idleMainLooper();
        System.out.println("SCRATCH before price=" + MYTApplication.getApplicationModel().getTour(32).mPrice + " free=" + MYTApplication.getApplicationModel().getTour(32).isFree()+ " inv=" + MYTApplication.getApplicationModel().getInventory());
        new MYTUpdateToursWithInventoryPricesJob().execute(context, null, null, null);
        System.out.println("SCRATCH after price=" + MYTApplication.getApplicationModel().getTour(32).mPrice + " free=" + MYTApplication.getApplicationModel().getTour(32).isFree() + " state=" + MYTApplication.getApplicationModel().getTour(32).getCurrentState());
    }
}
