/*
 * Bundles the fields of every pick-list row kind in one class, so each row fills only the subset
 * it needs and leaves the rest null or 0. To cross a Parcel, writeToParcel emits five strings,
 * three ints and one byte in a fixed order. The protected constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.pelmeren.securemotesmartapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the simple pick lists: a dev kit widget (name, image, visible, operation mode), a
 * device (serial number, alias, display order) or an account (name, email, password, account id).
 * Screens that list accounts keep the account id in email when it comes with a name. Goes through
 * a Parcel inside PassingObject, so the Parcel constructor and writeToParcel keep the same order.
 */
public class DevKitModel implements Parcelable {
    private String name;
    private String email;
    private String password;
    private String accountID;
    private String serailNumber;
    /**
     * A resource id held as an int; it is 0 when never set.
     */
    private int imageResource;
    private int checkedId;
    private int type;
    private boolean visible;

    public DevKitModel() {
    }

    /**
     * The two-argument form fills only name and email; password, accountID and serailNumber stay
     * null and the ints stay 0 until set.
     */
    public DevKitModel(String name, String email) {
        this.name = name;
        this.email = email;
    }

    /**
     * Parcel reads are positional, so any change of order here must be mirrored in writeToParcel.
     * A mismatch would shift values between fields, for example accountID would land in password.
     */
    protected DevKitModel(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.accountID = in.readString();
        this.serailNumber = in.readString();
        this.imageResource = in.readInt();
        this.checkedId = in.readInt();
        this.type = in.readInt();
        // Any nonzero byte becomes true.
        this.visible = in.readByte() != 0;
    }

    public static final Creator<DevKitModel> CREATOR = new Creator<DevKitModel>() {
        @Override
        public DevKitModel createFromParcel(Parcel in) {
            return new DevKitModel(in);
        }

        @Override
        public DevKitModel[] newArray(int size) {
            return new DevKitModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.accountID);
        dest.writeString(this.serailNumber);
        dest.writeInt(this.imageResource);
        dest.writeInt(this.checkedId);
        dest.writeInt(this.type);
        // visible goes out as a single byte, 1 or 0, which the constructor turns back into a
        // boolean.
        dest.writeByte((byte) (this.visible ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getSerailNumber() {
        return serailNumber;
    }

    public void setSerailNumber(String serailNumber) {
        this.serailNumber = serailNumber;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
