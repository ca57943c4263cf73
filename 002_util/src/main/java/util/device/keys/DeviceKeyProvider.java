/*
 * Builds a per-device key for the ByteSupplier contract. getKey asks buildKey for a copy of the
 * bytes of a string from getDeviceId. getDeviceId takes a context from ConfigManager and, on API
 * 23 and above, runs a reflected check that must return 0 or a SecurityException is thrown. It
 * then joins a value from a reflected system service with a value from Settings.Secure. Reflected
 * class and method names come from the decodeString, decodeStringAlt and decodeChars helpers,
 * which read static tables set in the static initializer, while the shared counters stateA and
 * stateB are rewritten by most calls and their parity picks between branches.
 */
package util.device.keys;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import util.device.sdk.app.ConfigManager;
import util.app.core.supplier.ByteSupplier;

/**
 * Singleton with no instance fields, so each key is computed afresh from device data on every
 * getKey call rather than cached.
 */
public final class DeviceKeyProvider implements ByteSupplier {
    /**
     * Lazily created in getInstance; null until the first call.
     */
    private static DeviceKeyProvider instance;
    /**
     * Table walked by decodeString and also indexed directly to supply seed arguments for it;
     * final, so assigned exactly once in the static initializer.
     */
    private static final byte[] encodedBytes;
    /**
     * Set to 235 in the static initializer; getDeviceId masks it with 0x15c, and 235 & 348 gives
     * 72, used as a decode offset.
     */
    private static int counter;
    private static char[] charTable;
    /**
     * Used by decodeChars, where output char i is charTable[offset + i] XOR i * xorKey XOR the
     * caller's key char.
     */
    private static long xorKey;
    /**
     * Start at 0 and 1 and only ever have positive constants added before % 128, so both stay in
     * 0..127; these static fields are written without locking outside getInstance.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Walked by decodeStringAlt; byteTableKey (248) masked with 0xe in getDeviceId gives 8.
     */
    private static byte[] byteTable;
    private static int byteTableKey;

    private DeviceKeyProvider() {

    }

    /**
     * Synchronized on the class, so two threads cannot both see a null instance and each create
     * one.
     */
    public static synchronized DeviceKeyProvider getInstance() {
        int unused = 2 % 2;
        int next = stateA + 65;
        stateB = next % 128;
        done: {
            // The parity of stateA + 65 picks which of two copies of the null check runs.
            switch (next % 2 == 0 ? 1 : 0) {
                case 1:
                    {
                        DeviceKeyProvider current = instance;
                        try {
                            int length = ((Object[]) null).length;
                            if (current == null) {
                                break;
                            }
                            break done;
                        } catch (Throwable thrown) {
                            throw thrown;
                        }
                    }
                default:
                    if (instance == null) {
                        break;
                    }
                    break done;
            }
            instance = new DeviceKeyProvider();
            // Advances the counters after creation; both cases of the following switch only
            // compute a discarded value, so the returned instance is unaffected.
            int after = stateA + 47;
            stateB = after % 128;
            switch (after % 2 == 0 ? 47 : 65) {
                case 65:
                    {
                        int unused2 = 2 % 2;
                        break;
                    }
                default:
                    {
                        int unused2 = 2 % 5;
                        break;
                    }
            }
        }
        return instance;
    }

