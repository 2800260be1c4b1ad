/*
 * Success receives an AuthHostModel, the type getServerHostDetails returns, and failure receives a
 * message.
 */
package app.room.callbacks;

import app.history.model.AuthHostModel;

public interface RoomDetailsCallback {
      void onDetailsFetched(AuthHostModel model);
      void onDetailsFailed(String message);
}
