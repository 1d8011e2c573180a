/*
 * Holds one weekday's id, label and on/off state. It can be written to a Parcel and rebuilt from
 * one through CREATOR.
 */
package com.pelmeren.securemotesmartapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weekday of a user code schedule. id is the day's bit (0 for Sunday). Goes through a Parcel
 * inside UserCodeModel, so the Parcel constructor and writeToParcel keep the same order.
 */
public class DayModel implements Parcelable {
    private int id;
    private String day;
    private boolean enable;

    public DayModel() {
    }

    /**
     * Reads id, then day, then one byte for enable, in the same positions writeToParcel wrote
     * them; any nonzero byte becomes true.
     */
    protected DayModel(Parcel in) {
        this.id = in.readInt();
        this.day = in.readString();
        this.enable = in.readByte() != 0;
    }

    public static final Creator<DayModel> CREATOR = new Creator<DayModel>() {
        @Override
        public DayModel createFromParcel(Parcel in) {
            return new DayModel(in);
        }

        @Override
        public DayModel[] newArray(int size) {
            return new DayModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.day);
        // The boolean goes out as a single byte, 1 or 0, because Parcel reads back here with
        // readByte rather than a boolean read.
        dest.writeByte((byte) (this.enable ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
