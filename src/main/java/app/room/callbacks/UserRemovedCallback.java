/*
 * Success receives an ActionLogResponse, the type removeUserFromRoom returns, and failure receives
 * a message.
 */
package app.room.callbacks;

import app.model.actionlog.ActionLogResponse;

public interface UserRemovedCallback {
      void userRemovedSuccess(ActionLogResponse model);
      void userRemovedFailed(String message);
}
