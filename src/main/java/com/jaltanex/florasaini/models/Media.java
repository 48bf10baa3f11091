/*
 * A wardrobe photo or video that can travel in a Parcel, for example inside a WardrobeList put
 * into an Intent. The Parcel constructor reads type, url and cover in exactly the order
 * writeToParcel writes them. Both must change together, or the fields come back shifted.
 */
package com.jaltanex.florasaini.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A wardrobe item's photo or video (type "photo" / "video"; a video shows its cover). */
public class Media implements Parcelable {
    public String type;
    public String url;
    public String cover;

    public Media() {
    }

    protected Media(Parcel in) {
        type = in.readString();
        url = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * WardrobeList hands this creator to createTypedArrayList to rebuild each item of its media
     * list.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
