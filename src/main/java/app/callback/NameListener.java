/*
 * Parameterless callback that carries no data, only the onNameGiven signal.
 */
package app.callback;

public interface NameListener {
    void onNameGiven();
}
