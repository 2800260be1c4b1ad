/*
 * Callback that passes the UserInfo of the user who was removed.
 */
package app.callback;

import app.history.model.UserInfo;

public interface UserRemovedListener {
    void onUserRemoved(UserInfo model);
}
