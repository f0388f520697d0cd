/* Stand-in for the in-app billing v3 helper IabHelper (Play billing is not served here): it answers unpaid. Setup
 * reports billing unavailable (response 3), as on a device without Play, so no inventory is loaded and no tour is
 * purchased (an empty inventory would have made every priced tour free: the store lists no price for it). A
 * query, if made, returns an empty Inventory. Each answer comes on the main thread as the real helper's does. */
package com.alsanix.android.util.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores both arguments, unlike the billing library's IabHelper, which keeps the key to check
     * purchases.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
}
