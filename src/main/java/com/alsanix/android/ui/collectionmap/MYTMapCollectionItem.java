package com.alsanix.android.ui.collectionmap;

/**
 * A located collection item as shown on the collection map; the id loads the full item.
 */
public class MYTMapCollectionItem {

    public int id;
    public String name;
    /**
     * Where the item's marker goes on the collection map.
     */
    public double latitude;
    public double longitude;
    public String imageUrl;
}
