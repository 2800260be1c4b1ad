/*
 * Success receives a UserListResponse, the type returned by the email sign-up and sign-in calls,
 * and failure receives a message.
 */
package app.room.callbacks;

import app.model.userlist.UserListResponse;

public interface AuthCallback {
      void onSignedSuccess(UserListResponse model);
      void onSignedFailed(String message);
}
