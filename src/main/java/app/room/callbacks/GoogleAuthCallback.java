package app.room.callbacks;

import app.model.google.GoogleAuthResponse;

/**
 * Success receives the parsed GoogleAuthResponse. Failure receives only a String.
 */
public interface GoogleAuthCallback {
      void onSignInSuccess(GoogleAuthResponse params);
      void onSignInFailed(String params);
}
