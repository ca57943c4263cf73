/*
 * Holds a parsed JSON object as plain Java values and turns it back into JSON. Parsing goes
 * through wrap, which turns nested objects into AttributeStore and arrays into AttributeValue,
 * recursively, and maps JSON null to Java null. toJson reverses this through unwrap. Lookups use
 * NOT_FOUND to tell a missing key from a key that holds null.
 */
package util.process.api;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A template structure: named values (a JSON object) whose values are strings, numbers,
 * booleans, nested {@link AttributeStore}s and lists ({@link AttributeValue}).
 */
public class AttributeStore {

    /** Returned by {@link #get(String)} for a key the store does not hold. */
    public static final Object NOT_FOUND = new Object() {
        @Override
        public String toString() {
            // Prints like a JSON null, so a missing value shows as null in text.
            return "null";
        }
    };

    /**
     * Insertion-ordered, so keys and toJson keep the order in which values were read and put.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** An empty store. */
    public AttributeStore() {
    }

    /** Parses a store from its JSON text. */
    public AttributeStore(String text) throws TemplateParseException {
        this(parseObject(text));
    }

    AttributeStore(JSONObject object) throws TemplateParseException {
        java.util.Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // wrap converts each raw value as it is read, so nested objects and arrays are already
            // stores and lists when construction ends.
            values.put(key, wrap(object.opt(key)));
        }
    }

    private static JSONObject parseObject(String text) throws TemplateParseException {
        // A null text fails with the message "null" instead of reaching the tokenizer.
        if (text == null) {
            throw new TemplateParseException("null");
        }
        try {
            // Only the first value of the text is read, and it must be an object. A top-level
            // array, string or number fails with the text as the message.
            Object value = new JSONTokener(text).nextValue();
            if (!(value instanceof JSONObject)) {
                throw new TemplateParseException(text);
            }
            return (JSONObject) value;
        } catch (JSONException e) {
            throw new TemplateParseException(e.getMessage());
        }
    }

    static Object wrap(Object value) throws TemplateParseException {
        if (value instanceof JSONObject) {
            return new AttributeStore((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new AttributeValue((JSONArray) value);
        }
        // JSON null is stored as Java null, which get tells apart from a missing key.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof AttributeStore) {
            return ((AttributeStore) value).toJson();
        }
        if (value instanceof AttributeValue) {
            return ((AttributeValue) value).toJson();
        }
        // Java null goes back as JSONObject.NULL, since org.json's put with a null value removes
        // the key instead of storing it.
        return value == null ? JSONObject.NULL : value;
    }

    /** The keys, in the order they were read or put. */
    public Enumeration keys() {
        return Collections.enumeration(values.keySet());
    }

    /** Whether the store holds the key. */
    public boolean hasAttribute(String key) {
        return values.containsKey(key);
    }

    /** The value of the key, or {@link #NOT_FOUND}. */
    public Object get(String key) {
        // Checked with containsKey first, so a key stored with null returns null while a missing
        // key returns NOT_FOUND.
        return values.containsKey(key) ? values.get(key) : NOT_FOUND;
    }

    /** The value of the key as text. */
    public String getString(String key) throws TemplateParseException {
        Object value = values.get(key);
        // A missing key and a key holding null both fail, with the key as the message. Numbers and
        // booleans come back through toString, and a nested store as its JSON text.
        if (value == null) {
            throw new TemplateParseException(key);
        }
        return value.toString();
    }

    /** The value of the key as text. */
    public String getAttribute(String key) throws TemplateParseException {
        return getString(key);
    }

    /** The value of the key when it is a string, number or boolean; else null. */
    public Object getPrimitive(String key) {
        Object value = values.get(key);
        // Also null for a missing key or a null value, so null alone does not say which case
        // applies.
        return value instanceof AttributeStore || value instanceof AttributeValue ? null : value;
    }

    /** Puts a value (string, number, boolean, store or list) under the key. */
    public AttributeStore put(String key, Object value) throws TemplateParseException {
        if (key == null) {
            throw new TemplateParseException("null");
        }
        // Stored as given, not wrapped. An existing key keeps its position and takes the new
        // value.
        values.put(key, value);
        return this;
    }

    JSONObject toJson() {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                object.put(entry.getKey(), unwrap(entry.getValue()));
            } catch (JSONException e) {
                // put fails for a number JSON cannot hold, such as NaN or an infinite double; that
                // failure is turned into an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    /** The JSON text of the store. */
    @Override
    public String toString() {
        return toJson().toString();
    }
}
