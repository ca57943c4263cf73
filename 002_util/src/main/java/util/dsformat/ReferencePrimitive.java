/*
 * Holds only the nested Properties type, a map from name to value; the private constructor keeps
 * the outer class from being instantiated.
 */
package util.dsformat;

import java.util.HashMap;

/**
 * A primitive of a template definition that refers to a built-in primitive, with the properties
 * the template sets on it.
 */
public final class ReferencePrimitive {

    /**
     * The properties of a referenced primitive, by name.
     */
    public static class Properties extends HashMap<String, Object> {
    }

    private ReferencePrimitive() {
    }
}
