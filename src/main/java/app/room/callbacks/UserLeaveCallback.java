/*
 * Success receives a LeaveRoomResponse, the type userLeaveCurrentRoom returns, and failure
 * receives a message.
 */
package app.room.callbacks;

import app.model.leaveroom.LeaveRoomResponse;

public interface UserLeaveCallback {
      void userLeaveSuccess(LeaveRoomResponse model);
      void userLeaveFailed(String message);
}
