/*
 * Holds one recorded trip as a mutable bean: its start point and address, the latest position and
 * address, current, maximum and average speed, distance as a number and as text, date, duration
 * and speed unit. Callers fill it through the full constructor or the no-arg constructor plus
 * setters, and the setters never derive one field from another, so myDistance and myDistanceString
 * can disagree unless callers set both. It moves between Android components as a Parcelable.
 * writeToParcel writes all fifteen fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package app.history.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.SavingHelper;

public class Trip implements Parcelable {
    private long id;
    private double startLatitude;
    private double startLongitude;
    private String startAddress;
    private double myLatitude;
    private double myLongitude;
    private String myAddress;
    private int myCurrentSpeed;
    private int myMaxSpeed;
    private int myAvgSpeed;
    private double myDistance;
    private String myDistanceString;
    private String date;
    private String duration;
    /**
     * Only the no-arg constructor keeps this SavingHelper SPEED_UNIT_KPH default, because the full
     * constructor and the Parcel constructor both overwrite it, with null if that is what they are
     * given.
     */
    private String speedoMeterUnit = SavingHelper.Companion.getSPEED_UNIT_KPH();

    /**
     * Leaves numbers at zero and strings null, except the unit, so a Trip built here and parcelled
     * before its setters run round-trips those zeros and nulls.
     */
    public Trip() {
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getMyAddress() {
        return myAddress;
    }

    public int getMyAvgSpeed() {
        return myAvgSpeed;
    }

    public int getMyCurrentSpeed() {
        return myCurrentSpeed;
    }

    public double getMyDistance() {
        return myDistance;
    }

    public String getMyDistanceString() {
        return myDistanceString;
    }

    public double getMyLatitude() {
        return myLatitude;
    }

    public double getMyLongitude() {
        return myLongitude;
    }

    public int getMyMaxSpeed() {
        return myMaxSpeed;
    }

    public String getSpeedoMeterUnit() {
        return speedoMeterUnit;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMyAddress(String myAddress) {
        this.myAddress = myAddress;
    }

    public void setMyAvgSpeed(int myAvgSpeed) {
        this.myAvgSpeed = myAvgSpeed;
    }

    public void setMyCurrentSpeed(int myCurrentSpeed) {
        this.myCurrentSpeed = myCurrentSpeed;
    }

    public void setMyDistance(double myDistance) {
        this.myDistance = myDistance;
    }

    public void setMyDistanceString(String myDistanceString) {
        this.myDistanceString = myDistanceString;
    }

    public void setMyLatitude(double myLatitude) {
        this.myLatitude = myLatitude;
    }

    public void setMyLongitude(double myLongitude) {
        this.myLongitude = myLongitude;
    }

    public void setMyMaxSpeed(int myMaxSpeed) {
        this.myMaxSpeed = myMaxSpeed;
    }

    public void setSpeedoMeterUnit(String speedoMeterUnit) {
        this.speedoMeterUnit = speedoMeterUnit;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is
        // never reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, only values in sequence, so this order must match the
        // Parcel constructor exactly. A field added here at another position would shift every
        // later read, for example turning a written double into the bytes a readString consumes.
        dest.writeLong(this.id);
        dest.writeDouble(this.startLatitude);
        dest.writeDouble(this.startLongitude);
        // writeString accepts null and readString returns it as null, so unset addresses, date,
        // duration and unit survive the round trip.
        dest.writeString(this.startAddress);
        dest.writeDouble(this.myLatitude);
        dest.writeDouble(this.myLongitude);
        dest.writeString(this.myAddress);
        dest.writeInt(this.myCurrentSpeed);
        dest.writeInt(this.myMaxSpeed);
        dest.writeInt(this.myAvgSpeed);
        dest.writeDouble(this.myDistance);
        dest.writeString(this.myDistanceString);
        dest.writeString(this.date);
        dest.writeString(this.duration);
        dest.writeString(this.speedoMeterUnit);
    }

    /**
     * Sets every field, including the unit, in the same order as the parcel layout.
     */
    public Trip(long id, double startLatitude, double startLongitude, String startAddress, double myLatitude, double myLongitude, String myAddress, int myCurrentSpeed, int myMaxSpeed, int myAvgSpeed, double myDistance, String myDistanceString, String date, String duration, String speedoMeterUnit) {
        this.id = id;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.startAddress = startAddress;
        this.myLatitude = myLatitude;
        this.myLongitude = myLongitude;
        this.myAddress = myAddress;
        this.myCurrentSpeed = myCurrentSpeed;
        this.myMaxSpeed = myMaxSpeed;
        this.myAvgSpeed = myAvgSpeed;
        this.myDistance = myDistance;
        this.myDistanceString = myDistanceString;
        this.date = date;
        this.duration = duration;
        this.speedoMeterUnit = speedoMeterUnit;
    }

    /**
     * Reads in exactly the write order of writeToParcel: long, two doubles, string, two doubles,
     * string, three ints, double, then four strings.
     */
    public Trip(Parcel source) {
        this.id = source.readLong();
        this.startLatitude = source.readDouble();
        this.startLongitude = source.readDouble();
        this.startAddress = source.readString();
        this.myLatitude = source.readDouble();
        this.myLongitude = source.readDouble();
        this.myAddress = source.readString();
        this.myCurrentSpeed = source.readInt();
        this.myMaxSpeed = source.readInt();
        this.myAvgSpeed = source.readInt();
        this.myDistance = source.readDouble();
        this.myDistanceString = source.readString();
        this.date = source.readString();
        this.duration = source.readString();
        this.speedoMeterUnit = source.readString();
    }

    /**
     * The framework finds this by reflection, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            // Returns an array of null slots that the framework then fills with unparcelled trips.
            return new Trip[size];
        }
    };
}
