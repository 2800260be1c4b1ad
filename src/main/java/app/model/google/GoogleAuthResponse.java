/*
 * Gson fills both fields from the JSON reply; a missing key leaves its getter returning null.
 */
package app.model.google;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login_user_with_google_email.
 */
public class GoogleAuthResponse {

    /**
     * Capitalised key, unlike token below.
     */
    @SerializedName("Message")
    private String message;
    @SerializedName("token")
    private String token;

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
