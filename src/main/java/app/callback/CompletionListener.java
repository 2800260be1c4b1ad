/*
 * Callback reporting an outcome, either a success flag with a message or a failure marked as
 * connection-related or not.
 */
package app.callback;

public interface CompletionListener {
    void onComplete(boolean isSuccess, String message);
    void onFailed(boolean isConnectionIssue);
}
