/*
 * Callback that receives a sharing identifier as a String.
 */
package app.callback;

public interface SharingIdListener {
    void onSharingIdShared(String sharingId);
}
