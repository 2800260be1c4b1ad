/*
 * Callback with separate hooks for clicking and for deleting an AppLeaderboardModel item.
 */
package app.callback;

import app.history.model.AppLeaderboardModel;

public interface ItemActionListener {
    void onItemClicked(AppLeaderboardModel model);
    void onItemDeleted(AppLeaderboardModel model);
}
