/*
 * Gson target for a JSON object with a "total" count and two boolean flags under the capitalised
 * keys "Room" and "User".
 */
package app.model.roomstatus;

import com.google.gson.annotations.SerializedName;

public class RoomStatusResponse {

    @SerializedName("total")
    private int total;
    /**
     * An absent key leaves false, exactly like an explicit false, so callers cannot tell "missing"
     * from "no".
     */
    @SerializedName("Room")
    private boolean room;
    @SerializedName("User")
    private boolean user;

    public int getTotal() {
        return total;
    }

    public boolean isRoom() {
        return room;
    }

    public boolean isUser() {
        return user;
    }

    public void setRoom(boolean room) {
        this.room = room;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUser(boolean user) {
        this.user = user;
    }
}
