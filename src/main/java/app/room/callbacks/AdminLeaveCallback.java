/*
 * Success receives a ResultResponse, the type adminLeaveCurrentRoom returns, and failure receives
 * a message.
 */
package app.room.callbacks;

import app.model.result.ResultResponse;

public interface AdminLeaveCallback {
      void adminLeaveSuccess(ResultResponse model);
      void adminLeaveFailed(String message);
}
