/*
 * A conference participant, Parcelable for passing between Android components. A new Member starts
 * with id -1, type 2 and note "-" until setters or unparcelling replace them. equals requires the
 * same id and the same number after Helper.normalizePhoneNumber. hashCode uses id alone, so
 * members that are equal always hash alike.
 */
package ru.rt.audioconference.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.rt.audioconference.Helper;

public class Member implements Parcelable {

    /**
     * The starting value of note for members built with the no-argument constructor.
     */
    public static final String DEFAULT_NOTE = "-";

    /**
     * Stays -1 until setId or unparcelling assigns an id.
     */
    private long id = -1;
    private byte type = 2;
    private byte status;

    private String pnumber;
    private String note = DEFAULT_NOTE;

    private boolean editable;

    public Member() {
    }

    /**
     * Reads in the order writeToParcel writes. editable comes back true for any nonzero byte.
     */
    private Member(Parcel src) {
        id = src.readLong();
        type = src.readByte();
        status = src.readByte();
        pnumber = src.readString();
        note = src.readString();
        editable = src.readByte() != 0;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setPnumber(String pnumber) {
        this.pnumber = pnumber;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public String getPnumber() {
        return pnumber;
    }

    public byte getStatus() {
        return status;
    }

    public byte getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Member member = (Member) o;
        // The id check runs first, so number normalization runs only when the ids already match.
        if (id != member.id) return false;
        String normNumber = Helper.normalizePhoneNumber(pnumber);
        String normMemberNumber = Helper.normalizePhoneNumber(member.pnumber);
        // Null-aware comparison: two null normalized numbers count as equal, while one null and
        // one non-null do not.
        return !(normNumber != null ? !normNumber.equals(normMemberNumber) : normMemberNumber != null);

    }

    @Override
    public String toString() {
        return "Member{" +
                "id=" + id +
                ", type=" + type +
                ", status=" + status +
                ", pnumber='" + pnumber + '\'' +
                ", note='" + note + '\'' +
                ", editable=" + editable +
                '}';
    }

    @Override
    public int hashCode() {
        // Hashes only id, which equals also requires to match, so the equals/hashCode contract
        // holds even though the number is left out here.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte(type);
        dest.writeByte(status);
        dest.writeString(pnumber);
        dest.writeString(note);
        // The boolean travels as one byte through Helper.toByte and is read back as a nonzero
        // test.
        dest.writeByte(Helper.toByte(editable));
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel src) {
            return new Member(src);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
