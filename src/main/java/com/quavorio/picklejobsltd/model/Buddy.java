/*
 * Holds one buddy's id and contact details and carries them between screens as a Parcelable. The
 * parcel constructor and writeToParcel must keep the same field order: int id, then name, email
 * and phone as strings.
 */
package com.quavorio.picklejobsltd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact the user can brief about a job (JSON: buddyId, name, email, phoneNumber). A buddy
 * made on the device has id 0 until the server gives it one.
 */
public class Buddy implements Parcelable {

    private int buddyId;
    private String name;
    private String email;
    private String phoneNumber;

    /**
     * Leaves the id 0 and every text field null.
     */
    public Buddy() {
    }

    public Buddy(int buddyId, String name, String email, String phoneNumber) {
        this.buddyId = buddyId;
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads in writeToParcel's order. Reordering one side without the other would shift every
     * later string into the wrong field.
     */
    protected Buddy(Parcel in) {
        buddyId = in.readInt();
        name = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
    }

    /**
     * The id has no setter, so it only ever comes from a constructor or a parcel.
     */
    public int getBuddyId() {
        return buddyId;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(buddyId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phoneNumber);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Buddy objects, and arrays of them,
     * from a parcel.
     */
    public static final Creator<Buddy> CREATOR = new Creator<Buddy>() {
        @Override
        public Buddy createFromParcel(Parcel in) {
            return new Buddy(in);
        }

        @Override
        public Buddy[] newArray(int size) {
            return new Buddy[size];
        }
    };
}
