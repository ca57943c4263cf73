/*
 * Builds a JSON object one property at a time. A property name used again replaces its earlier
 * value.
 */
package util.sdk.net.json;

/**
 * A JSON object being written.
 */
public class JsonObject {

    /**
     * Package-private so that JsonWriter can serialize it.
     */
    final com.google.gson.JsonObject json = new com.google.gson.JsonObject();

    public void putNumber(String name, Integer value) {
        // A null value is written as JSON null.
        json.addProperty(name, value);
    }

    public void putString(String name, String value) {
        json.addProperty(name, value);
    }
}
