package com.alsanix.android.eo.object;

import java.io.Serializable;
import java.util.List;

/**
 * The info pages of one language; stored in the model as a persistent property.
 */
public class MYTAppPageParent implements Serializable {

    /**
     * Fixed so stored pages stay readable; MYTAppPage and the list must be Serializable as well.
     */
    private static final long serialVersionUID = 1L;

    public String mLanguage;
    public List<MYTAppPage> mPages;

    public MYTAppPageParent(String language, List<MYTAppPage> pages) {
        mLanguage = language;
        mPages = pages;
    }
}
