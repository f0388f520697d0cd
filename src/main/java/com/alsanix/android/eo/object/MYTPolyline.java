package com.alsanix.android.eo.object;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A route line of a downloaded tour, read from polyline_<id>.xml in the tour package:
 * <polyline><id>7</id><tour-id>12</tour-id><color>#FF0000</color><width>5</width>
 * <points>-36.8485,174.7633 -36.8490,174.7640</points></polyline>
 */
@DatabaseTable(tableName = "POLYLINE_TABLE")
@Root(name = "polyline", strict = false)
public class MYTPolyline implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PRIMARY_KEY_COLUMN = "primary_key";
    public static final String ID_COLUMN = "id";
    public static final String TOUR_ID_COLUMN = "tour_id";
    public static final String TOUR_COLUMN = "tour";
    public static final String COLOR_COLUMN = "color";
    public static final String WIDTH_COLUMN = "width";
    public static final String POINTS_COLUMN = "points";

    /**
     * Generated on insert; the server id mID is kept in its own column and is not the key.
     */
    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, generatedId = true)
    private int mPrimaryKey;

    /**
     * Required: a polyline file without <id> fails to parse, while strict = false lets unknown
     * elements pass.
     */
    @Element(name = "id", required = true)
    @DatabaseField(columnName = ID_COLUMN)
    public int mID;

    /**
     * Server id of the tour; polylines are deleted by it.
     */
    @Element(name = "tour-id", required = false)
    @DatabaseField(columnName = TOUR_ID_COLUMN)
    private int mTourID;

    @DatabaseField(columnName = TOUR_COLUMN, foreign = true)
    private transient MYTTour mTour;

    /**
     * Colour as #RRGGBB or #AARRGGBB.
     */
    @Element(name = "color", required = false)
    @DatabaseField(columnName = COLOR_COLUMN)
    public String mColor;

    /**
     * Left at 0 when the element is missing.
     */
    @Element(name = "width", required = false)
    @DatabaseField(columnName = WIDTH_COLUMN)
    public float mWidth;

    /**
     * "lat,lng" pairs separated by white space.
     */
    @Element(name = "points", required = false)
    @DatabaseField(columnName = POINTS_COLUMN)
    public String mPoints;

    public MYTPolyline() {
    }

    /**
     * tour must not be null. Copying its id keeps mTourID in step with the link, so deleting by
     * tour id also finds this row.
     */
    public void setTour(MYTTour tour) {
        mTour = tour;
        mTourID = tour.mID;
    }

    public void setTourID(int tourID) {
        mTourID = tourID;
    }

    /**
     * The points for the map; not a bean getter, so JSON binding leaves it alone.
     */
    public List<LatLng> toLatLngList() {
        List<LatLng> latLngs = new ArrayList<>();
        if (mPoints != null) {
            // Trimming first stops leading white space from giving an empty first pair. A pair
            // without exactly one comma is skipped, and a bad number throws NumberFormatException.
            // The class example gives two points; an empty string gives an empty list.
            for (String pair : mPoints.trim().split("\\s+")) {
                String[] latLng = pair.split(",");
                if (latLng.length == 2) {
                    latLngs.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                }
            }
        }
        return latLngs;
    }
}
