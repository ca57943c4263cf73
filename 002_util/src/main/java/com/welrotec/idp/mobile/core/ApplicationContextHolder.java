/*
 * Stores an object obtained from the Context given to setContext and hands it back, cast to
 * Context, through getContext. setContext loads a class by a name built at runtime, invokes a
 * no-argument method on the given context, rejects a null argument or a null result, stores the
 * result and then runs initNativeLibrary. That step reads path strings through more reflected
 * calls on objects reached from the stored context. It passes them to ByteCodec.instance together
 * with one shared PointerCallback, then calls System.loadLibrary, and any failure in it is
 * swallowed. Every class name, method name and message comes from decodeString or decodeText over
 * static tables that the static initializer fills first.
 */
package com.welrotec.idp.mobile.core;

import android.content.Context;

import util.idp.core.ByteCodec;
import util.idp.core.PointerCallback;

/**
 * <p>Holder of the application context.</p>
 */
public class ApplicationContextHolder {

    /**
     * Held as Object and cast only in getContext; null until setContext completes.
     */
    private static Object context;
    /**
     * Created on the first pass that reaches the ByteCodec setup and kept for the life of the
     * class, so ByteCodec is given a callback only once.
     */
    private static PointerCallback libraryHandle;
    /**
     * stringOffset, stringKey and stringSalt are fixed by initSecondaryTables and read by every
     * decodeString call.
     */
    private static int stringOffset;
    private static int stringKey;
    private static int stringSalt;
    /**
     * decodeString reads primaryBytes when it is non-null and falls back to primaryShorts
     * otherwise; primaryShorts is never assigned here.
     */
    private static byte[] primaryBytes;
    private static short[] primaryShorts;
    private static int flowCounter;
    private static int flowIndex;
    /**
     * Read by decodeText and also indexed directly to form the arguments of each decodeText call.
     */
    private static byte[] secondaryBytes;
    private static int secondarySeed;

