/*
 * Parcelable snapshot of one user: identity strings, an online flag, coordinates, speed figures
 * with their unit, and time and distance text. It holds the same twelve values as UserListItem, in
 * its own declaration order. writeToParcel and the Parcel constructor form a pair and must handle
 * the fields in the same order and types. CREATOR lets Android rebuild instances from a Parcel,
 * for example when one is passed in a Bundle.
 */
package app.history.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    private String userId;
    private String userName;
    private String userEmail;
    /**
     * Sent through a Parcel as one byte, 1 for true and 0 for false.
     */
    private boolean userOnline;
    /**
     * Coordinates default to 0.0 under the no-arg constructor, which is itself a valid position
     * and cannot be told apart from an unset one.
     */
    private double userLatitude;
    private double userLongitude;
    /**
     * Speed, maximum and average are whole ints; the unit they are measured in is kept separately
     * as text in speedUnit.
     */
    private int userSpeed;
    private String speedUnit;
    private int userMax;
    private int userAvg;
    /**
     * Time and distance are kept as ready-made strings, so no arithmetic can be done on them here.
     */
    private String userTime;
    private String userDistance;

    /**
     * Leaves Strings null, numbers zero and userOnline false until setters fill them.
     */
    public UserInfo() {
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public int getUserAvg() {
        return userAvg;
    }

    public String getUserDistance() {
        return userDistance;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public double getUserLatitude() {
        return userLatitude;
    }

    public double getUserLongitude() {
        return userLongitude;
    }

    public int getUserMax() {
        return userMax;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserSpeed() {
        return userSpeed;
    }

    public String getUserTime() {
        return userTime;
    }

    public boolean isUserOnline() {
        return userOnline;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public void setUserAvg(int userAvg) {
        this.userAvg = userAvg;
    }

    public void setUserDistance(String userDistance) {
        this.userDistance = userDistance;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLatitude(double userLatitude) {
        this.userLatitude = userLatitude;
    }

    public void setUserLongitude(double userLongitude) {
        this.userLongitude = userLongitude;
    }

    public void setUserMax(int userMax) {
        this.userMax = userMax;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserOnline(boolean userOnline) {
        this.userOnline = userOnline;
    }

    public void setUserSpeed(int userSpeed) {
        this.userSpeed = userSpeed;
    }

    public void setUserTime(String userTime) {
        this.userTime = userTime;
    }

    /**
     * Returns 0 because only strings and primitives are written and no file descriptors are
     * included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null, and readString returns it as null, so unset strings survive
        // the round trip.
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userEmail);
        parcel.writeByte((byte) (userOnline ? 1 : 0));
        parcel.writeDouble(userLatitude);
        parcel.writeDouble(userLongitude);
        parcel.writeInt(userSpeed);
        parcel.writeString(speedUnit);
        parcel.writeInt(userMax);
        parcel.writeInt(userAvg);
        parcel.writeString(userTime);
        parcel.writeString(userDistance);
    }

    /**
     * Arguments follow field order. Neighbouring parameters share types (latitude and longitude,
     * then speed, max and avg), so swapped arguments compile without error.
     */
    public UserInfo(String userId, String userName, String userEmail, boolean userOnline, double userLatitude, double userLongitude, int userSpeed, String speedUnit, int userMax, int userAvg, String userTime, String userDistance) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userOnline = userOnline;
        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;
        this.userSpeed = userSpeed;
        this.speedUnit = speedUnit;
        this.userMax = userMax;
        this.userAvg = userAvg;
        this.userTime = userTime;
        this.userDistance = userDistance;
    }

    /**
     * Reads in the exact write order: three strings, one byte, two doubles, an int, a string, two
     * ints and two strings.
     */
    public UserInfo(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userEmail = in.readString();
        // Any non-zero byte counts as true, matching the 1/0 encoding used when writing.
        this.userOnline = in.readByte() != 0;
        this.userLatitude = in.readDouble();
        this.userLongitude = in.readDouble();
        this.userSpeed = in.readInt();
        this.speedUnit = in.readString();
        this.userMax = in.readInt();
        this.userAvg = in.readInt();
        this.userTime = in.readString();
        this.userDistance = in.readString();
    }

    /**
     * Android finds the unparcelling factory through a public static final field named CREATOR, so
     * the name and modifiers must stay as they are.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new UserInfo[size];
        }
    };
}
