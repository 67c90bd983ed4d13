/*
 * Models one conference: its schedule, PINs, subject, creator, capacity and member count, plus
 * byte-coded option flags. It is Parcelable for passing between Android components, Cloneable for
 * copies, and Comparable by start time for sorting. equals and hashCode rest on id alone. Time
 * queries compare startTime and the derived finish time against TimeUtils.now(). duration is
 * stored in minutes and converted to milliseconds where needed.
 */
package ru.rt.audioconference.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class Conference implements Parcelable, Cloneable, Comparable<Conference> {

    private static final String TAG = LogUtils.makeLogTag(Conference.class);

    private byte status;

    /**
     * Option flags are kept as bytes. hasLeader, hasPresentation and hasWhiteList test for 1,
     * while hasPin tests noPin for 0.
     */
    private byte startType;
    private byte whiteList;
    private byte presentation;
    private byte noPin;

    private long idrow;
    private long id;

    private long startTime;
    /**
     * Stored in minutes: getDurationInMillis and getFinishTime multiply by 60000, and setDuration
     * divides by it.
     */
    private long duration;

    private String userPin;
    private String fullPin;
    private String subject;
    private String creator;
    private String presentSubj;
    private short capacity;
    private short membersAmount;

    /**
     * This constructor stores duration as given, in minutes, unlike setDuration, which expects
     * milliseconds.
     */
    public Conference(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public Conference() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conference that = (Conference) o;
        // Two conferences are equal when their ids match, whatever their other fields hold, which
        // keeps equals consistent with hashCode.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same formula
        // Long.hashCode uses.
        return (int) (id ^ (id >>> 32));
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getMembersAmount() {
        return membersAmount;
    }

    public void setMembersAmount(short membersAmount) {
        this.membersAmount = membersAmount;
    }

    public String getMembersAmountFormatted() {
        // For example, 3 members with capacity 10 gives "3 / 10".
        return membersAmount + " / " + capacity;
    }

    public String getSubject() {
        return subject;
    }

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDurationInMillis() {
        // For example, 90 minutes gives 5,400,000 ms.
        return duration * 60 * 1000;
    }

    public long getDuration() {
        return duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFullPin(String fullPin) {
        this.fullPin = fullPin;
    }

    public void setCapacity(short capacity) {
        this.capacity = capacity;
    }

    public void setDuration(long durationInMillis) {
        // Integer division truncates: 150,000 ms (2.5 minutes) stores 2, and anything below 60,000
        // stores 0.
        this.duration = durationInMillis / 60 / 1000;
    }

    public void setStartType(byte startType) {
        this.startType = startType;
    }

    public void setWhiteList(byte whiteList) {
        this.whiteList = whiteList;
    }

    public void setNoPin(byte noPin) {
        this.noPin = noPin;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setPresentation(byte presentation) {
        this.presentation = presentation;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public String getUserPin() {
        return userPin;
    }

    public byte getNoPin() {
        return noPin;
    }

    public String getPresentSubj() {
        return presentSubj;
    }

    public byte getPresentation() {
        return presentation;
    }

    public String getCreator() {
        return creator;
    }

    public byte getWhiteList() {
        return whiteList;
    }

    public byte getStartType() {
        return startType;
    }

    public String getFullPin() {
        return fullPin;
    }

    public short getCapacity() {
        return capacity;
    }

    public boolean isPlanned() {
        // True only while the start lies strictly in the future. At the exact start instant it is
        // already false.
        return TimeUtils.now() < startTime;
    }

    public long getElapsedTime() {
        // Clamped to 0 before the start, so a planned conference reports no elapsed time.
        return Math.max(0, TimeUtils.now() - startTime);
    }

    public long getElapsedLimitedTime() {
        // Capped at the planned length: with 60 minutes planned and 75 elapsed, it returns
        // 3,600,000.
        return Math.min(getElapsedTime(), getDurationInMillis());
    }

    public long getFinishTime() {
        return startTime + duration * 60 * 1000;
    }

    public long getRemainingTime() {
        // Zero once the finish time has passed, and never negative.
        return Math.max(0, getFinishTime() - TimeUtils.now());
    }

    public boolean isStale() {
        // Only strictly after the finish time; at the exact finish instant it is not yet stale.
        return TimeUtils.now() > getFinishTime();
    }

    public boolean hasLeader() {
        return startType == 1;
    }

    public boolean hasPresentation() {
        return presentation == 1;
    }

    public boolean hasPin() {
        return noPin == 0;
    }

    public boolean hasWhiteList() {
        return whiteList == 1;
    }

    /**
     * Copies only userPin and membersAmount. The schedule, flags and id stay as they are, and
     * another must be non-null.
     */
    public void updateFrom(Conference another) {
        this.userPin = another.getUserPin();
        this.membersAmount = another.getMembersAmount();
    }

    @Override
    public String toString() {
        return "Conference{" +
                "idrow=" + idrow +
                ", id=" + id +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", userPin='" + userPin + '\'' +
                ", fullPin='" + fullPin + '\'' +
                ", capacity=" + capacity +
                ", status=" + status +
                ", startType=" + startType +
                ", whiteList=" + whiteList +
                ", subject='" + subject + '\'' +
                ", creator='" + creator + '\'' +
                ", presentation=" + presentation +
                ", presentSubj='" + presentSubj + '\'' +
                ", noPin=" + noPin +
                ", membersAmount=" + membersAmount +
                '}';
    }

    @Override
    public Object clone() {
        try {
            // Object.clone gives a shallow field copy. The String fields are shared, and since
            // Strings are immutable, one copy cannot alter the other through them.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached while the class implements Cloneable. Wrapping the exception
            // in InternalError avoids declaring it.
            throw new InternalError(e.toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order written here must match the private Parcel constructor below exactly.
        dest.writeLong(idrow);
        dest.writeLong(id);

        dest.writeLong(startTime);
        dest.writeLong(duration);

        dest.writeString(userPin);
        dest.writeString(fullPin);

        // The short fields capacity and membersAmount are written with writeInt, and the reader
        // casts them back to short.
        dest.writeInt(capacity);

        dest.writeByte(status);

        dest.writeByte(startType);
        dest.writeByte(whiteList);

        dest.writeString(subject);
        dest.writeString(creator);

        dest.writeByte(presentation);
        dest.writeString(presentSubj);

        dest.writeByte(noPin);

        dest.writeInt(membersAmount);
    }

    /**
     * Reads in the same order writeToParcel wrote, from idrow through membersAmount.
     */
    private Conference(Parcel src) {
        idrow = src.readLong();
        id = src.readLong();

        startTime = src.readLong();
        duration = src.readLong();

        userPin = src.readString();
        fullPin = src.readString();

        capacity = (short) src.readInt();

        status = src.readByte();

        startType = src.readByte();
        whiteList = src.readByte();

        subject = src.readString();
        creator = src.readString();

        presentation = src.readByte();
        presentSubj = src.readString();

        noPin = src.readByte();

        membersAmount = (short) src.readInt();
    }

    public static final Creator<Conference> CREATOR = new Creator<Conference>() {
        @Override
        public Conference createFromParcel(Parcel src) {
            return new Conference(src);
        }

        @Override
        public Conference[] newArray(int size) {
            return new Conference[size];
        }
    };

    @Override
    public int compareTo(Conference another) {
        // Orders by startTime ascending. Equal start times compare as 0 even when the ids differ,
        // so this ordering does not agree with equals.
        long anotherTime = another.getStartTime();
        // Explicit comparisons avoid the overflow that subtracting two longs and narrowing to int
        // could cause.
        return startTime < anotherTime ? -1 : startTime == anotherTime ? 0 : 1;
    }
}
