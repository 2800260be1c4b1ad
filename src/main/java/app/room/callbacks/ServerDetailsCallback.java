/*
 * Success receives a RoomExistResponse, the type checkIfRoomExist returns, and failure receives a
 * message.
 */
package app.room.callbacks;

import app.model.roomexist.RoomExistResponse;

public interface ServerDetailsCallback {
      void onDetailsFetched(RoomExistResponse model);
      void onFetchingFailed(String message);
}
