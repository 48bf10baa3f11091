/*
 * A wardrobe item as Gson reads it from the product list. It is also a Parcelable, so a whole
 * item, media included, can be handed to another screen. The Parcel constructor reads the five
 * strings and then the media list in the same order writeToParcel writes them, so a field added to
 * one must be added to the other at the same place.
 */
package com.jaltanex.florasaini.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A wardrobe item for sale; coins is its price, outofstock "yes" or "no". */
public class WardrobeList implements Parcelable {
    public String _id;
    public String name;
    public String coins;
    public String description;
    public String outofstock;
    public List<Media> media;

    public WardrobeList() {
    }

    protected WardrobeList(Parcel in) {
        _id = in.readString();
        name = in.readString();
        coins = in.readString();
        description = in.readString();
        outofstock = in.readString();
        // Each Media is rebuilt through Media.CREATOR from the flattened entries that
        // writeTypedList wrote.
        media = in.createTypedArrayList(Media.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(coins);
        dest.writeString(description);
        dest.writeString(outofstock);
        // writeTypedList writes the count and then each Media's own writeToParcel output, which
        // createTypedArrayList reads back.
        dest.writeTypedList(media);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WardrobeList> CREATOR = new Creator<WardrobeList>() {
        @Override
        public WardrobeList createFromParcel(Parcel in) {
            return new WardrobeList(in);
        }

        @Override
        public WardrobeList[] newArray(int size) {
            return new WardrobeList[size];
        }
    };
}
