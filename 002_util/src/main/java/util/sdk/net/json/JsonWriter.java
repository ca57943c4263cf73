/*
 * Turns the built object into compact JSON text.
 */
package util.sdk.net.json;

/**
 * Writes a {@link JsonObject} as JSON text.
 */
public class JsonWriter {

    public String write(JsonObject object) {
        return object.json.toString();
    }
}
