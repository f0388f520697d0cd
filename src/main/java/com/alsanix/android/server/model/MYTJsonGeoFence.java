/*
 * Holds one geofence as Jackson reads it from JSON, keeping the coordinates as the received
 * strings and parsing them to doubles only when they are read. It can be written to and rebuilt
 * from an Android Parcel, so it can travel as an Intent extra. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. isTriggered always reports false for
 * objects of this class.
 */
package com.alsanix.android.server.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.util.MYTRaygunUtil;

public class MYTJsonGeoFence implements MYTGeoFence {

    /*************/
    /** Members **/
    /*************/

    @JsonProperty("id")
    private Integer id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("body")
    private String body;

    /**
     * Filled from the JSON key alert_message, not from a key named after the field.
     */
    @JsonProperty("alert_message")
    private String notificationText;

    /**
     * Latitude and longitude stay as raw strings here, so a bad value only surfaces when
     * getLatitude or getLongitude parses it.
     */
    @JsonProperty("latitude")
    private String latitude;

    @JsonProperty("longitude")
    private String longitude;

    @JsonProperty("radius")
    private Integer radius;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated private fields.
     */
    public MYTJsonGeoFence() {}

    /**********************/
    /** Method Overrides **/
    /**********************/

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getNotificationText() {
        return notificationText;
    }

    @Override
    public double getLatitude() {
        // Stays 0.0 when parsing fails, so a value such as "abc" yields 0.0 after the exception is
        // printed and reported. A null latitude makes parseDouble throw NullPointerException,
        // which this catch does not handle.
        double result = 0.0;

        try {
            result = Double.parseDouble(latitude);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            MYTRaygunUtil.sendException(nfe);
        }

        return result;
    }

    @Override
    public double getLongitude() {
        // Uses the same fallback as getLatitude: unparseable text yields 0.0 after the error is
        // reported.
        double result = 0.0;

        try {
            result = Double.parseDouble(longitude);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            MYTRaygunUtil.sendException(nfe);
        }

        return result;
    }

    @Override
    public Integer getRadius() {
        return radius;
    }

    @Override
    public boolean isTriggered() {
        // A newly created GeoFence from JSON download will not be triggered
        return false;
    }

    /***********************/
    /** Parcelable stuffs **/
    /***********************/

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so a null id or radius survives the round
        // trip. The write order must match the read order in the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.notificationText);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeValue(this.radius);
    }

    protected MYTJsonGeoFence(Parcel in) {
        // readValue returns Object, so the value is cast back to Integer. Each read mirrors the
        // matching write in writeToParcel.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.body = in.readString();
        this.notificationText = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.radius = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android calls this when an object is rebuilt from a Parcel, for example by
     * getParcelableExtra.
     */
    public static final Parcelable.Creator<MYTJsonGeoFence> CREATOR = new Parcelable.Creator<MYTJsonGeoFence>() {
        @Override
        public MYTJsonGeoFence createFromParcel(Parcel source) {
            return new MYTJsonGeoFence(source);
        }

        @Override
        public MYTJsonGeoFence[] newArray(int size) {
            return new MYTJsonGeoFence[size];
        }
    };
}
