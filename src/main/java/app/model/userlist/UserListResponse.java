/*
 * Top-level Gson target for a JSON object with the keys "Message", "token" and "User". The "User"
 * array is mapped to a list of UserListItem, one element per JSON array entry.
 */
package app.model.userlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {

    @SerializedName("Message")
    private String message;
    @SerializedName("token")
    private String token;
    /**
     * Starts as null. An absent "User" key or a JSON null leaves it null, while an empty array
     * gives an empty list, so callers must check for null before iterating.
     */
    @SerializedName("User")
    private List<UserListItem> user = null;

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public List<UserListItem> getUser() {
        return user;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(List<UserListItem> user) {
        this.user = user;
    }
}
