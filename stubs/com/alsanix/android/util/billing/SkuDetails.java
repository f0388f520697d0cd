/* Stand-in for the in-app billing v3 helper's SkuDetails (Play billing is not served here): a product's title and
 * price. The stand-in store lists none; only a test creates them. */
package com.alsanix.android.util.billing;

public class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    /**
     * Takes plain fields. The library's SkuDetails parses them from JSON.
     */
    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
