/*
 * Holds one collection item as Jackson binds it from the downloaded JSON, and serves it through
 * the MYTCollectionItem getters. Scalar fields come back as stored, so any key the JSON leaves out
 * reads as null. The four list getters go through nonNull, so callers can iterate them without a
 * null check.
 */
package com.alsanix.android.server.model;

import com.alsanix.android.data.MYTCollectionItem;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection item as downloaded. The list getters never return null.
 */
public class MYTJsonCollectionItem implements MYTCollectionItem {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("@context")
    private String context;
    @JsonProperty("@type")
    private String type;
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    /**
     * Boxed Double, so a missing coordinate reads as null rather than as 0.0, which is a real
     * position.
     */
    @JsonProperty("latitude")
    private Double latitude;
    @JsonProperty("longitude")
    private Double longitude;
    @JsonProperty("address")
    private String address;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonProperty("deleted_at")
    private String deletedAt;
    /**
     * Stays null when the JSON has no "contact_points" key; getContactPoints covers that case.
     */
    @JsonProperty("contact_points")
    private List<MYTJsonContactPoint> contactPoints;
    @JsonProperty("media_objects")
    private List<MYTJsonMediaObject> mediaObjects;
    @JsonProperty("potential_actions")
    private List<MYTJsonPotentialAction> potentialActions;
    /**
     * Category titles.
     */
    @JsonProperty("categories")
    private List<String> categories;

    @Override public Integer getId() { return id; }

    @Override public String getContext() { return context; }

    @Override public String getType() { return type; }

    @Override public String getName() { return name; }

    @Override public String getDescription() { return description; }

    @Override public Double getLatitude() { return latitude; }

    @Override public Double getLongitude() { return longitude; }

    @Override public String getAddress() { return address; }

    @Override public String getCreatedAt() { return createdAt; }

    @Override public String getUpdatedAt() { return updatedAt; }

    @Override public String getDeletedAt() { return deletedAt; }

    @Override public List<MYTJsonContactPoint> getContactPoints() { return nonNull(contactPoints); }

    @Override public List<MYTJsonMediaObject> getMediaObjects() { return nonNull(mediaObjects); }

    @Override public List<MYTJsonPotentialAction> getPotentialActions() { return nonNull(potentialActions); }

    public List<String> getCategories() { return nonNull(categories); }

    /**
     * Returns the list itself when the field is set, so changes to it reach the item. A missing
     * field gets a fresh empty ArrayList on each call, so adding to that result never changes the
     * item and two calls give two different lists.
     */
    private static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
}
