/*
 * Represents a geofence both as an ORMLite table row and as a Parcelable. It can be filled by the
 * ORM, from explicit values, or from a server JSON geofence. No constructor sets triggered, so
 * apart from a parcel it changes only through the chaining setTriggered. The parcel writes and
 * reads the fields in the same order, with triggered stored as a single byte.
 */
package com.alsanix.android.eo.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.server.model.MYTJsonGeoFence;

@SuppressWarnings({"unused", "UnusedDeclaration"})
@DatabaseTable(tableName = "GEOFENCE_TABLE")
public class MYTDbGeoFence implements MYTGeoFence, Parcelable {
  public static final String ID_COLUMN = "_id";
  public static final String TITLE_COLUMN = "title";
  public static final String BODY_COLUMN = "body";
  public static final String NOTIFICATION_TEXT_COLUMN = "notification_text";
  public static final String LATITUDE_COLUMN = "latitude";
  public static final String LONGITUDE_COLUMN = "longitude";
  public static final String RADIUS_COLUMN = "radius";
  public static final String TRIGGERED_COLUMN = "triggered";

  // The primary key is supplied by the caller or the server rather than generated.
  @DatabaseField(columnName = ID_COLUMN, id = true) private Integer id;
  @DatabaseField(columnName = TITLE_COLUMN) private String title;
  @DatabaseField(columnName = BODY_COLUMN) private String body;
  @DatabaseField(columnName = NOTIFICATION_TEXT_COLUMN) private String notificationText;
  @DatabaseField(columnName = LATITUDE_COLUMN) private Double latitude;
  @DatabaseField(columnName = LONGITUDE_COLUMN) private Double longitude;
  @DatabaseField(columnName = RADIUS_COLUMN) private Integer radius;
  // A primitive boolean column, so it defaults to false in new objects.
  @DatabaseField(columnName = TRIGGERED_COLUMN) private boolean triggered;

  public MYTDbGeoFence() {
  }

  public MYTDbGeoFence(Integer id, String title, String body, String notificationText,
                       Double latitude, Double longitude, Integer radius) {
    this.id = id;
    this.title = title;
    this.body = body;
    this.notificationText = notificationText;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
  }

  // triggered is not copied from the JSON object, so every geofence built from the server starts
  // as not triggered.
  public MYTDbGeoFence(MYTJsonGeoFence jsonGeoFence) {
    this.id = jsonGeoFence.getId();
    this.title = jsonGeoFence.getTitle();
    this.body = jsonGeoFence.getBody();
    this.notificationText = jsonGeoFence.getNotificationText();
    this.latitude = jsonGeoFence.getLatitude();
    this.longitude = jsonGeoFence.getLongitude();
    this.radius = jsonGeoFence.getRadius();
  }

  @Override public Integer getId() { return id; }

  @Override public String getTitle() { return title; }

  @Override public String getBody() { return body; }

  @Override public String getNotificationText() { return notificationText; }

  // The boxed Double is unboxed to the interface's primitive double, so latitude must be non-null
  // before this is called. The same applies to getLongitude.
  @Override public double getLatitude() { return latitude; }

  @Override public double getLongitude() { return longitude; }

  @Override public Integer getRadius() { return radius; }

  @Override public boolean isTriggered() { return triggered; }

  // Returns this so the call can be chained, for example building a fence and marking it triggered
  // in one expression before saving.
  public MYTDbGeoFence setTriggered(boolean triggered) {
    this.triggered = triggered;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue keeps null for the boxed id, coordinates and radius, unlike the primitive
    // getters.
    dest.writeValue(this.id);
    dest.writeString(this.title);
    dest.writeString(this.body);
    dest.writeString(this.notificationText);
    dest.writeValue(this.latitude);
    dest.writeValue(this.longitude);
    dest.writeValue(this.radius);
    // The flag is written as 1 or 0, and the reader treats any nonzero byte as true.
    dest.writeByte(this.triggered ? (byte) 1 : (byte) 0);
  }

  // Must read in exactly the order writeToParcel writes. A mismatch would shift every later field.
  protected MYTDbGeoFence(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.title = in.readString();
    this.body = in.readString();
    this.notificationText = in.readString();
    this.latitude = (Double) in.readValue(Double.class.getClassLoader());
    this.longitude = (Double) in.readValue(Double.class.getClassLoader());
    this.radius = (Integer) in.readValue(Integer.class.getClassLoader());
    this.triggered = in.readByte() != 0;
  }

  public static final Parcelable.Creator<MYTDbGeoFence> CREATOR = new Parcelable.Creator<MYTDbGeoFence>() {
    @Override
    public MYTDbGeoFence createFromParcel(Parcel source) {
      return new MYTDbGeoFence(source);
    }

    @Override
    public MYTDbGeoFence[] newArray(int size) {
      return new MYTDbGeoFence[size];
    }
  };
}
