/*
 * Parameterless callback that carries no data, only the onUserExited signal.
 */
package app.callback;

public interface UserExitListener {
    void onUserExited();
}
