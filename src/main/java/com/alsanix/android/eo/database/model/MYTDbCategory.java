/*
 * Category row that ORMLite stores and that also travels in bundles as a Parcelable, for instance
 * as the category filter of the map query.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Category row, shared by name between collection items through MYTDbCollectionItemCategoryJoin.
 */
@DatabaseTable(tableName = "CATEGORY_TABLE")
public class MYTDbCategory implements Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String NAME_COLUMN = "name";

  /**
   * Generated by the database on insert, so a category built from a name alone has a null id until
   * it is saved.
   */
  @DatabaseField(columnName = ID_COLUMN, generatedId = true) private Integer id;
  @DatabaseField(columnName = NAME_COLUMN) private String name;

  public MYTDbCategory() {
  }

  public MYTDbCategory(String name) {
    this.name = name;
  }

  public Integer getId() { return id; }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() { return name; }

  // PARCELABLE

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // writeValue rather than writeInt, so the null id of an unsaved category survives the round
    // trip; the private constructor must read the values in this same order.
    dest.writeValue(this.id);
    dest.writeString(this.name);
  }

  private MYTDbCategory(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.name = in.readString();
  }

  public static final Parcelable.Creator<MYTDbCategory> CREATOR = new Parcelable.Creator<MYTDbCategory>() {
    @Override
    public MYTDbCategory createFromParcel(Parcel source) {
      return new MYTDbCategory(source);
    }

    @Override
    public MYTDbCategory[] newArray(int size) {
      return new MYTDbCategory[size];
    }
  };
}
