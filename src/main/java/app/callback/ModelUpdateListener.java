/*
 * Callback that hands over a Trip through its single update hook.
 */
package app.callback;

import app.history.model.Trip;

public interface ModelUpdateListener {
    void onUpdateModel(Trip model);
}
