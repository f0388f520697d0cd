package com.alsanix.android.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "meta" object of a collection items page.
 */
public class MYTJsonCollectionMeta {

    @JsonProperty("total_pages")
    private Integer totalPages;

    /**
     * One page when the server sends no count.
     */
    public int getTotalPages() {
        // A count the server does send is returned as it is, so 0 stays 0.
        return totalPages == null ? 1 : totalPages;
    }
}
