/*
 * Callback that receives a room identifier as a String.
 */
package app.callback;

public interface RoomIdListener {
    void onRoomIdProcessed(String roomId);
}
