/*
 * Callback interface through which a caller is handed the ItemModel that was clicked.
 */
package app.callback;

import app.history.model.ItemModel;

public interface ClickListener {
    void onClicked(ItemModel itemModel);
}