    // Copies the identifier bytes through a reflected array copy.
    private byte[] buildKey() {
        // Any throwable from reflection reaches the outer catch and leaves through sneakyThrow, so
        // the method needs no throws clause.
        try {
            int unused = 2 % 2;
            // ~-(-71) is ~71, which is -72, so next is stateB + 71; its parity picks one of two
            // setups for the copy arguments.
            int next = stateB - ~-(-71) - 1;
            stateA = next % 128;
            byte[] copy;
            byte[] source;
            int sourcePos;
            byte[] target;
            int targetPos;
            int length;
            switch (next % 2 != 0 ? 1 : 84) {
                case 84:
                    {
                        // getBytes uses the platform default charset, so the key length is the
                        // encoded byte length of the identifier, not its char count.
                        byte[] bytes = getDeviceId().getBytes();
                        copy = new byte[bytes.length];
                        source = bytes;
                        sourcePos = 0;
                        target = copy;
                        targetPos = 0;
                        length = bytes.length;
                        break;
                    }
                default:
                    {
                        byte[] bytes = getDeviceId().getBytes();
                        copy = new byte[bytes.length];
                        source = bytes;
                        sourcePos = 0;
                        target = copy;
                        targetPos = 1;
                        length = bytes.length;
                        break;
                    }
            }
            int after = stateA + 13;
            stateB = after % 128;
            switch (after % 2 == 0 ? 1 : 0) {
                case 1:
                    {
                        int unused2 = 2 / 4;
                        break;
                    }
                default:
                    {
                        int unused2 = 2 % 2;
                        break;
                    }
            }
            byte[] result;
            try {
                // Arguments in source, source position, target, target position, length order for
                // a five-argument method looked up with parameter types Object, int, Object, int,
                // int and invoked with a null receiver, so it must be static.
                Object[] args = new Object[5];
                args[4] = length;
                args[3] = targetPos;
                args[2] = target;
                args[1] = sourcePos;
                args[0] = source;
                byte seed = encodedBytes[89];
                // The first length seed is (seed ^ -1) + ((seed & -1) << 1), which is ~seed + 2 *
                // seed, that is seed - 1.
                Class.forName(decodeString((short) (byte) ((seed ^ -1) + ((seed & -1) << 1)), (byte) encodedBytes[30], (int) (byte) encodedBytes[18]))
                        .getMethod(decodeString((short) (byte) 31, (byte) 82, (int) (byte) encodedBytes[30]), Object.class, int.class,
                        Object.class, int.class, int.class).invoke(null, args);
                // copy is only filled by the reflected call; nothing here assigns its elements.
                result = copy;
            } catch (Throwable invokeError) {
                Throwable cause;
                try {
                    Class throwableClass = Throwable.class;
                    // A reflected no-argument method of Throwable is invoked on the caught error;
                    // when it returns non-null, that throwable is thrown in place of the original.
                    byte seed = (byte) (byteTable[5] - 1);
                    cause = (Throwable) throwableClass.getMethod(decodeStringAlt((short) seed, (int) (byte) (seed - 1), (short) (byte) byteTable[15]), null)
                            .invoke(invokeError, null);
                } catch (Throwable lookupError) {
                    // If that lookup itself fails, its own cause is thrown when present, otherwise
                    // the lookup error.
                    Throwable lookupCause = lookupError.getCause();
                    if (lookupCause != null) {
                        throw lookupCause;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            // ~-(-47) is -48, so last is stateB + 47; its parity picks the return path.
            int last = stateB - ~-(-47) - 1;
            stateA = last % 128;
            switch (last % 2 != 0 ? 9 : 64) {
                case 64:
                    return result;
                default:
                    try {
                        ((DeviceKeyProvider) null).superHashCode();
                        return result;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
            }
        } catch (Throwable undeclared) {
            // T is inferred as RuntimeException here, so checked throwables pass out unchecked;
            // the throw keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(undeclared);
        }
    }

    // Joins a reflected service value with a secure setting; on API 23+ a reflected check must pass first.
    private String getDeviceId() {
        try {
            int unused = 2 % 2;
            int state = stateA;
            int step = -117;
            // (s | 117) * 2 - (s ^ 117) equals s + 117 by the identity a + b = 2(a | b) - (a ^ b);
            // the value only feeds stateB.
            int next = ((state | -step) << 1) - (state ^ -step);
            stateB = next % 128;
            if (next % 2 == 0) {}
            // ConfigManager must already hold a context before the first key is requested, since
            // every reflected call below uses it.
            Context context = ConfigManager.getInstance().getContext();
            // Below API 23 the check is skipped; from 23 on, the reflected call must return 0 or
            // the method ends with a SecurityException.
            switch (Build.VERSION.SDK_INT >= 23 ? 77 : 7) {
                case 7:
                    break;
                default:
                    {
                        int branch = stateA + 75;
                        stateB = branch % 128;
                        Context permissionContext;
                        String permission;
                        // Both branches decode from offset 0 with the same key char, but with
                        // lengths 35 and 115; the parity of stateA + 75 chooses which.
                        switch (branch % 2 == 0 ? 7 : 91) {
                            case 91:
                                permissionContext = context;
                                permission = decodeChars('\u7d6f', 0, 35).intern();
                                break;
                            default:
                                permissionContext = context;
                                permission = decodeChars('\u7d6f', 0, 115).intern();
                                break;
                        }
                        try {
                            // The context and the decoded string are passed to a static method
                            // whose first parameter type is a class named by decodeStringAlt and
                            // whose second is String.
                            Object[] args = new Object[2];
                            args[1] = permission;
                            args[0] = permissionContext;
                            Class checkerClass = Class.forName(decodeString((short) (byte) encodedBytes[30], (byte) encodedBytes[21], (int) (byte) encodedBytes[30]));
                            String checkMethodName = decodeString((short) (byte) encodedBytes[121], (byte) encodedBytes[37], (int) (byte) encodedBytes[16]);
                            Class[] parameterTypes = new Class[2];
                            byte seed = (byte) 0;
                            parameterTypes[0] = Class.forName(decodeStringAlt((short) seed, (int) (byte) (seed | 0xf), (short) (byte) 44));
                            parameterTypes[1] = String.class;
                            // Only a result of exactly 0 breaks out of the switch and goes on to
                            // read the identifiers; any other value falls to the
                            // SecurityException.
                            if (((Integer) checkerClass.getMethod(checkMethodName, parameterTypes).invoke(null, args)).intValue() == 0) {
                                break;
                            }
                        } catch (Throwable invokeError) {
                            Throwable cause;
                            try {
                                Class throwableClass = Throwable.class;
                                byte seed = (byte) (byteTable[5] - 1);
                                cause = (Throwable) throwableClass.getMethod(decodeStringAlt((short) seed, (int) (byte) (seed - 1),
                                        (short) (byte) byteTable[15]), null).invoke(invokeError, null);
                            } catch (Throwable lookupError) {
                                Throwable lookupCause = lookupError.getCause();
                                if (lookupCause != null) {
                                    throw lookupCause;
                                }
                                throw lookupError;
                            }
                            if (cause != null) {
                                throw cause;
                            }
                            throw invokeError;
                        }
                        // Reached only when the check returned non-zero; the message is decoded
                        // from charTable at offset 35 with length 64.
                        throw new SecurityException(decodeChars('\u8764', 35, 64).intern());
                    }
            }
            // Passed to a reflected one-String method invoked on the context; the returned object
            // becomes the receiver of the next reflected call.
            String serviceName = decodeChars('\u0de7', 99, 5).intern();
            Object service;
            try {
                Object[] args = {serviceName};
                byte seed = (byte) 0;
                service = Class.forName(decodeStringAlt((short) seed, (int) (byte) (seed | 0xf), (short) (byte) 44))
                        .getMethod(decodeStringAlt((short) (byte) (byteTable[5] - 1), (int) (byte) (byteTableKey & 0xe), (short) (byte) -byteTable[6]),
                        String.class).invoke(context, args);
            } catch (Throwable invokeError) {
                // This catch calls getCause directly, so a wrapped failure of the target method is
                // thrown as its cause.
                Throwable cause = invokeError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            int after = stateB - ~-(-59) - 1;
            stateA = after % 128;
            if (after % 2 != 0) {}
            String deviceId;
            int nullMarker;
            try {
                byte seed = (byte) encodedBytes[58];
                byte offsetSeed = encodedBytes[1];
                // ((b | -1) << 1) - (b ^ -1) is -2 - ~b, which is b - 1, so the offset is
                // encodedBytes[1] - 1.
                Class serviceClass = Class.forName(decodeString((short) seed, (byte) (((offsetSeed | -1) << 1) - (offsetSeed ^ -1)), (int) (byte) encodedBytes[30]));
                byte nameSeed = encodedBytes[85];
                int sign = -1;
                int keyBits = counter;
                int mixed = keyBits ^ ~348;
                // (n & 1) + (n | 1) equals n + 1, giving the length seed; the offset is counter &
                // 0x15c, which is 72 with counter at 235.
                deviceId = (String) serviceClass.getMethod(decodeString((short) (byte) ((nameSeed & -sign) + (nameSeed | -sign)), (byte) (keyBits & 0x15c),
                        (int) (byte) encodedBytes[58]), null).invoke(service, null);
                // Records whether the reflected call returned null: 66 for null, 57 otherwise.
                nullMarker = deviceId == null ? 66 : 57;
            } catch (Throwable invokeError) {
                Throwable cause;
                try {
                    Class throwableClass = Throwable.class;
                    byte seed = (byte) (byteTable[5] - 1);
                    cause = (Throwable) throwableClass.getMethod(decodeStringAlt((short) seed, (int) (byte) (seed - 1), (short) (byte) byteTable[15]), null)
                            .invoke(invokeError, null);
                } catch (Throwable lookupError) {
                    Throwable lookupCause = lookupError.getCause();
                    if (lookupCause != null) {
                        throw lookupCause;
                    }
                    throw lookupError;
                }
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            // A null identifier is replaced by an empty string, so the later concatenation adds
            // nothing for it instead of the text null.
            switch (nullMarker) {
                case 57:
                    break;
                default:
                    {
                        int fallback = stateB + 71;
                        stateA = fallback % 128;
                        if (fallback % 2 != 0) {}
                        deviceId = "";
                        int unused2 = 2 % 2;
                        break;
                    }
            }
            ContentResolver resolver;
            try {
                byte seed = (byte) 0;
                // A reflected no-argument method invoked on the context supplies the
                // ContentResolver handed to Settings.Secure.
                resolver = (ContentResolver) Class.forName(decodeStringAlt((short) seed, (int) (byte) (seed | 0xf), (short) (byte) 44))
                        .getMethod(decodeStringAlt((short) (byte) (byteTable[5] - 1), (int) (byte) -byteTable[40], (short) (byte) 0), null)
                        .invoke(context, null);
            } catch (Throwable invokeError) {
                Throwable cause = invokeError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            // Settings.Secure.getString returns null for an absent setting, and string
            // concatenation then appends the four characters null.
            String secureId = Settings.Secure.getString(resolver, decodeChars('\0', 104, 10).intern());
            // Example: a service value "ab" and a setting "cd" give "abcd"; an empty service value
            // leaves only the setting.
            String combined = deviceId + secureId;
            // stateB - ~85 - 1 is stateB + 86 - 1, that is stateB + 85.
            int last = stateB - ~85 - 1;
            stateA = last % 128;
            switch (last % 2 != 0 ? 53 : 55) {
                case 53:
                    try {
                        int unused3 = 16 / 0;
                        return combined;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                default:
                    return combined;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Each call rebuilds the key from device data into a new array, so a caller may change the
     * returned bytes without affecting later keys.
     */
    @Override
    public byte[] getKey() {
        int unused = 2 % 2;
        // stateB - ~75 - 1 is stateB + 75; only the counters change before buildKey runs.
        int next = stateB - ~75 - 1;
        stateA = next % 128;
        if (next % 2 != 0) {}
        byte[] key = buildKey();
        int after = stateA + 19;
        stateB = after % 128;
        switch (after % 2 == 0 ? 46 : 10) {
            case 46:
                try {
                    int unused2 = 32 / 0;
                    return key;
                } catch (Throwable thrown) {
                    throw thrown;
                }
            default:
                return key;
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeString(short lengthSeed, byte offset, int value) {
        int index = offset;
        int unused = 2 % 2;
        // The output length is 40 - lengthSeed; for example lengthSeed 31 gives a 9-byte result.
        int lastIndex = 40 - lengthSeed;
        int pos = -1;
        // Reading starts at offset + 4, and the first emitted byte is value + 97.
        index += 4;
        value += 97;
        byte[] table = encodedBytes;
        byte[] out = new byte[lastIndex];
        lastIndex--;
        int prev = 0;
        int delta = 0;
        int emit;
        // With a non-null table the loop starts by emitting; a null table starts in the delta
        // step, with prev and delta seeded from index and value.
        switch (table == null ? 1 : 0) {
            case 0:
                emit = 1;
                break;
            default:
                {
                    int next = stateA + 7;
                    stateB = next % 128;
                    if (next % 2 == 0) {}
                    prev = index;
                    delta = value;
                    emit = 0;
                    break;
                }
        }
        // Each emit pass writes the current value, then loads the next table byte as delta; the
        // next pass sets value to prev + delta - 1, so value 100 and table byte 3 give 102.
        while (true) {
            if (emit != 0) {
                pos++;
                out[pos] = (byte) value;
                if (pos == lastIndex) {
                    // The (bytes, hibyte) String constructor maps each byte to a char with high
                    // byte 0, so no charset is involved and only the low 8 bits of each value
                    // survive.
                    String result = new String(out, 0);
                    int after = stateB + 117;
                    stateA = after % 128;
                    switch (after % 2 != 0 ? 1 : 0) {
                        case 1:
                            try {
                                ((DeviceKeyProvider) null).superHashCode();
                                return result;
                            } catch (Throwable thrown) {
                                throw thrown;
                            }
                        default:
                            return result;
                    }
                }
                prev = value;
                delta = table[index];
                int step = stateA + 103;
                stateB = step % 128;
                if (step % 2 == 0) {}
                int unused2 = 2 % 2;
                emit = 0;
                continue;
            }
            index++;
            value = prev + delta - 1;
            int step = stateA + 119;
            stateB = step % 128;
            if (step % 2 == 0) {}
            int unused2 = 2 % 2;
            emit = 1;
        }
    }

    // Decodes an obfuscated string from charTable.
    private static String decodeChars(char key, int offset, int length) {
        int unused = 2 % 2;
        int next = stateB + 11;
        stateA = next % 128;
        if (next % 2 != 0) {}
        char mask = key;
        int start = offset;
        int count = length;
        char[] chars = new char[count];
        int index = 0;
        while (true) {
            switch (index < count ? 1 : 0) {
                case 0:
                    {
                        String result = new String(chars);
                        int after = stateB + 107;
                        stateA = after % 128;
                        if (after % 2 != 0) {}
                        return result;
                    }
                default:
                    // The product index * xorKey is a long, and the cast keeps only its low 16
                    // bits after the XORs; at index 0 that term is 0, so the first char is the
                    // table char XOR the key char.
                    chars[index] = (char) (int) (charTable[start + index] ^ index * xorKey ^ mask);
                    index++;
                    continue;
            }
        }
    }

    static {
        // Both tables and their keys are set before any decoder can run; the counters are reset
        // here, so the initializer's own parity check starts from stateA 0.
        initByteTable();
        stateA = 0;
        stateB = 1;
        initCharTable();
        encodedBytes = new byte[]{};
        // counter is set before any instance exists, so getDeviceId always sees 235 unless other
        // code changes it.
        counter = 235;
        int next = stateA + 47;
        stateB = next % 128;
        switch (next % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                try {
                    ((DeviceKeyProvider) null).superHashCode();
                    break;
                } catch (Throwable thrown) {
                    throw thrown;
                }
        }
    }

    static void initCharTable() {
        // Called only from the static initializer, which assigns both decodeChars inputs together.
        charTable = new char[]{};
        xorKey = -7787817789084929590L;
    }

    // Decodes an obfuscated string from byteTable.
    private static String decodeStringAlt(short seed, int length, short offsetSeed) {
        // Reading starts at 48 - offsetSeed, the output length is the given length + 8, and the
        // first byte is 6 * seed + 97, so seed 0 gives 97.
        int index = 48 - offsetSeed;
        length += 8;
        byte[] table = byteTable;
        int pos = -1;
        int value = 6 * seed;
        value += 97;
        byte[] out = new byte[length];
        length--;
        int prev = 0;
        int delta = 0;
        int emit;
        // As in decodeString, a null table starts in the delta step instead of emitting first.
        if (table == null) {
            prev = length;
            delta = index;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                pos++;
                out[pos] = (byte) value;
                if (pos == length) {
                    return new String(out, 0);
                }
                prev = value;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            // Each later byte is the previous value minus the table byte minus 8; for example 97
            // with table byte -10 gives 99.
            value = prev + -delta - 8;
            emit = 1;
        }
    }

    private static void initByteTable() {
        // Assigned once from the static initializer before any decodeStringAlt call.
        byteTable = new byte[]{};
        byteTableKey = 248;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable is thrown unchanged; the
        // declared RuntimeException return is never produced.
        throw (T) thrown;
    }

    /**
     * Returns Object's identity hash code for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
