/*
 * Holds a parsed JSON array as a list of wrapped values. Elements are converted one by one through
 * AttributeStore.wrap and back through AttributeStore.unwrap, with index-checked typed access.
 */
package util.process.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * An ordered list of template values (a JSON array): strings, numbers, booleans,
 * {@link AttributeStore}s and nested {@link AttributeValue}s.
 */
public class AttributeValue {

    private final List<Object> values = new ArrayList<Object>();

    AttributeValue(JSONArray array) throws TemplateParseException {
        for (int i = 0; i < array.length(); i++) {
            // Each element is wrapped like an object value: objects become stores, arrays become
            // nested lists, and JSON null becomes Java null.
            values.add(AttributeStore.wrap(array.opt(i)));
        }
    }

    /** The number of values. */
    public int size() {
        return values.size();
    }

    /** The number of values held; 0 for an empty list. */
    public int getTag() {
        return values.size();
    }

    /** The value at the index. */
    public Object get(int index) throws TemplateParseException {
        // An index outside 0 to size-1 fails with the index as the message rather than an
        // IndexOutOfBoundsException; for example, index 3 on a list of 3.
        if (index < 0 || index >= values.size()) {
            throw new TemplateParseException(Integer.toString(index));
        }
        return values.get(index);
    }

    /** The list at the index. */
    public AttributeValue getChild(int index) throws TemplateParseException {
        Object value = get(index);
        // A value that is not a list, null included, fails with the index as the message.
        if (!(value instanceof AttributeValue)) {
            throw new TemplateParseException(Integer.toString(index));
        }
        return (AttributeValue) value;
    }

    /** The string at the index. */
    public String getString(int index) throws TemplateParseException {
        Object value = get(index);
        // Only null fails; any other value, a number or a nested list too, is returned as its
        // text.
        if (value == null) {
            throw new TemplateParseException(Integer.toString(index));
        }
        return value.toString();
    }

    JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            // Null elements go back as JSON null, so the array keeps its length.
            array.put(AttributeStore.unwrap(value));
        }
        return array;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
