/*
 * Holds one call's state as a Parcelable, so it can be passed between Android components:
 * identifiers, flags for active, admin, mic and direction, a phone and a description. The public
 * constructor sets every field except parentId and direction. Those two stay null and false unless
 * restored from a Parcel. writeToParcel and the private Parcel constructor must keep the same
 * field order, because a Parcel is read back by position.
 */
package ru.rt.audioconference.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.rt.audioconference.Helper;

public class CallMonitor implements Parcelable {

    private String id;
    private boolean active;
    private String desc;
    private String parentId;
    private String phone;
    private boolean admin;
    private boolean mic;
    private boolean direction;

    public CallMonitor(String id, boolean active, boolean admin, boolean mic, String phone, String desc) {
        this.id = id;
        this.active = active;
        this.admin = admin;
        this.mic = mic;
        this.phone = phone;
        this.desc = desc;
    }

    public boolean isDirection() {
        return direction;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public String getDesc() {
        return desc;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isMic() {
        return mic;
    }

    public void setMic(boolean mic) {
        this.mic = mic;
    }

    @Override
    public String toString() {
        return "CallMonitor{" +
                "id='" + id + '\'' +
                ", active=" + active +
                ", desc='" + desc + '\'' +
                ", parentId='" + parentId + '\'' +
                ", phone='" + phone + '\'' +
                ", admin=" + admin +
                ", mic=" + mic +
                ", direction=" + direction +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Booleans travel as single bytes through Helper.toByte, and the reader below maps any
        // nonzero byte back to true.
        dest.writeByte(Helper.toByte(active));

        dest.writeString(desc);
        dest.writeString(parentId);
        dest.writeString(phone);

        dest.writeByte(Helper.toByte(admin));
        dest.writeByte(Helper.toByte(mic));

        dest.writeByte(Helper.toByte(direction));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering one side without
     * the other shifts every later value.
     */
    private CallMonitor(Parcel src) {

        id = src.readString();
        active = src.readByte() != 0;

        desc = src.readString();
        parentId = src.readString();
        phone = src.readString();

        admin = src.readByte() != 0;
        mic = src.readByte() != 0;

        direction = src.readByte() != 0;
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparcelling, and a
     * Parcelable needs it to be read back.
     */
    public static final Creator<CallMonitor> CREATOR = new Creator<CallMonitor>() {
        @Override
        public CallMonitor createFromParcel(Parcel src) {
            return new CallMonitor(src);
        }

        @Override
        public CallMonitor[] newArray(int size) {
            return new CallMonitor[size];
        }
    };

}
