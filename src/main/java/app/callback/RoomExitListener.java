/*
 * Callback with two distinct exit outcomes, one keeping the room and one terminating it.
 */
package app.callback;

public interface RoomExitListener {
    void onExitedWithKeepRoom();
    void onExitedWithTerminateRoom();
}
