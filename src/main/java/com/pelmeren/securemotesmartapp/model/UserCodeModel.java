/*
 * Parcelable holder for one user code: name and code strings, schedule settings as ints, start and
 * end times both as strings and as epoch longs, and a list of DayModel items. The no-argument
 * constructor keeps the field defaults and setters fill it in; the Parcel constructor rebuilds
 * every field from a parcel written by writeToParcel. Both sides must keep one order: five ints,
 * four strings, two longs, then the typed list.
 */
package com.pelmeren.securemotesmartapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserCodeModel implements Parcelable {
    private String username;
    private String usercode;
    /**
     * Defaults apply only to instances from the no-argument constructor: scheduleType 1,
     * noOfOperation 5, other ints and longs 0, time strings null; the Parcel constructor
     * overwrites them all.
     */
    private int scheduleType = 1;
    private int scheduleValue = 0;
    private int userID = 0;
    private int noOfOperation = 5;
    private int scheduleDay = 0;
    private String dtStartTime = null;
    private String dtEndTime = null;
    private long epochStart = 0;
    private long epochEnd = 0;
    /**
     * Starts null and stays so until setAllDays; setAllDays stores the given list itself, and
     * getAllDays returns that same list.
     */
    private ArrayList<DayModel> allDays;


    public UserCodeModel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, since Parcel values are positional;
     * reordering either side shifts every later field.
     */
    public UserCodeModel(Parcel in) {
        this.scheduleType = in.readInt();
        this.scheduleValue = in.readInt();
        this.userID = in.readInt();
        this.noOfOperation = in.readInt();
        this.scheduleDay = in.readInt();
        this.username = in.readString();
        this.usercode = in.readString();
        this.dtStartTime = in.readString();
        this.dtEndTime = in.readString();
        this.epochStart = in.readLong();
        this.epochEnd = in.readLong();
        // readTypedList fills a supplied list, so an empty one is created before DayModel.CREATOR
        // rebuilds each item into it.
        allDays = new ArrayList<>();
        in.readTypedList(allDays,DayModel.CREATOR);
    }

    public static final Creator<UserCodeModel> CREATOR = new Creator<UserCodeModel>() {
        @Override
        public UserCodeModel createFromParcel(Parcel in) {
            return new UserCodeModel(in);
        }

        @Override
        public UserCodeModel[] newArray(int size) {
            return new UserCodeModel[size];
        }
    };

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public ArrayList<DayModel> getAllDays() {
        return allDays;
    }

    public void setAllDays(ArrayList<DayModel> allDays) {
        this.allDays = allDays;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getDtStartTime() {
        return dtStartTime;
    }

    public void setDtStartTime(String dtStartTime) {
        this.dtStartTime = dtStartTime;
    }

    public String getDtEndTime() {
        return dtEndTime;
    }

    public void setDtEndTime(String dtEndTime) {
        this.dtEndTime = dtEndTime;
    }

    public int getScheduleValue() {
        return scheduleValue;
    }

    public void setScheduleValue(int scheduleValue) {
        this.scheduleValue = scheduleValue;
    }

    public long getEpochStart() {
        return epochStart;
    }

    public void setEpochStart(long epochStart) {
        this.epochStart = epochStart;
    }

    public long getEpochEnd() {
        return epochEnd;
    }

    public void setEpochEnd(long epochEnd) {
        this.epochEnd = epochEnd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written with the call matching its read: writeInt for the five ints,
        // writeString for the four strings, which also carries null, and writeLong for the two
        // epochs.
        dest.writeInt(this.scheduleType);
        dest.writeInt(this.scheduleValue);
        dest.writeInt(this.userID);
        dest.writeInt(this.noOfOperation);
        dest.writeInt(this.scheduleDay);
        dest.writeString(this.username);
        dest.writeString(this.usercode);
        dest.writeString(this.dtStartTime);
        dest.writeString(this.dtEndTime);
        dest.writeLong(this.epochStart);
        dest.writeLong(this.epochEnd);
        dest.writeTypedList(this.allDays);
    }

    @Override
    public String toString() {
        // Joins the scalar fields with " | "; for userID 3 and username "a" the text starts
        // "userID = 3 | username = a | ". noOfOperation, scheduleDay and allDays are left out.
        return "userID = "+userID+" | username = "+username+" | usercode = "+usercode+" | scheduleType = "+scheduleType+
                " | scheduleValue = "+scheduleValue+" | dtStartTime = "+dtStartTime+" | dtEndTime = "+dtEndTime+
                " | epochStart = "+epochStart+" | epochEnd = "+epochEnd;
    }
}
