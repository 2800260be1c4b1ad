/*
 * Callback with separate click and delete hooks, each passing the affected Trip.
 */
package app.callback;

import app.history.model.Trip;

public interface ModelItemListener {
    void onItemClicked(Trip model);
    void onItemDeleted(Trip model);
}
