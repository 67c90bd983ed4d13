/*
 * A saved country-and-city pair with its GMT offset label, Parcelable for passing between Android
 * components. The five-argument constructor turns the raw offset into a GMT label. The Parcel
 * constructor restores the stored label unchanged, so a round trip does not add a second GMT
 * prefix. toString yields a countryId_cityId key, while toLocationString and toDetailString build
 * display text.
 */
package ru.rt.audioconference.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FavouriteItem implements Parcelable {

    private static final String PLUS = "+";
    private static final String MINUS = "-";
    private static final String GMT = "GMT";

    private int countryId;
    private int cityId;

    private String country;
    private String city;
    private String offset;

    /**
     * Leaves every string null, so the display methods would print "null" for those parts.
     */
    public FavouriteItem() {
    }

    public FavouriteItem(int countryId, int cityId, String country, String city, String offset) {
        this.countryId = countryId;
        this.cityId = cityId;

        this.country = country;
        this.city = city;
        this.offset = normalizeOffset(offset);
    }

    /**
     * Throws NullPointerException on a null offset. "3" becomes "GMT+3"; an offset that already
     * carries its "-" keeps it, so "-5" becomes "GMT-5".
     */
    private String normalizeOffset(String offset) {
        if (offset.contains(MINUS)) {
            return GMT + offset;
        }
        return GMT + PLUS + offset;
    }

    public String getOffset() {
        return offset;
    }

    public String toLocationString() {
        return city + ", " + country;
    }

    public String toDetailString() {
        // For example, offset "GMT+3", city Paris and country France give "(GMT+3) Paris, France".
        return "(" + offset + ") " + toLocationString();
    }

    @Override
    public String toString() {
        // For example, countryId 7 and cityId 12 give "7_12".
        return countryId + "_" + cityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countryId);
        dest.writeInt(cityId);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(offset);
    }

    /**
     * Reads in the order writeToParcel wrote. offset is already a GMT label here, so it is not
     * normalized again.
     */
    private FavouriteItem(Parcel src) {
        countryId = src.readInt();
        cityId = src.readInt();
        country = src.readString();
        city = src.readString();
        offset = src.readString();
    }

    public static final Creator<FavouriteItem> CREATOR = new Creator<FavouriteItem>() {
        @Override
        public FavouriteItem createFromParcel(Parcel src) {
            return new FavouriteItem(src);
        }

        @Override
        public FavouriteItem[] newArray(int size) {
            return new FavouriteItem[size];
        }
    };
}
