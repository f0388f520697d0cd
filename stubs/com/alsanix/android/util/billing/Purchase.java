/* Stand-in for the in-app billing v3 helper's Purchase (Play billing is not served here): the SKU bought. The
 * stand-in store never makes one; only a test creates it. */
package com.alsanix.android.util.billing;

public class Purchase {

    private final String mSku;

    /**
     * Takes only a SKU. The library's Purchase parses purchase JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
