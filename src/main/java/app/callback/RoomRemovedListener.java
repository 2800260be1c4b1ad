/*
 * Parameterless callback that carries no data, only the onRoomRemoved signal.
 */
package app.callback;

public interface RoomRemovedListener {
    void onRoomRemoved();
}
