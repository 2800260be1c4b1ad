/*
 * Success receives a RoomInfoResponse, the type createRoomForUser returns, and failure receives a
 * message.
 */
package app.room.callbacks;

import app.model.roominfo.RoomInfoResponse;

public interface RoomCreateCallback {
      void onRoomCreateSuccess(RoomInfoResponse model);
      void onRoomCreateFailed(String message);
}
