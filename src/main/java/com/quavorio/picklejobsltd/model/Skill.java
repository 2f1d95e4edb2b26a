package com.quavorio.picklejobsltd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A skill of the user (JSON: type, name). Equal skills have the same type, so a set keeps one of
 * each. The selected flag is list state only: it is neither sent nor parcelled.
 */
public class Skill implements Parcelable {

    private int type;
    private String name;
    private transient boolean selected;

    public Skill(int type, String name) {
        this.type = type;
        this.name = name;
    }

    protected Skill(Parcel in) {
        type = in.readInt();
        name = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Skill && ((Skill) o).type == type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
    }

    public static final Creator<Skill> CREATOR = new Creator<Skill>() {
        @Override
        public Skill createFromParcel(Parcel in) {
            return new Skill(in);
        }

        @Override
        public Skill[] newArray(int size) {
            return new Skill[size];
        }
    };
}