    static {
        // initPrimaryTables fills secondaryBytes and secondarySeed, and initSecondaryTables fills
        // primaryBytes and the decodeString parameters; both must run before any string is built.
        initPrimaryTables();
        flowCounter = 0;
        flowIndex = 1;
        initSecondaryTables();
        libraryHandle = null;
        int next = flowCounter + 33;
        flowIndex = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Sets the application context and loads the native library.
     * @param applicationContext the context whose application context is stored.
     * @throws IllegalArgumentException if the context or its application context is null.
     */
    public static void setContext(Context applicationContext) {
        try {
            int next = flowCounter + 1;
            flowIndex = next % 128;
            // A null argument is rejected before any reflective call, with a message built by
            // decodeString.
            if (applicationContext == null) {
                throw new IllegalArgumentException(decodeString((byte) 0, -48, (short) 100, -1063250012, 1767193036).intern());
            }
            Object applicationContextObject;
            try {
                byte b = secondaryBytes[18];
                byte b2 = secondaryBytes[23];
                // Loads a class by a runtime-built name, looks up a no-argument method on it and
                // invokes it on applicationContext; the result is kept as a plain Object.
                applicationContextObject = Class.forName(decodeText(b, b2, (byte) (b2 | 13)))
                        .getMethod(decodeText((byte) -secondaryBytes[14], secondaryBytes[10], (byte) -secondaryBytes[60]), null)
                        .invoke(applicationContext, null);
            } catch (Throwable throwable1) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so rethrowing getCause surfaces the original one;
                // lookup failures without a cause are rethrown unchanged.
                Throwable cause = throwable1.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable1;
            }
            // The same decodeString arguments are used as for a null argument, so both cases
            // produce the same message.
            if (applicationContextObject == null) {
                throw new IllegalArgumentException(decodeString((byte) 0, -48, (short) 100, -1063250012, 1767193036).intern());
            }
            // Must be stored before initNativeLibrary runs, because that method reads it back
            // through getContext; otherwise getContext would throw there and the load would be
            // skipped.
            context = applicationContextObject;
            initNativeLibrary();
            next = flowIndex + 79;
            flowCounter = next % 128;
        } catch (Throwable throwable) {
            // Rethrows whatever was caught, checked exceptions included, without wrapping, so
            // callers see the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Get the stored application context.
     * @return the application context.
     * @throws IllegalStateException if no context has been set.
     */
    public static Context getContext() {
        // Before setContext has succeeded this throws IllegalStateException instead of returning
        // null.
        if (context != null) {
            flowCounter = (flowIndex + 23) % 128;
            // Throws ClassCastException if the object stored by setContext is not a Context.
            Context applicationContext = (Context) context;
            flowCounter = (flowIndex + 107) % 128;
            return applicationContext;
        }
        throw new IllegalStateException(decodeString((byte) 0, -48, (short) -52, -1063249988, 1767193036).intern());
    }

    /**
     * Gathers path strings through reflected calls, makes sure an object built from one path
     * reports true, then feeds ByteCodec and loads the native library; the labelled block lets any
     * failure jump straight past the setup to the last line.
     */
    private static void initNativeLibrary() {
        // Any failure while preparing the paths or loading the library is ignored.
        attempt: {
            Object baseObject;
            String path;
            Object pathEntry;
            boolean present;
            try {
                Context appCtx = getContext();
                // Constant passed as the only String argument of the reflected one-argument method
                // invoked on the context below.
                String pathName = decodeString((byte) 0, -48, (short) 32, -1063249969, 1767193066).intern();
                Object pathObject;
                try {
                    byte b = secondaryBytes[18];
                    byte b2 = secondaryBytes[23];
                    pathObject = Class.forName(decodeText(b, b2, (byte) (b2 | 13)))
                            .getMethod(decodeText(secondaryBytes[114], secondaryBytes[10], secondaryBytes[22]), String.class)
                            .invoke(appCtx, new Object[]{pathName});
                } catch (Throwable throwable1) {
                    Throwable cause = throwable1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable1;
                }
                Context appContextA = getContext();
                try {
                    byte b = secondaryBytes[18];
                    byte b2 = secondaryBytes[23];
                    Class<?> cls = Class.forName(decodeText(b, b2, (byte) (b2 | 13)));
                    byte b3 = secondaryBytes[10];
                    // baseObject comes from a second no-argument method on the context; its
                    // strings are read later for ByteCodec.
                    baseObject = cls.getMethod(decodeText(b3, b3, (byte) 97), null).invoke(appContextA, null);
                } catch (Throwable throwable2) {
                    Throwable cause = throwable2.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable2;
                }
                Object parentObject;
                try {
                    // A no-argument method on pathObject yields parentObject, and the
                    // String-returning method at the next step turns it into path.
                    parentObject = Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]))
                            .getMethod(decodeText(secondaryBytes[63], secondaryBytes[10], (byte) 80), null)
                            .invoke(pathObject, null);
                } catch (Throwable throwable3) {
                    Throwable cause = throwable3.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable3;
                }
                try {
                    path = (String) Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]))
                            .getMethod(decodeText(secondaryBytes[114], secondaryBytes[10], (byte) (secondarySeed & 107)), null)
                            .invoke(parentObject, null);
                } catch (Throwable throwable4) {
                    Throwable cause = throwable4.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable4;
                }
                try {
                    // A new instance of the same class is built from path, so later calls act on
                    // that path.
                    pathEntry = Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]))
                            .getDeclaredConstructor(String.class)
                            .newInstance(new Object[]{path});
                } catch (Throwable throwable5) {
                    Throwable cause = throwable5.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable5;
                }
                try {
                    Class<?> cls = Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]));
                    byte b = secondaryBytes[39];
                    byte b2 = secondaryBytes[11];
                    // The boolean read here decides whether the extra call below is made.
                    present = ((Boolean) cls.getMethod(decodeText(b, b2, (byte) (b2 | 88)), null).invoke(pathEntry, null)).booleanValue();
                } catch (Throwable throwable6) {
                    Throwable cause = throwable6.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable6;
                }
            } catch (Throwable throwable) {
                // A failure anywhere in the gathering stage skips both the ByteCodec setup and the
                // library load.
                break attempt;
            }
            if (!present) {
                int next = flowCounter + 115;
                flowIndex = next % 128;
                try {
                    try {
                        // The boolean result is discarded; only an exception here matters, and it
                        // skips the rest of the setup.
                        Class<?> cls = Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]));
                        byte b = secondaryBytes[23];
                        ((Boolean) cls.getMethod(decodeText(b, (byte) (b | 12), (byte) 107), null).invoke(pathEntry, null)).booleanValue();
                    } catch (Throwable throwable7) {
                        Throwable cause = throwable7.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable7;
                    }
                    if (next % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                } catch (Throwable throwable) {
                    break attempt;
                }
            }

            try {
                String line;
                try {
                    // Reads a String from baseObject through the same method used to obtain path.
                    line = (String) Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]))
                            .getMethod(decodeText(secondaryBytes[114], secondaryBytes[10], (byte) (secondarySeed & 107)), null)
                            .invoke(baseObject, null);
                } catch (Throwable throwable8) {
                    Throwable cause = throwable8.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable8;
                }
                // The first string reaches ByteCodec before the pair call below.
                ByteCodec.instance.setFirst(line);

                try {
                    // The same method is invoked on baseObject again, so line is read afresh for
                    // the pair.
                    line = (String) Class.forName(decodeText((byte) -secondaryBytes[17], (byte) -secondaryBytes[13], secondaryBytes[34]))
                            .getMethod(decodeText(secondaryBytes[114], secondaryBytes[10], (byte) (secondarySeed & 107)), null)
                            .invoke(baseObject, null);
                } catch (Throwable throwable9) {
                    Throwable cause = throwable9.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable9;
                }
                // Pairs path with the second string read from baseObject.
                ByteCodec.instance.setPair(path, line);
                // Because libraryHandle is static, later setContext calls reuse the first callback
                // and do not register it again.
                if (libraryHandle == null) {
                    libraryHandle = new PointerCallback();
                    ByteCodec.instance.setCallback(libraryHandle);
                }
                // Loaded only after ByteCodec has its strings and callback; an
                // UnsatisfiedLinkError is a Throwable and is swallowed by the catch below.
                System.loadLibrary(decodeString((byte) 0, -48, (short) 64, -1063249966, 1767193074).intern());
            } catch (Throwable throwable10) {
                // ignored
            }
        }
        flowCounter = (flowIndex + 107) % 128;
    }

    /**
     * Builds a string from primaryBytes or primaryShorts. The length is lengthBase + stringKey,
     * or, when that sum is -1, the table entry at offset + stringOffset plus stringKey. The first
     * char is firstChar + stringSalt, and each further char adds (entry + addend) ^ mask to the
     * previous one while walking the table downward. Every call site passes lengthBase -48, and
     * -48 + 47 = -1, so the length always comes from the table.
     */
    private static String decodeString(byte mask, int lengthBase, short addend, int offset, int firstChar) {
        StringBuilder sb = new StringBuilder();
        int length;
        boolean fromTable;
        if ((length = lengthBase + stringKey) == -1) {
            flowIndex = (flowCounter + 69) % 128;
            fromTable = true;
        } else {
            fromTable = false;
        }

        if (fromTable) {
            flowCounter = (flowIndex + 121) % 128;
            if (primaryBytes != null) {
                // The byte cast wraps the sum into -128..127, and any length of zero or less
                // returns an empty string.
                length = (byte) (primaryBytes[offset + stringOffset] + stringKey);
            } else {
                length = (short) (primaryShorts[offset + stringOffset] + stringKey);
            }
        }

        if (length > 0) {
            // Reading starts near the end of the run and moves down; with offset -1063250012 and
            // stringOffset 1063250012 the base index is 0.
            int position = offset + length - 2 + stringOffset;
            if (fromTable) {
                flowCounter = (flowIndex + 13) % 128;
                position += 1;
            }
            char current = (char) (firstChar + stringSalt);
            sb.append(current);
            int iter = 1;
            while (iter < length) {
                if (primaryBytes != null) {
                    // The cast is applied before the XOR, and current is a char, so the running
                    // sum wraps modulo 65536.
                    current += (byte) (primaryBytes[position--] + addend) ^ mask;
                } else {
                    current += (short) (primaryShorts[position--] + addend) ^ mask;
                }
                sb.append(current);
                iter++;
                flowCounter = (flowIndex + 103) % 128;
            }
        }
        return sb.toString();
    }

    /**
     * Sets the table and parameters that decodeString reads; calling it again restores the same
     * values.
     */
    static void initSecondaryTables() {
        primaryBytes = new byte[]{};
        stringSalt = -1767192969;
        stringKey = 47;
        stringOffset = 1063250012;
    }

    /**
     * Returns length + 5 chars. The first is position + 97, and each later one adds
     * secondaryBytes[index] - 5, with index starting at salt + 5 and rising by one per char. A
     * negative length below -5 makes the array allocation throw NegativeArraySizeException.
     */
    private static String decodeText(short length, byte position, byte salt) {
        int index = salt + 4;
        int current = position + 97;
        int last = length + 4;
        byte[] resBytes = secondaryBytes;
        byte[] out = new byte[length + 5];
        int offset = -1;
        if (resBytes == null) {
            current = current + last - 5;
        }
        while (true) {
            offset++;
            out[offset] = (byte) current;
            if (offset == last) {
                // The String(byte[], int) constructor with high byte 0 turns each byte into the
                // char with the same unsigned value, without using a charset.
                return new String(out, 0);
            }
            index++;
            current = current + resBytes[index] - 5;
        }
    }

    /**
     * Sets secondaryBytes and secondarySeed, which decodeText and the reflective lookups read.
     */
    private static void initPrimaryTables() {
        secondaryBytes = new byte[]{};
        secondarySeed = 183;
    }

    /**
     * The unchecked cast lets the compiler treat T as unchecked at the call site, so any Throwable
     * is thrown unchanged; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
