/*
 * Holds one collection both as a database row and as a Parcelable that also carries its items.
 * Rows are keyed by the server id copied from MYTJsonCollectionInfo rather than by a generated
 * key, so saving the same collection again addresses the same row. Items live only in memory: a
 * query fills the column fields, and getItems gives an empty list until setItems is called.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.server.model.MYTJsonCollectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection row stored by ORMLite. Its items are not a column: they are set after parsing and
 * saved row by row by MYTInsertOrUpdateCollectionDbJob.
 */
@DatabaseTable(tableName = "COLLECTION_TABLE")
public class MYTDbCollection implements Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String NAME_COLUMN = "name";
  public static final String DESCRIPTION_COLUMN = "description";
  public static final String IMAGE_URL_COLUMN = "image_url";
  public static final String DISPLAY_ORDER_COLUMN = "display_order";
  public static final String UPDATED_AT_COLUMN = "updated_at";
  public static final String DELETED_AT_COLUMN = "deleted_at";

  /**
   * id = true marks a caller-supplied primary key; unlike the generated ids of the child tables,
   * it must be set before insert.
   */
  @DatabaseField(columnName = ID_COLUMN, id = true) private Integer id;
  @DatabaseField(columnName = NAME_COLUMN) private String name;
  @DatabaseField(columnName = DESCRIPTION_COLUMN) private String description;
  @DatabaseField(columnName = IMAGE_URL_COLUMN) private String imageUrl;
  @DatabaseField(columnName = DISPLAY_ORDER_COLUMN) private Integer displayOrder;
  @DatabaseField(columnName = UPDATED_AT_COLUMN) private String updatedAt;
  @DatabaseField(columnName = DELETED_AT_COLUMN) private String deletedAt;
  private transient List<MYTDbCollectionItem> items;

  public MYTDbCollection() {
  }

  public MYTDbCollection(MYTJsonCollectionInfo info) {
    // Copies only the column fields; items stay unset until setItems.
    id = info.mId;
    name = info.mName;
    description = info.mDescription;
    imageUrl = info.mImageUrl;
    displayOrder = info.mDisplayOrder;
    updatedAt = info.mUpdatedAt;
    deletedAt = info.mDeletedAt;
  }

  public Integer getId() { return id; }

  public String getName() { return name; }

  public String getUpdatedAt() { return updatedAt; }

  public String getDeletedAt() { return deletedAt; }

  public Integer getDisplayOrder() { return displayOrder; }

  public void setDisplayOrder(Integer displayOrder) {
    this.displayOrder = displayOrder;
  }

  // Never null: an empty list until items are set.
  public List<MYTDbCollectionItem> getItems() {
    if (items == null) {
      items = new ArrayList<>();
    }
    return items;
  }

  public void setItems(List<MYTDbCollectionItem> items) {
    this.items = items;
  }

  // PARCELABLE

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.id);
    dest.writeString(this.name);
    dest.writeString(this.description);
    dest.writeString(this.imageUrl);
    dest.writeValue(this.displayOrder);
    dest.writeString(this.updatedAt);
    dest.writeString(this.deletedAt);
    // Goes through getItems so that a null list is written as empty, which makes
    // createTypedArrayList on the reading side return a list rather than null.
    dest.writeTypedList(this.getItems());
  }

  private MYTDbCollection(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.name = in.readString();
    this.description = in.readString();
    this.imageUrl = in.readString();
    // readValue keeps a null display order null instead of turning it into 0.
    this.displayOrder = (Integer) in.readValue(Integer.class.getClassLoader());
    this.updatedAt = in.readString();
    this.deletedAt = in.readString();
    // Items must be the last value read, matching their place in writeToParcel; each one is
    // rebuilt by the item's own CREATOR.
    this.items = in.createTypedArrayList(MYTDbCollectionItem.CREATOR);
  }

  public static final Parcelable.Creator<MYTDbCollection> CREATOR = new Parcelable.Creator<MYTDbCollection>() {
    @Override
    public MYTDbCollection createFromParcel(Parcel source) {
      return new MYTDbCollection(source);
    }

    @Override
    public MYTDbCollection[] newArray(int size) {
      return new MYTDbCollection[size];
    }
  };
}
