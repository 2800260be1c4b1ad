/*
 * Gson-mapped holder for two strings read from the JSON keys "auth" and "host". Either field stays
 * null when its key is absent, so callers should check for null before using it.
 */
package app.history.model;

import com.google.gson.annotations.SerializedName;

public class AuthHostModel {
    @SerializedName("auth")
    private String auth;
    @SerializedName("host")
    private String host;

    public String getAuth() {
        return auth;
    }

    public String getHost() {
        return host;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
