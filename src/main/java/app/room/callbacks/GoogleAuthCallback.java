/*
 * Success receives a GoogleAuthResponse, the type signInUserWithGoogleEmail returns, and failure
 * receives a message.
 */
package app.room.callbacks;

import app.model.google.GoogleAuthResponse;

public interface GoogleAuthCallback {
      void onSignInSuccess(GoogleAuthResponse model);
      void onSignInFailed(String message);
}
