/*
 * Parameterless callback that carries no data, only the onUserRemoved signal.
 */
package app.callback;

public interface UserRemovalListener {
    void onUserRemoved();
}
