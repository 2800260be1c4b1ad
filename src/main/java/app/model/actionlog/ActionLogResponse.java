/*
 * Gson target for a JSON object with the keys "Success", "Action Done by " and "total". Success
 * and the actor are kept as raw text; total is an int.
 */
package app.model.actionlog;

import com.google.gson.annotations.SerializedName;

public class ActionLogResponse {

    @SerializedName("Success")
    private String success;
    /**
     * The key includes a trailing space. JSON keys match exactly, so a response key without that
     * space leaves this field null.
     */
    @SerializedName("Action Done by ")
    private String actionDoneBy;
    /**
     * An absent key leaves 0, so a zero total cannot be told apart from a missing one.
     */
    @SerializedName("total")
    private int total;

    public String getActionDoneBy() {
        return actionDoneBy;
    }

    public String getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public void setActionDoneBy(String actionDoneBy) {
        this.actionDoneBy = actionDoneBy;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
