/*
 * Success receives a RoomStatusResponse, the type checkIfUserIsPresentAndInRoom returns, and
 * failure receives a message.
 */
package app.room.callbacks;

import app.model.roomstatus.RoomStatusResponse;

public interface UserInRoomBothCallback {
      void userInBothSuccess(RoomStatusResponse model);
      void userInBothFailed(String message);
}
