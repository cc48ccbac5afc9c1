/*
 * Describes one lap of a competitor in a race and class, holding its marks and a ready flag. It
 * travels between Android components as a Parcelable, with the marks written as a typed list of
 * Mark parcels.
 */
package org.weldaza.marshalone.objects.registration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Lap implements Parcelable, ItemForAllMarksActivity {
    public int numberLap;
    public boolean isReady = false;
    public String raceUID;
    public String competitorUID;
    public String classUID;
    public String classNumber;
    /**
     * Starts as an empty list, so adding marks after the constructor needs no null check.
     */
    public ArrayList<Mark> marks = new ArrayList<>();

    public Lap(int numberLap, String raceUID, String competitorUID, String classUID, String classNumber) {
        this.numberLap = numberLap;
        this.raceUID = raceUID;
        this.competitorUID = competitorUID;
        this.classUID = classUID;
        this.classNumber = classNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Lap(Parcel) field by field. isReady travels
        // as a single byte, 1 for true and 0 for false.
        dest.writeInt(this.numberLap);
        dest.writeByte(this.isReady ? (byte) 1 : (byte) 0);
        dest.writeString(this.raceUID);
        dest.writeString(this.competitorUID);
        dest.writeString(this.classUID);
        dest.writeString(this.classNumber);
        dest.writeTypedList(this.marks);
    }

    protected Lap(Parcel in) {
        this.numberLap = in.readInt();
        this.isReady = in.readByte() != 0;
        this.raceUID = in.readString();
        this.competitorUID = in.readString();
        this.classUID = in.readString();
        this.classNumber = in.readString();
        // Rebuilds each mark through Mark.CREATOR, which mirrors the writeTypedList call in
        // writeToParcel.
        this.marks = in.createTypedArrayList(Mark.CREATOR);
    }

    public static final Parcelable.Creator<Lap> CREATOR = new Parcelable.Creator<Lap>() {
        @Override
        public Lap createFromParcel(Parcel source) {
            return new Lap(source);
        }

        @Override
        public Lap[] newArray(int size) {
            return new Lap[size];
        }
    };
}
