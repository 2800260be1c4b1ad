package app.model.userinroom;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of check_existance without a room id: whether the caller is in a room now.
 */
public class UserInRoomResponse {

    @SerializedName("Room")
    private boolean room;
    @SerializedName("User")
    private boolean user;

    public boolean isRoom() {
        return room;
    }

    public boolean isUser() {
        return user;
    }
}
