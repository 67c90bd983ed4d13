/*
 * Parcelable pairing of a contact's ids with a phone number and a note, passed between Android
 * components. id starts at 0 and rawId at -1. The two strings stay null until their setters or
 * unparcelling fill them.
 */
package ru.rt.audioconference.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {

    private long id;
    /**
     * Defaults to -1 until setRawId or unparcelling assigns a value, and a Parcel round trip keeps
     * -1 unchanged.
     */
    private long rawId = -1;

    private String pnumber;
    private String note;

    public Contact() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, rawId, pnumber, note. Changing either side
     * alone corrupts the later fields.
     */
    private Contact(Parcel src) {
        id = src.readLong();
        rawId = src.readLong();
        pnumber = src.readString();
        note = src.readString();
    }

    public long getRawId() {
        return rawId;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getPnumber() {
        return pnumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    public void setPnumber(String pnumber) {
        this.pnumber = pnumber;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(rawId);
        dest.writeString(pnumber);
        dest.writeString(note);

    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", rawId=" + rawId +
                ", pnumber='" + pnumber + '\'' +
                ", note='" + note + '\'' +
                '}';
    }

    /**
     * Android calls CREATOR to rebuild contacts and contact arrays from a Parcel.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel src) {
            return new Contact(src);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
