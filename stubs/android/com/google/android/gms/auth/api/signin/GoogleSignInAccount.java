// Stand-in for Google Sign-In's GoogleSignInAccount: the account a sign-in returned.
package com.google.android.gms.auth.api.signin;

/**
 * Carries email and name only; getEmail ignores whether email was requested.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{email=" + email + ", displayName=" + displayName + "}";
    }
}
