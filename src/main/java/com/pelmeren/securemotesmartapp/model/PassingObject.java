/*
 * Bundles six strings and a list of DevKitModel items into one Parcelable value, so they can be
 * written to and restored from an Android Parcel together. Values enter through the first
 * constructor and are read back only through getters; there are no setters, so fields change only
 * at construction. writeToParcel and the Parcel constructor must keep the same order, six strings
 * then the typed list, because a Parcel is read back by position.
 */
package com.pelmeren.securemotesmartapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PassingObject implements Parcelable {
    private String serialNumbers;
    private String tokens;
    private String deviceNames;
    private String emailAddress;
    private String encodedPassword;
    private String adminId;
    /**
     * Holds the list reference passed to the constructor, not a copy, so later changes the caller
     * makes to that list also show through getArrayList.
     */
    private ArrayList<DevKitModel> arrayList;

    public PassingObject(String serialNumbers,
                         String tokens,
                         String deviceNames,
                         String emailAddress,
                         String encodedPassword,
                         String adminId,
                         ArrayList<DevKitModel> arrayList) {
        this.serialNumbers = serialNumbers;
        this.tokens = tokens;
        this.deviceNames = deviceNames;
        this.emailAddress = emailAddress;
        this.encodedPassword = encodedPassword;
        this.adminId = adminId;
        this.arrayList = arrayList;
    }

    public PassingObject(Parcel parcel) {
        this.serialNumbers =  parcel.readString();
        this.tokens =  parcel.readString();
        this.deviceNames =  parcel.readString();
        this.emailAddress =  parcel.readString();
        this.encodedPassword =  parcel.readString();
        this.adminId =  parcel.readString();
        // readTypedList fills a list it is given rather than returning one, so an empty list is
        // created first; each item is rebuilt through DevKitModel.CREATOR.
        arrayList = new ArrayList<>();
        parcel.readTypedList(arrayList, DevKitModel.CREATOR);
    }

    public static final Creator<PassingObject> CREATOR = new Creator<PassingObject>() {
        @Override
        public PassingObject createFromParcel(Parcel in) {
            return new PassingObject(in);
        }

        @Override
        public PassingObject[] newArray(int size) {
            return new PassingObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(serialNumbers);
        parcel.writeString(tokens);
        parcel.writeString(deviceNames);
        parcel.writeString(emailAddress);
        parcel.writeString(encodedPassword);
        parcel.writeString(adminId);

        // Written last to match the read in the Parcel constructor; writeString above accepts
        // null, and readString gives null back for it.
        parcel.writeTypedList(arrayList);
    }

    public String getSerialNumbers() { return serialNumbers;
    }

    public String getTokens() {
        return tokens;
    }

    public String getDeviceNames() {
        return deviceNames;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEncodedPassword() {
        return encodedPassword;
    }

    public String getAdminId() {
        return adminId;
    }

    public ArrayList<DevKitModel> getArrayList() {
        return arrayList;
    }
}
