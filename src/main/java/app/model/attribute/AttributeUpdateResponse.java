/*
 * Gson fills message from the JSON key of the same name, or leaves it null.
 */
package app.model.attribute;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of update_attrs.
 */
public class AttributeUpdateResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
