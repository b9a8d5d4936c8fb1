/*
 * Describes a payment channel and its provider, and implements Parcelable so it can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must handle the five fields in the
 * same order.
 */
package com.evrelio.android.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

//渠道信息
public class ChannelInfoEntity implements Parcelable {

    /**
     * 渠道id
     */
    private int ChannelID;

    public int getChannelID() {
        return ChannelID;
    }

    public void setChannelID(int value) {
        this.ChannelID = value;
    }

    /**
     * 渠道名称
     */
    private String ChannelName;

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String value) {
        this.ChannelName = value;
    }

    /**
     * 渠道类型
     */
    private int ChannelType;

    public int getChannelType() {
        return ChannelType;
    }

    public void setChannelType(int value) {
        this.ChannelType = value;
    }

    /**
     * 供应商id
     */
    private int ProviderID;

    public int getProviderID() {
        return ProviderID;
    }

    public void setProviderID(int value) {
        this.ProviderID = value;
    }

    /**
     * 渠道编码
     */
    private String ProviderCode;

    public String getProviderCode() {
        return ProviderCode;
    }

    public void setProviderCode(String value) {
        this.ProviderCode = value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, string, int, int, string; a new field must go at the same position in
        // the Parcel constructor, or every later value is read shifted.
        dest.writeInt(this.ChannelID);
        dest.writeString(this.ChannelName);
        dest.writeInt(this.ChannelType);
        dest.writeInt(this.ProviderID);
        dest.writeString(this.ProviderCode);
    }

    /**
     * No-argument constructor for building instances field by field.
     */
    public ChannelInfoEntity() {
    }

    protected ChannelInfoEntity(Parcel in) {
        this.ChannelID = in.readInt();
        this.ChannelName = in.readString();
        this.ChannelType = in.readInt();
        this.ProviderID = in.readInt();
        this.ProviderCode = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an empty typed array.
     */
    public static final Parcelable.Creator<ChannelInfoEntity> CREATOR = new Parcelable.Creator<ChannelInfoEntity>() {
        @Override
        public ChannelInfoEntity createFromParcel(Parcel source) {
            return new ChannelInfoEntity(source);
        }

        @Override
        public ChannelInfoEntity[] newArray(int size) {
            return new ChannelInfoEntity[size];
        }
    };
}
