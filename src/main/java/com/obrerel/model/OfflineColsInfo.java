/*
 * Holds one collection entry (ID, type number, name, song count, recommendation engine name and
 * version, favourite flag, content text and sex) and can be passed through Android Parcels.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, so a new
 * field has to be added at the same position in both. coverImg is not written to the Parcel, so it
 * comes back null after a round trip. getUniqueId is overridden to return colID.
 */
package com.obrerel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineColsInfo extends BaseTrackBean implements Parcelable {
    private String sex;
    private String colID;
    //合集类型
    private int groupType;
    private Object coverImg;
    public String name;
    private String rcmdEngineVersion;
    private String content;
    private String rcmdEngine;
    public int size;//合集包含得单曲数量

    private boolean isFavourite;//合集是否loved

    protected OfflineColsInfo(Parcel in) {
        colID = in.readString();
        groupType = in.readInt();
        name = in.readString();
        size = in.readInt();
        rcmdEngine = in.readString();
        rcmdEngineVersion = in.readString();
        // The flag travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isFavourite = in.readByte() != 0;
        content = in.readString();
        sex = in.readString();
    }

    /**
     * Required by Parcelable; newArray only allocates an array of nulls of the requested length.
     */
    public static final Creator<OfflineColsInfo> CREATOR = new Creator<OfflineColsInfo>() {
        @Override
        public OfflineColsInfo createFromParcel(Parcel in) {
            return new OfflineColsInfo(in);
        }

        @Override
        public OfflineColsInfo[] newArray(int size) {
            return new OfflineColsInfo[size];
        }
    };

    /**
     * Leaves every field declared here at its Java default of null, 0 or false.
     */
    public OfflineColsInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field here holds a file descriptor.
        return 0;
    }

    public String getColID() {
        return colID;
    }

    public void setColID(String colID) {
        this.colID = colID;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public Object getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(Object coverImg) {
        this.coverImg = coverImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getRcmdEngine() {
        return rcmdEngine;
    }

    public void setRcmdEngine(String rcmdEngine) {
        this.rcmdEngine = rcmdEngine;
    }

    public String getRcmdEngineVersion() {
        return rcmdEngineVersion;
    }

    public void setRcmdEngineVersion(String rcmdEngineVersion) {
        this.rcmdEngineVersion = rcmdEngineVersion;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(colID);
        dest.writeInt(groupType);
        dest.writeString(name);
        dest.writeInt(size);
        dest.writeString(rcmdEngine);
        dest.writeString(rcmdEngineVersion);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeString(content);
        dest.writeString(sex);
    }

    @Override
    public String getUniqueId() {
        return colID;
    }
}
