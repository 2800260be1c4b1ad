package app.model.leaveroom;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of leave_room for a member. Success is text, as in ResultResponse.
 */
public class LeaveRoomResponse {

    @SerializedName("Success")
    private String success;
    @SerializedName("Type")
    private String type;

    public String getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }
}
