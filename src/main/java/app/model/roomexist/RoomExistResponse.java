package app.model.roomexist;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of room_existance: whether the room exists and how many users are in it.
 */
public class RoomExistResponse {

    @SerializedName("result")
    private boolean result;
    @SerializedName("total")
    private int total;

    public boolean isResult() {
        return result;
    }

    public int getTotal() {
        return total;
    }
}
