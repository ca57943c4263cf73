/*
 * Builds one JSON object for each request. The constructor sets the common fields, and the setters
 * add what each request kind needs, with byte values Base64-encoded without line breaks. toBytes
 * serializes the object as it stands, so all setters must run before it. setBlob and setLabel both
 * write label, and setBlob and setField both write type; addProperty overwrites a name that
 * already exists, so the later call wins.
 */
package util.push.core.response;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A request to the OOB server, written as JSON: the request ID and name, the client's endpoint
 * and the time, then what the request kind adds (signature, message content, label, fetch
 * filter, notification profiles).
 */
public class Message {

    private final JsonObject json = new JsonObject();

    public Message(String requestId, String requestName, String version, String endpoint, long timestamp) {
        json.addProperty("id", requestId);
        json.addProperty("request", requestName);
        json.addProperty("version", version);
        json.addProperty("endpoint", endpoint);
        // The timestamp is added as a JSON number, not a string.
        json.addProperty("timestamp", timestamp);
    }

    /**
     * Adds the client ID and its signature.
     */
    public void sign(byte[] clientId, byte[] signature) {
        // Both byte arrays become Base64 strings through encode.
        json.addProperty("clientId", encode(clientId));
        json.addProperty("signature", encode(signature));
    }

    /**
     * Adds a message content.
     */
    public void setBlob(String label, String type, byte[] data, String dataType) {
        json.addProperty("label", label);
        json.addProperty("type", type);
        // The content travels as Base64 text inside the JSON string.
        json.addProperty("data", encode(data));
        json.addProperty("dataType", dataType);
    }

    public void setLabel(String label) {
        json.addProperty("label", label);
    }

    /**
     * Adds the type and count of the messages asked for.
     */
    public void setField(String type, int limit) {
        json.addProperty("type", type);
        // limit is written as a JSON number.
        json.addProperty("limit", limit);
    }

    public void setHeaders(List<String> headers) {
        // Each header becomes one string element of a JSON array; an empty list gives an empty
        // array, and a null list throws.
        JsonArray array = new JsonArray();
        for (String header : headers) {
            array.add(header);
        }
        json.add("headers", array);
    }

    public byte[] toBytes() {
        // The bytes are the UTF-8 encoding of the compact JSON text.
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    private static String encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the Base64 text fits inside one JSON string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
