/*
 * Callback that receives the selected item as a plain String.
 */
package app.callback;

public interface ItemSelectListener {
    void onItemSelected(String item);
}
