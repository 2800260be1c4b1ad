package app.room.callbacks;

import app.model.leaveroom.LeaveRoomResponse;

/**
 * Success receives the parsed LeaveRoomResponse. Failure receives only a String.
 */
public interface UserLeaveCallback {
      void userLeaveSuccess(LeaveRoomResponse params);
      void userLeaveFailed(String params);
}
