/*
 * Gson target for a JSON object with the capitalised keys "Success" and "Type", both kept as
 * strings.
 */
package app.model.result;

import com.google.gson.annotations.SerializedName;

public class ResultResponse {

    /**
     * Keys are matched case-sensitively, so lowercase "success" or "type" in a response would
     * leave these fields null.
     */
    @SerializedName("Success")
    private String success;
    @SerializedName("Type")
    private String type;

    public String getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setType(String type) {
        this.type = type;
    }
}
