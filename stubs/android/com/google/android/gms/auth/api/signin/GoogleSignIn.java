// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service): reads the signed-in account
// from the result intent of the sign-in intent. The account is whatever the answerer of that
// intent put in the extras EXTRA_ACCOUNT_EMAIL and EXTRA_ACCOUNT_DISPLAY_NAME; a result without
// them is a cancelled sign-in and fails with the real ApiException.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The action of the intent that GoogleSignInClient.getSignInIntent makes. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the sign-in intent: what the sign-in asks for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "googleSignIn.serverClientId";
    public static final String EXTRA_EMAIL_REQUESTED = "googleSignIn.emailRequested";
    /** Extras of the result intent: the account picked. */
    public static final String EXTRA_ACCOUNT_EMAIL = "googleSignIn.account.email";
    public static final String EXTRA_ACCOUNT_DISPLAY_NAME = "googleSignIn.account.displayName";

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_ACCOUNT_EMAIL) || data.hasExtra(EXTRA_ACCOUNT_DISPLAY_NAME))) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No account in the sign-in result.")));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ACCOUNT_EMAIL), data.getStringExtra(EXTRA_ACCOUNT_DISPLAY_NAME)));
    }
}
