/*
 * Holds one media attachment of a tour stop. The same object is filled in three ways: ORMLite maps
 * the fields to a table through the @DatabaseField annotations, Simple XML reads them from an
 * attachment element through the @Element annotations, and Parcelable copies them between Android
 * components. The content type and the YouTube id decide which kind of media it is: image, audio,
 * local video or YouTube video. Only the field-by-field order shared by writeToParcel and the
 * Parcel constructor keeps a parcelled copy matching the original.
 */
package com.alsanix.android.eo.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.alsanix.android.data.MYTPagerImage;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The type Tour stop attachment EO class
 */
@DatabaseTable(tableName = "TOURSTOPATTACHMENT_TABLE")
@Root(name = "attachment", strict = false)
public class MYTTourStopAttachment implements Serializable, Parcelable, MYTPagerImage {

    public static final String PRIMARY_KEY_COLUMN = "primary_key";
    public static final String TOUR_STOP_COLUMN = "point";
    public static final String TOUR_STOP_ID_COLUMN = "point_id";
    public static final String VERSION_GROUP_ID_COLUMN = "version_group_id";
    public static final String CAPTION_COLUMN = "caption";
    public static final String IMAGE_ATTRIBUTES_COLUMN = "image_attributes";
    public static final String IMAGE_URL_COLUMN = "image_url";
    public static final String POSITION_COLUMN = "position";
    public static final String YOUTUBE_DURATION_COLUMN = "youtube_duration";
    public static final String YOUTUBE_ID_COLUMN = "youtube_id";
    public static final String YOUTUBE_TITLE_COLUMN = "youtube_title";
    public static final String HEIGHT_COLUMN = "height";
    public static final String WIDTH_COLUMN = "width";
    public static final String SIZE_COLUMN = "size";
    public static final String AUDIO_DURATION_COLUMN = "audio_duration";
    public static final String CONTENT_TYPE_COLUMN = "content_type";
    public static final String FILENAME_COLUMN = "filename";
    /**
     * Fixed serialization id, so changing it makes previously Java-serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 4353931282337492237L;

    /**
     * ORMLite generates this id when the row is inserted, so it stays at its default of 0 until
     * then.
     */
    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, generatedId = true)
    public int mPrimaryKey;

    /**
     * A foreign field stores only the stop's id in the point column, so setTourStop must be called
     * before the row is created. Being transient, it is skipped by Java serialization, and
     * writeToParcel skips it too, so copies carry a null stop.
     */
    @DatabaseField(columnName = TOUR_STOP_COLUMN, foreign = true)
    private transient MYTTourStop mTourStop; // just for object relationship

    /**
     * Required in the XML, so Simple XML fails the parse when version-group-id is absent.
     */
    @Element(name = "version-group-id", required = true)
    @DatabaseField(columnName = VERSION_GROUP_ID_COLUMN)
    private long mAttachmentId;

    @Element(name = "caption", required = false)
    @DatabaseField(columnName = CAPTION_COLUMN)
    private String mCaption;

    @Element(name = "image-attributes", required = false)
    @DatabaseField(columnName = IMAGE_ATTRIBUTES_COLUMN)
    private String mImageAttributes;

    /**
     * Required in the XML and stored as a plain int, separate from the foreign point column above.
     */
    @Element(name = "point-id", required = true)
    @DatabaseField(columnName = TOUR_STOP_ID_COLUMN)
    private int mTourStopId;

    /**
     * Optional numeric elements that are absent in the XML stay at 0.
     */
    @Element(name = "position", required = false)
    @DatabaseField(columnName = POSITION_COLUMN)
    private int mPosition;

    @Element(name = "youtube-duration", required = false)
    @DatabaseField(columnName = YOUTUBE_DURATION_COLUMN)
    private int mYouTubeDuration;

    @Element(name = "youtube-id", required = false)
    @DatabaseField(columnName = YOUTUBE_ID_COLUMN)
    private String mYouTubeId;

    @Element(name = "youtube-title", required = false)
    @DatabaseField(columnName = YOUTUBE_TITLE_COLUMN)
    private String mYouTubeTitle;

    @Element(name = "height", required = false)
    @DatabaseField(columnName = HEIGHT_COLUMN)
    private int mHeight;

    @Element(name = "width", required = false)
    @DatabaseField(columnName = WIDTH_COLUMN)
    private int mWidth;

    @Element(name = "size", required = false)
    @DatabaseField(columnName = SIZE_COLUMN)
    private long mSize;

    @Element(name = "content-type", required = false)
    @DatabaseField(columnName = CONTENT_TYPE_COLUMN)
    private String mContentType;

    @Element(name = "filename", required = false)
    @DatabaseField(columnName = FILENAME_COLUMN)
    private String mFilename;

    /**
     * No XML element maps to this value, so it comes only from the database or from
     * setAudioDuration.
     */
    @DatabaseField(columnName = AUDIO_DURATION_COLUMN)
    private int mAudioDuration;

    /**
     * Filled from the XML thumb-url element but stored in the image_url column.
     */
    @Element(name = "thumb-url", required = false)
    @DatabaseField(columnName = IMAGE_URL_COLUMN)
    private String mImageUrl;

    /**
     * Has no annotation, so this view flag is neither stored in the table nor read from XML, and
     * it is not parcelled. It starts false in every new or unparcelled object.
     */
    private boolean mShowingAttribution;

    public long getAttachmentId() {
        return mAttachmentId;
    }

    public String getCaption() {
        return mCaption;
    }

    public int getTourStopId() {
        return mTourStopId;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getYouTubeDuration() {
        return mYouTubeDuration;
    }

    public String getImageAttributes() {
        return mImageAttributes;
    }

    public String getYouTubeId() {
        return mYouTubeId;
    }

    public String getYouTubeTitle() {
        return mYouTubeTitle;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public long getSize() {
        return mSize;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public int getAudioDuration() {
        return mAudioDuration;
    }

    public void setTourStop(MYTTourStop tourStop) {
        mTourStop = tourStop;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setAudioDuration(int audioDuration) {
        mAudioDuration = audioDuration;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Joins the caption and the attribution with a dash. A caption of "Bridge" with attributes
     * "Photo: A" gives "Bridge - Photo: A". When the attributes are null or empty, the caption
     * alone is returned, and that may be null.
     */
    public String getCaptionWithAttribution() {
        return TextUtils.isEmpty(getImageAttributes()) ? getCaption() : getCaption() + " - " + getImageAttributes();
    }

    /**
     * Prefix match on the content type, so any subtype after the constant also matches.
     * mContentType must be non-null here even though it is optional in the XML.
     */
    public boolean isImage() {
        return mContentType.startsWith(MYTTourStop.TYPE_IMAGE);
    }

    public boolean isAudio() {
        return mContentType.startsWith(MYTTourStop.TYPE_AUDIO);
    }

    public boolean isLocalVideo() {
        return mContentType.startsWith(MYTTourStop.TYPE_VIDEO);
    }

    /**
     * YouTube media is recognized by a non-empty YouTube id, not by the content type.
     */
    public boolean isYoutubeVideo() {
        return !TextUtils.isEmpty(mYouTubeId);
    }

    public boolean shouldShowAttribution() {
        return mShowingAttribution;
    }

    public void setShouldShowAttribution(boolean showingAttribution) {
        mShowingAttribution = showingAttribution;
    }

    @Override
    public boolean isVideo() {
        // Short-circuit order matters: when a YouTube id is present, the content type is never
        // read, so it may be null for YouTube attachments.
        return isYoutubeVideo() || isLocalVideo();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mPrimaryKey);
        dest.writeLong(this.mAttachmentId);
        dest.writeString(this.mCaption);
        dest.writeString(this.mImageAttributes);
        dest.writeInt(this.mTourStopId);
        dest.writeInt(this.mPosition);
        dest.writeInt(this.mYouTubeDuration);
        dest.writeString(this.mYouTubeId);
        dest.writeString(this.mYouTubeTitle);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mWidth);
        dest.writeLong(this.mSize);
        dest.writeString(this.mContentType);
        dest.writeString(this.mFilename);
        dest.writeInt(this.mAudioDuration);
        dest.writeString(this.mImageUrl);
    }

    /**
     * The public no-argument constructor lets ORMLite and Simple XML create instances by
     * reflection before filling the fields.
     */
    public MYTTourStopAttachment() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    private MYTTourStopAttachment(Parcel in) {
        this.mPrimaryKey = in.readInt();
        this.mAttachmentId = in.readLong();
        this.mCaption = in.readString();
        this.mImageAttributes = in.readString();
        this.mTourStopId = in.readInt();
        this.mPosition = in.readInt();
        this.mYouTubeDuration = in.readInt();
        this.mYouTubeId = in.readString();
        this.mYouTubeTitle = in.readString();
        this.mHeight = in.readInt();
        this.mWidth = in.readInt();
        this.mSize = in.readLong();
        this.mContentType = in.readString();
        this.mFilename = in.readString();
        this.mAudioDuration = in.readInt();
        this.mImageUrl = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static Parcelable.Creator<MYTTourStopAttachment> CREATOR = new Parcelable.Creator<MYTTourStopAttachment>() {
        public MYTTourStopAttachment createFromParcel(Parcel source) {
            return new MYTTourStopAttachment(source);
        }

        public MYTTourStopAttachment[] newArray(int size) {
            return new MYTTourStopAttachment[size];
        }
    };
}
