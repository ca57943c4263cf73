/*
 * Gson data holder for a received push message; each public field is bound to the JSON key of the
 * same name, and a missing key leaves that field at its default value (null, 0 or false).
 */
package util.push.core.response;

import com.google.gson.annotations.SerializedName;

public class PushMessage {
    @SerializedName(value = "providerId")
    public String providerId;

    @SerializedName(value = "messageId")
    public String messageId;

    @SerializedName(value = "content")
    public String content;

    @SerializedName(value = "contentType")
    public String contentType;

    @SerializedName(value = "utcMessageExpireDate")
    public long utcMessageExpireDate;

    @SerializedName(value = "readNotificationRequested")
    public boolean readNotificationRequested;
}
