/*
 * Gson target for a JSON object with the keys "Success", "channelName" and "total", exposed
 * through plain accessors.
 */
package app.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelInfoResponse {

    /**
     * The capitalised key is matched case-sensitively. The status is kept as text, so checking it
     * means comparing strings rather than reading a boolean.
     */
    @SerializedName("Success")
    private String success;
    @SerializedName("channelName")
    private String channelName;
    /**
     * An absent key leaves 0, the same as an explicit zero.
     */
    @SerializedName("total")
    private int total;

    public String getChannelName() {
        return channelName;
    }

    public String getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
