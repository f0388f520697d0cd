package com.alsanix.android.eo.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row between a collection item and one of its categories. The category is refreshed on
 * load, so its name is at hand.
 */
@DatabaseTable(tableName = "COLLECTION_ITEM_CATEGORY_TABLE")
public class MYTDbCollectionItemCategoryJoin {
  public static final String ID_COLUMN = "_id";
  public static final String COLLECTION_ITEM_COLUMN = "collection_item";
  public static final String CATEGORY_COLUMN = "category";

  @DatabaseField(columnName = ID_COLUMN, generatedId = true) private Integer id;
  /**
   * When a join row is loaded only the item's id is filled in; it is not refreshed.
   */
  @DatabaseField(columnName = COLLECTION_ITEM_COLUMN, foreign = true) transient private MYTDbCollectionItem collectionItem;
  /**
   * Auto refresh costs one extra query per loaded join row to fetch the category.
   */
  @DatabaseField(columnName = CATEGORY_COLUMN, foreign = true, foreignAutoRefresh = true) private MYTDbCategory category;

  public MYTDbCollectionItemCategoryJoin() {
  }

  public MYTDbCollectionItemCategoryJoin(MYTDbCollectionItem collectionItem, MYTDbCategory category) {
    this.collectionItem = collectionItem;
    this.category = category;
  }

  public MYTDbCategory getCategory() { return category; }
}
