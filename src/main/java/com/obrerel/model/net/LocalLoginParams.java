/*
 * Carries login context between Android components as a Parcelable: a subscribe-reward flag and
 * four strings. writeToParcel and the Parcel constructor must keep the same order, which differs
 * from the field order, or values land in the wrong fields.
 */
package com.obrerel.model.net;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalLoginParams implements Parcelable {

    public final static String INTENT_KEY = "LOCAL_LOGIN_PARAMS";

    public boolean isFromSubscribeReward;

    public String userGroupID;

    public String srModel;

    public String trackId;
    public String uniqueId;

    public LocalLoginParams() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.isFromSubscribeReward ? (byte) 1 : (byte) 0);
        dest.writeString(this.userGroupID);
        dest.writeString(this.trackId);
        dest.writeString(this.uniqueId);
        dest.writeString(this.srModel);
    }

    protected LocalLoginParams(Parcel in) {
        this.isFromSubscribeReward = in.readByte() != 0;
        this.userGroupID = in.readString();
        this.trackId = in.readString();
        this.uniqueId = in.readString();
        this.srModel = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild instances from a Parcel and allocate arrays of
     * them.
     */
    public static final Creator<LocalLoginParams> CREATOR = new Creator<LocalLoginParams>() {
        @Override
        public LocalLoginParams createFromParcel(Parcel source) {
            return new LocalLoginParams(source);
        }

        @Override
        public LocalLoginParams[] newArray(int size) {
            return new LocalLoginParams[size];
        }
    };
}
