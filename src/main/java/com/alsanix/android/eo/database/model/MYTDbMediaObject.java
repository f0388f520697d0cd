/*
 * Stores one media object of a collection item and shows it in the image pager, where isVideo
 * chooses between a still and a playable video. The JSON constructor copies the type and three
 * URLs. setCollectionItem must then be called before saving so that the row carries its item's
 * key, and the id is filled in by the database on insert.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.data.MYTPagerImage;
import com.alsanix.android.server.model.MYTJsonMediaObject;

/**
 * Media object row of a collection item. The item link is not parcelled.
 */
@DatabaseTable(tableName = "MEDIA_OBJECT_TABLE")
public class MYTDbMediaObject implements MYTPagerImage, Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String TYPE_COLUMN = "type";
  public static final String CONTENT_URL_COLUMN = "content_url";
  public static final String COLLECTION_LIST_URL_COLUMN = "collection_list_url";
  public static final String GALLERY_BROWSE_URL_COLUMN = "gallery_browse_url";
  public static final String COLLECTION_ITEM_COLUMN = "collection_item";
  /**
   * Compared exactly and case-sensitively with the stored type; any other value, including null,
   * counts as an image.
   */
  public static final String TYPE_VIDEO = "VideoObject";

  @DatabaseField(columnName = ID_COLUMN, generatedId = true) private Integer id;
  @DatabaseField(columnName = TYPE_COLUMN) private String type;
  @DatabaseField(columnName = CONTENT_URL_COLUMN) private String contentUrl;
  @DatabaseField(columnName = COLLECTION_LIST_URL_COLUMN) private String collectionListUrl;
  @DatabaseField(columnName = GALLERY_BROWSE_URL_COLUMN) private String galleryBrowseUrl;
  /**
   * Foreign link, stored as the item's id in this column; it is transient and not parcelled, so an
   * unparcelled media object has it null.
   */
  @DatabaseField(columnName = COLLECTION_ITEM_COLUMN, foreign = true) transient private MYTDbCollectionItem collectionItem;

  public MYTDbMediaObject() {
  }

  /**
   * The id is left null for the database to generate, and the item link is left for
   * setCollectionItem.
   */
  public MYTDbMediaObject(MYTJsonMediaObject jsonMediaObject) {
    type = jsonMediaObject.mType;
    contentUrl = jsonMediaObject.mContentUrl;
    collectionListUrl = jsonMediaObject.mCollectionListUrl;
    galleryBrowseUrl = jsonMediaObject.mGalleryBrowseUrl;
  }

  public void setCollectionItem(MYTDbCollectionItem collectionItem) {
    this.collectionItem = collectionItem;
  }

  public String getContentUrl() { return contentUrl; }

  public String getCollectionListUrl() { return collectionListUrl; }

  public String getGalleryBrowseUrl() { return galleryBrowseUrl; }

  /**
   * Calling equals on the constant means a null type gives false instead of throwing.
   */
  @Override public boolean isVideo() { return TYPE_VIDEO.equals(type); }

  // PARCELABLE

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The id goes first and through writeValue, so the null id of an unsaved row is kept; the
    // private constructor reads the five values in this exact order.
    dest.writeValue(this.id);
    dest.writeString(this.type);
    dest.writeString(this.contentUrl);
    dest.writeString(this.collectionListUrl);
    dest.writeString(this.galleryBrowseUrl);
  }

  private MYTDbMediaObject(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.type = in.readString();
    this.contentUrl = in.readString();
    this.collectionListUrl = in.readString();
    this.galleryBrowseUrl = in.readString();
  }

  public static final Parcelable.Creator<MYTDbMediaObject> CREATOR = new Parcelable.Creator<MYTDbMediaObject>() {
    @Override
    public MYTDbMediaObject createFromParcel(Parcel source) {
      return new MYTDbMediaObject(source);
    }

    @Override
    public MYTDbMediaObject[] newArray(int size) {
      return new MYTDbMediaObject[size];
    }
  };
}
