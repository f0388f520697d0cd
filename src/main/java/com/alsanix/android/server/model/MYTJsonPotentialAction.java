package com.alsanix.android.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A schema.org Action of a collection item, e.g. {"@type":"ViewAction","name":"Book","target":".."}.
 */
public class MYTJsonPotentialAction {

    @JsonProperty("@type")
    public String mType;
    @JsonProperty("name")
    public String mName;
    /**
     * The item screen shows only the first action: its name labels the button and its target opens
     * in the browser.
     */
    @JsonProperty("target")
    public String mTarget;
}
