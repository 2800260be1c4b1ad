/*
 * Success receives a UserInRoomResponse, the type checkIfUserIsInRoom returns, and failure
 * receives a message.
 */
package app.room.callbacks;

import app.model.userinroom.UserInRoomResponse;

public interface UserStatusCallback {
      void userStatusInRoom(UserInRoomResponse model);
      void userStatusFailed(String message);
}
