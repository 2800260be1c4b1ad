/*
 * Gson target for a JSON object with the keys "Success", "room_id", "channelName" and "total". The
 * snake_case key room_id maps to the camelCase roomId field.
 */
package app.model.roominfo;

import com.google.gson.annotations.SerializedName;

public class RoomInfoResponse {

    @SerializedName("Success")
    private String success;
    /**
     * Mapped to an int, so an absent key leaves 0 and cannot be told apart from a room whose id is
     * zero.
     */
    @SerializedName("room_id")
    private int roomId;
    @SerializedName("channelName")
    private String channelName;
    @SerializedName("total")
    private int total;

    public String getChannelName() {
        return channelName;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
