/*
 * Holds the values and callback that the native library reads, together with the native entry
 * points the library implements. The setters write volatile fields, so a write on one thread is
 * visible to a later read on another. Java code in this class never reads these fields back; no
 * getter exists. The native methods keep no Java-side state beyond these fields.
 */
package util.idp.core;

import java.util.List;

/**
 * Java side of the SDK's native library, which ApplicationContextHolder loads with
 * System.loadLibrary. The paths and the callback set here are kept for the library; the native
 * methods are answered by the library (it is not part of this tree, so without it they throw
 * UnsatisfiedLinkError). The singleton is reachable as {@link #instance}, {@link #INSTANCE} and
 * {@link #codec}.
 */
public final class ByteCodec {

    /**
     * INSTANCE and codec point at this same object, so comparing any two of the three names with
     * == gives true.
     */
    public static final ByteCodec instance = new ByteCodec();
    public static final ByteCodec INSTANCE = instance;
    public static final ByteCodec codec = instance;

    /** The native session store the library releases. */
    public static final SecretStore secretStore = new SecretStore();

    /**
     * Written only by setFirst; each setter call replaces the earlier value, and null is accepted.
     */
    private volatile String first;
    private volatile String pairFirst;
    private volatile String pairSecond;
    private volatile PointerCallback callback;

    private ByteCodec() {
    }

    public void setFirst(String value) {
        this.first = value;
    }

    /**
     * Replaces both values of any earlier pair in one call.
     */
    public void setPair(String firstValue, String secondValue) {
        this.pairFirst = firstValue;
        this.pairSecond = secondValue;
    }

    public void setCallback(PointerCallback callback) {
        this.callback = callback;
    }

    public native void process();

    public native byte[] process(byte[] buffer, String name, boolean flag);

    /**
     * Overloaded with the decode below; (byte[], String, boolean) and (boolean, byte[], List) are
     * separate native methods, so argument order selects which one runs.
     */
    public native byte[] decode(byte[] buffer, String name, boolean flag);

    public native byte[] probeEnvironment(boolean flag, byte[] buffer, List<Class<?>> classes);

    public native byte[] decode(boolean flag, byte[] buffer, List<Class<?>> classes);

    public native byte[] encode(String first, String second);

    public native void reset();

    public native void flush();

    public native void registerCallback(Object callback);

    public native void report(Object report);
}
