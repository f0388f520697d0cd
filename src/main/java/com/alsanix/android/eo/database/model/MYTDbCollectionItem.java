/*
 * Holds one collection item both as an ORMLite table row and as a Parcelable, built either empty
 * for the ORM or from a server JSON item. The JSON constructor copies the scalar fields and
 * converts media objects and potential actions to their database forms. It keeps only the Facebook
 * and Twitter URLs from the contact points, and wraps each category title in a join row that
 * points back to this item. The list getters return fresh ArrayList copies and never null, and the
 * has* checks and image URL helpers are built on those getters and fields. writeToParcel and the
 * Parcel constructor must keep exactly the same field order.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.data.MYTCollectionItem;
import com.alsanix.android.server.model.MYTJsonCollectionItem;
import com.alsanix.android.server.model.MYTJsonContactPoint;
import com.alsanix.android.server.model.MYTJsonMediaObject;
import com.alsanix.android.server.model.MYTJsonPotentialAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;

@SuppressWarnings({"unused", "Uncheckable", "UnusedDeclaration"})
@DatabaseTable(tableName = "COLLECTION_ITEM_TABLE")
public class MYTDbCollectionItem implements MYTCollectionItem, Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String DESCRIPTION_COLUMN = "description";
  public static final String NAME_COLUMN = "name";
  public static final String LATITUDE_COLUMN = "latitude";
  public static final String LONGITUDE_COLUMN = "longitude";
  public static final String MEDIA_OBJECTS_COLUMN = "media_objects";
  public static final String POTENTIAL_ACTIONS_COLUMN = "potential_actions";
  public static final String FACEBOOK_URL_COLUMN = "facebook_url";
  public static final String TWITTER_URL_COLUMN = "twitter_url";
  public static final String ADDRESS_COLUMN = "address";
  public static final String CATEGORIES_COLUMN = "categories";
  public static final String COLLECTION_COLUMN = "collection";
  public static final String WEBSITE_COLUMN = "website";
  public static final String PHONE_COLUMN = "phone";
  public static final String EMAIL_COLUMN = "email";
  public static final String CREATED_AT_COLUMN = "created_at";
  public static final String UPDATED_AT_COLUMN = "updated_at";
  public static final String DELETED_AT_COLUMN = "deleted_at";
  public static final String TYPE_COLUMN = "type";

  // id = true makes this the primary key with the value supplied by the caller, not a generated
  // one, so the server id becomes the row key.
  @DatabaseField(columnName = ID_COLUMN, id = true) private Integer id;
  // This field has no DatabaseField, so it is never stored in the table. It only survives through
  // the JSON constructor and parceling.
  private String context;
  @DatabaseField(columnName = TYPE_COLUMN) private String type;
  @DatabaseField(columnName = DELETED_AT_COLUMN) private String deletedAt;
  @DatabaseField(columnName = UPDATED_AT_COLUMN) private String updatedAt;
  // The foreign collections are eager, so ORMLite loads them together with the item, ordered by
  // their _id.
  @ForeignCollectionField(columnName = MEDIA_OBJECTS_COLUMN, eager = true, orderColumnName = ID_COLUMN) private Collection<MYTDbMediaObject> mediaObjects;
  @ForeignCollectionField(columnName = POTENTIAL_ACTIONS_COLUMN, eager = true, orderColumnName = ID_COLUMN) private Collection<MYTDbPotentialAction> potentialActions;
  @DatabaseField(columnName = DESCRIPTION_COLUMN) private String description;
  @DatabaseField(columnName = NAME_COLUMN) private String name;
  @DatabaseField(columnName = CREATED_AT_COLUMN) private String createdAt;
  @DatabaseField(columnName = LATITUDE_COLUMN) private Double latitude;
  @DatabaseField(columnName = LONGITUDE_COLUMN) private Double longitude;
  @DatabaseField(columnName = ADDRESS_COLUMN) private String address;
  @DatabaseField(columnName = FACEBOOK_URL_COLUMN) private String facebookUrl;
  @DatabaseField(columnName = TWITTER_URL_COLUMN) private String twitterUrl;
  @DatabaseField(columnName = WEBSITE_COLUMN) private String website;
  @DatabaseField(columnName = PHONE_COLUMN) private String phone;
  @DatabaseField(columnName = EMAIL_COLUMN) private String email;
  // Foreign column pointing to the parent collection. It is transient and is not written to the
  // parcel, so a copy rebuilt from a parcel has a null collection.
  @DatabaseField(columnName = COLLECTION_COLUMN, foreign = true) transient private MYTDbCollection collection;
  // Categories are not parceled, so on a copy rebuilt from a parcel getCategories returns an empty
  // list.
  @ForeignCollectionField(columnName = CATEGORIES_COLUMN, eager = true, orderColumnName = ID_COLUMN) private Collection<MYTDbCollectionItemCategoryJoin> categories;

  public MYTDbCollectionItem() {
  }

  // Each list from the JSON object is iterated directly, so a null media, contact point, potential
  // action or category list throws a NullPointerException.
  public MYTDbCollectionItem(MYTJsonCollectionItem jsonCollectionItem) {
    id = jsonCollectionItem.getId();
    context = jsonCollectionItem.getContext();
    type = jsonCollectionItem.getType();
    deletedAt = jsonCollectionItem.getDeletedAt();
    updatedAt = jsonCollectionItem.getUpdatedAt();
    description = jsonCollectionItem.getDescription();
    name = jsonCollectionItem.getName();
    createdAt = jsonCollectionItem.getCreatedAt();
    latitude = jsonCollectionItem.getLatitude();
    longitude = jsonCollectionItem.getLongitude();
    address = jsonCollectionItem.getAddress();
    // get the media objects
    final ArrayList<MYTDbMediaObject> dbMediaObjects = new ArrayList<>();
    for (final MYTJsonMediaObject jsonMediaObject : jsonCollectionItem.getMediaObjects()) {
      final MYTDbMediaObject dbMediaObject = new MYTDbMediaObject(jsonMediaObject);
      dbMediaObjects.add(dbMediaObject);
    }
    this.mediaObjects = dbMediaObjects;
    // get the contact points
    for (final MYTJsonContactPoint jsonContactPoint : jsonCollectionItem.getContactPoints()) {
      final String contactType = jsonContactPoint.getContactType();

      // The contact type is compared with the enum constant's name(), so the server string must
      // match it exactly, including case. A null contact type throws here.
      if (contactType.equals(MYTJsonContactPoint.ContactType.Facebook.name())) {
        this.facebookUrl = jsonContactPoint.getUrl();
      } else if (contactType.equals(MYTJsonContactPoint.ContactType.Twitter.name())) {
        this.twitterUrl = jsonContactPoint.getUrl();
      }
    }
    // get the potential actions
    final ArrayList<MYTDbPotentialAction> dbPotentialActions = new ArrayList<>();
    for (final MYTJsonPotentialAction jsonPotentialAction : jsonCollectionItem.getPotentialActions()) {
      final MYTDbPotentialAction dbPotentialAction = new MYTDbPotentialAction(jsonPotentialAction);
      dbPotentialActions.add(dbPotentialAction);
    }
    this.potentialActions = dbPotentialActions;
    // get the categories
    final ArrayList<MYTDbCollectionItemCategoryJoin> dbCategoryJoins = new ArrayList<>();
    // Each title creates a new MYTDbCategory object, so duplicate titles produce duplicate join
    // rows.
    for (final String categoryTitle : jsonCollectionItem.getCategories()) {
      final MYTDbCategory category = new MYTDbCategory(categoryTitle);
      // The join refers to this item even though construction is not finished yet. At that point
      // only the categories field is still unset.
      final MYTDbCollectionItemCategoryJoin dbCategoryJoin = new MYTDbCollectionItemCategoryJoin(this, category);
      dbCategoryJoins.add(dbCategoryJoin);
    }
    this.categories = dbCategoryJoins;
  }

  @Override public String getContext() { return context; }

  @Override public String getType() { return type; }

  @Override public String getDeletedAt() { return deletedAt; }

  // Returns a new ArrayList each time, or an empty one when the field is null, for example on an
  // item made with the no-argument constructor that ORMLite has not filled. Changing the returned
  // list does not change the stored collection.
  @Override
  public List<MYTDbMediaObject> getMediaObjects() {
    final List<MYTDbMediaObject> mediaObjects;
    if (this.mediaObjects == null) {
      mediaObjects = new ArrayList<>();
    } else {
      mediaObjects = new ArrayList<>(this.mediaObjects);
    }
    return mediaObjects;
  }

  @Override public Integer getId() { return id; }

  @Override public String getUpdatedAt() { return updatedAt; }

  @Override
  public List<MYTDbPotentialAction> getPotentialActions() {
    final List<MYTDbPotentialAction> potentialActions;
    if (this.potentialActions == null) {
      potentialActions = new ArrayList<>();
    } else {
      potentialActions = new ArrayList<>(this.potentialActions);
    }
    return potentialActions;
  }

  @Override public String getDescription() { return description; }

  @Override public String getName() { return name; }

  @Override public String getCreatedAt() { return createdAt; }

  // Always returns null. Contact points are reduced to facebookUrl and twitterUrl at construction,
  // so callers must use those getters instead.
  @Override public List<MYTJsonContactPoint> getContactPoints() { return null; }

  @Override public Double getLongitude() { return longitude; }

  @Override public Double getLatitude() { return latitude; }

  @Override public String getAddress() { return address; }

  public List<MYTDbCollectionItemCategoryJoin> getCategories() {
    final List<MYTDbCollectionItemCategoryJoin> categories;
    if (this.categories == null) {
      categories = new ArrayList<>();
    } else {
      categories = new ArrayList<>(this.categories);
    }
    return categories;
  }

  // CUSTOM

  public String getFacebookUrl() { return facebookUrl; }

  public String getTwitterUrl() { return twitterUrl; }

  // The JSON constructor never sets email, website or phone. Their values come only from the
  // database row or from a parcel.
  public String getEmail() { return email; }

  public String getWebsite() { return website; }

  public String getPhone() { return phone; }

  // The collection's foreign column is written from this reference, so set it before the item is
  // persisted if the row should link to its collection.
  public void setCollection(MYTDbCollection collection) {
    this.collection = collection;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  // Stores the given collection itself, without copying it.
  public void setMediaObjects(Collection<MYTDbMediaObject> mediaObjects) {
    this.mediaObjects = mediaObjects;
  }

  // Returns the collection-list URL of the first media object, or null when there is none.
  // getMediaObjects is called twice, and each call builds a new copy.
  @SuppressWarnings("UnusedAssignment")
  public String getCollectionListImageUrl() {
    String imageUrl = null;

    if (this.getMediaObjects().size() > 0) {
      final MYTDbMediaObject mediaObject = this.getMediaObjects().get(0);
      imageUrl = mediaObject.getCollectionListUrl();
    }

    return imageUrl;
  }

  @SuppressWarnings("UnusedAssignment")
  public String getCollectionDetailsImageUrl() {
    String imageUrl = null;

    if (this.getMediaObjects().size() > 0) {
      final MYTDbMediaObject mediaObject = this.getMediaObjects().get(0);
      imageUrl = mediaObject.getGalleryBrowseUrl();
    }

    return imageUrl;
  }

  // Only null is checked, so a coordinate of 0.0 still counts as a location.
  public boolean hasLocation() {
    return (this.latitude != null && this.longitude != null);
  }

  // TextUtils.isEmpty treats both null and "" as missing. The has* checks below follow the same
  // rule.
  public boolean hasFacebook() {
    return !TextUtils.isEmpty(this.getFacebookUrl());
  }

  public boolean hasTwitter() {
    return !TextUtils.isEmpty(this.getTwitterUrl());
  }

  public boolean hasWebsite() {
    return !TextUtils.isEmpty(this.getWebsite());
  }

  public boolean hasEmail() {
    return !TextUtils.isEmpty(this.getEmail());
  }

  public boolean hasPhone() {
    return !TextUtils.isEmpty(this.getPhone());
  }

  public boolean hasAddress() {
    return !TextUtils.isEmpty(this.getAddress());
  }

  // getPotentialActions never returns null, so this check comes down to whether the list has at
  // least one element.
  public boolean hasPotentialAction() {
    return !JSAArrayUtil.isEmpty(getPotentialActions());
  }

  public boolean hasDescription() {
    return !TextUtils.isEmpty(getDescription());
  }

  // PARCELABLE

  @Override public int describeContents() { return 0; }

  // The write order must match the Parcel constructor. writeValue keeps null for the boxed id and
  // coordinates, and null collections are written through the getters as empty lists. collection
  // and categories are not written.
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeString(this.context);
    dest.writeString(this.type);
    dest.writeString(this.deletedAt);
    dest.writeString(this.updatedAt);
    dest.writeTypedList(this.getMediaObjects());
    dest.writeTypedList(this.getPotentialActions());
    dest.writeString(this.description);
    dest.writeString(this.name);
    dest.writeString(this.createdAt);
    dest.writeValue(this.latitude);
    dest.writeValue(this.longitude);
    dest.writeString(this.address);
    dest.writeString(this.facebookUrl);
    dest.writeString(this.twitterUrl);
    dest.writeString(this.website);
    dest.writeString(this.phone);
    dest.writeString(this.email);
  }

  // Reads the fields in the same order they were written. The media objects and potential actions
  // are rebuilt as ArrayLists through their own CREATORs.
  private MYTDbCollectionItem(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.context = in.readString();
    this.type = in.readString();
    this.deletedAt = in.readString();
    this.updatedAt = in.readString();
    this.mediaObjects = in.createTypedArrayList(MYTDbMediaObject.CREATOR);
    this.potentialActions = in.createTypedArrayList(MYTDbPotentialAction.CREATOR);
    this.description = in.readString();
    this.name = in.readString();
    this.createdAt = in.readString();
    this.latitude = (Double) in.readValue(Double.class.getClassLoader());
    this.longitude = (Double) in.readValue(Double.class.getClassLoader());
    this.address = in.readString();
    this.facebookUrl = in.readString();
    this.twitterUrl = in.readString();
    this.website = in.readString();
    this.phone = in.readString();
    this.email = in.readString();
  }

  // Used by Parcel to rebuild items and arrays of items. It delegates to the private Parcel
  // constructor.
  public static final Parcelable.Creator<MYTDbCollectionItem> CREATOR = new Parcelable.Creator<MYTDbCollectionItem>() {
    @Override
    public MYTDbCollectionItem createFromParcel(Parcel source) {
      return new MYTDbCollectionItem(source);
    }

    @Override
    public MYTDbCollectionItem[] newArray(int size) {
      return new MYTDbCollectionItem[size];
    }
  };
}
