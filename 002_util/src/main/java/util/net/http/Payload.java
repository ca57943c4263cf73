package util.net.http;

import java.util.HashMap;
import java.util.Map;

/*
 * Holds a map of string values, a byte payload, an integer code and a name.
 * The map and the payload are copied on the way in and on the way out.
 */
public final class Payload {
    private final Map<String, String> values;
    private byte[] data = null;
    private final int code;
    private final String name;

    public Payload (final Map<String, String> m, final byte[] d, final int c, final String n) {
        // Copying the map keeps later changes to the caller's map out of this object. A null map
        // throws NullPointerException here.
        values = new HashMap<String, String>(m);
        code = c;
        name = n;
        // A null payload stays null, and getData then returns null rather than an empty array.
        if (d != null) {
            data = new byte[d.length];
            System.arraycopy (d, 0, data, 0, d.length);
        }
    }

    public Map<String, String> getValues () {
        return new HashMap<String, String> (values);
    }

    public String getValue (final String k) {
        return values.get (k);
    }

    public byte[] getData () {
        // Each call returns a fresh copy, so callers cannot change the stored bytes.
        if (data != null) {
            byte[] d = new byte[data.length];
            System.arraycopy (data, 0, d, 0, data.length);
            return d;
        }
        return null;
    }

    public int getCode () {
        return code;
    }

    public String getName () {
        return name;
    }
}
