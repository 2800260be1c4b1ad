/*
 * Gson target for one element of the "User" array in UserListResponse. It holds the same twelve
 * values as UserInfo but declares them in a different order and is not Parcelable. No constructor
 * is declared, so Gson builds it through the implicit default constructor and then assigns the
 * fields.
 */
package app.model.userlist;

import com.google.gson.annotations.SerializedName;

public class UserListItem {

    /**
     * Each annotation repeats its field name, which keeps the JSON key fixed even if the Java
     * field is later renamed.
     */
    @SerializedName("userId")
    private String userId;
    /**
     * A missing key leaves the Java default: false, 0, 0.0 or null.
     */
    @SerializedName("userOnline")
    private boolean userOnline;
    @SerializedName("userName")
    private String userName;
    /**
     * Longitude is declared before latitude here, but UserInfo's constructor takes latitude first,
     * so values copied across must be passed in UserInfo's order.
     */
    @SerializedName("userLongitude")
    private double userLongitude;
    @SerializedName("userLatitude")
    private double userLatitude;
    /**
     * Gson rejects a fractional JSON number such as 42.5 for an int field instead of rounding it,
     * and the whole parse then fails.
     */
    @SerializedName("userSpeed")
    private int userSpeed;
    @SerializedName("userMax")
    private int userMax;
    @SerializedName("userAvg")
    private int userAvg;
    @SerializedName("userEmail")
    private String userEmail;
    @SerializedName("speedUnit")
    private String speedUnit;
    /**
     * Time and distance arrive and stay as text, exactly as the server formats them.
     */
    @SerializedName("userTime")
    private String userTime;
    @SerializedName("userDistance")
    private String userDistance;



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

    /**
     * Setters only assign values; nothing keeps this item in step with a UserInfo built from it.
     */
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
}
