/*
 * Holds one row of the spinner dialog: an id, a display title, a selection flag stored as an int,
 * and an int value. It is Parcelable so that SpinnerDialogFragment can put a list of these into
 * its argument Bundle and read them back.
 */
package com.dravelor.screencapture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is id, title, selected, value. The writer and the reader must keep this same
 * sequence.
 */
public class SpinnerItem implements Parcelable {
    /**
     * Android rebuilds Parcelable objects through this static field, which calls the private
     * Parcel constructor for each item.
     */
    public static final Parcelable.Creator<SpinnerItem> CREATOR = new Parcelable.Creator<SpinnerItem>() {
        @Override
        public SpinnerItem createFromParcel(Parcel source) {
            return new SpinnerItem(source);
        }

        @Override
        public SpinnerItem[] newArray(int size) {
            return new SpinnerItem[size];
        }
    };
    private int id;
    private String itemTitle;
    /**
     * Kept as an int, not a boolean; nothing in this class gives its values a meaning.
     */
    private int selected;
    private int value;

    public SpinnerItem() {
    }

    private SpinnerItem(Parcel in) {
        this.id = in.readInt();
        this.itemTitle = in.readString();
        this.selected = in.readInt();
        this.value = in.readInt();
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemTitle() {
        return this.itemTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSelected() {
        return this.selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints and a string, with no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Shows only id and title; selected and value are left out.
        return "SpinnerItem{id=" + this.id + ", itemTitle='" + this.itemTitle + "'}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.itemTitle);
        dest.writeInt(this.selected);
        dest.writeInt(this.value);
    }
}
