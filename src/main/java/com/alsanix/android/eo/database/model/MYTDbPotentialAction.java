/*
 * Stores one action offered by a collection item, a name with a target, and passes it between
 * screens as a Parcelable. It is built from the downloaded JSON action, gets its item through
 * setCollectionItem before saving, and gets its id from the database on insert.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.server.model.MYTJsonPotentialAction;

/**
 * Potential action row of a collection item, e.g. a "Book" link. The item link is not parcelled.
 */
@DatabaseTable(tableName = "POTENTIAL_ACTION_TABLE")
public class MYTDbPotentialAction implements Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String TYPE_COLUMN = "type";
  public static final String NAME_COLUMN = "name";
  public static final String TARGET_COLUMN = "target";
  public static final String COLLECTION_ITEM_COLUMN = "collection_item";

  @DatabaseField(columnName = ID_COLUMN, generatedId = true) private Integer id;
  @DatabaseField(columnName = TYPE_COLUMN) private String type;
  @DatabaseField(columnName = NAME_COLUMN) private String name;
  @DatabaseField(columnName = TARGET_COLUMN) private String target;
  /**
   * Held as the item's id in this column; setCollectionItem must run before saving, or the row is
   * stored with no item. It is not parcelled, so it is null after unparcelling.
   */
  @DatabaseField(columnName = COLLECTION_ITEM_COLUMN, foreign = true) transient private MYTDbCollectionItem collectionItem;

  public MYTDbPotentialAction() {
  }

  /**
   * Copies type, name and target; the id and the item link stay null here.
   */
  public MYTDbPotentialAction(MYTJsonPotentialAction jsonPotentialAction) {
    type = jsonPotentialAction.mType;
    name = jsonPotentialAction.mName;
    target = jsonPotentialAction.mTarget;
  }

  public void setCollectionItem(MYTDbCollectionItem collectionItem) {
    this.collectionItem = collectionItem;
  }

  public String getName() { return name; }

  public String getTarget() { return target; }

  // PARCELABLE

  @Override public int describeContents() { return 0; }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Written in the same order that the private constructor reads; writeValue keeps the null id
    // of an unsaved row.
    dest.writeValue(this.id);
    dest.writeString(this.type);
    dest.writeString(this.name);
    dest.writeString(this.target);
  }

  private MYTDbPotentialAction(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.type = in.readString();
    this.name = in.readString();
    this.target = in.readString();
  }

  public static final Parcelable.Creator<MYTDbPotentialAction> CREATOR = new Parcelable.Creator<MYTDbPotentialAction>() {
    @Override
    public MYTDbPotentialAction createFromParcel(Parcel source) {
      return new MYTDbPotentialAction(source);
    }

    @Override
    public MYTDbPotentialAction[] newArray(int size) {
      return new MYTDbPotentialAction[size];
    }
  };
}
