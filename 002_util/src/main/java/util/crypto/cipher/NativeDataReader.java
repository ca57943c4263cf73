/*
 * Reads typed values out of a native object through the JNA bridge `NativeBridge`, exposing them
 * as a `KeyMaterial`. Each getter passes the wrapped `NativeHandle` and a small output array or
 * by-reference holder to one native call, checks the returned status with
 * `StringDecoder.validate`, and returns what the native side wrote. `getPayload` instead makes a
 * sizing call first and then a second call with an exactly sized buffer. All instances share the
 * static bridge and the two counters `flowCounter` and `flowState`, which every method advances
 * and whose parity picks between branches. The native object is released only when the
 * `NativeHandle` is finalized.
 */
package util.crypto.cipher;

import java.lang.reflect.Method;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import util.idp.core.CodedException;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.NativeBridge;
import util.device.probe.StringDecoder;
import util.idp.mobile.stream.KeyStream;

public class NativeDataReader implements KeyMaterial {

    // Counters that select the branch taken in the methods below.
    private static int flowCounter;

    /**
     * Paired with `flowCounter`: each method derives one from the other plus a constant, mod 128,
     * so both stay in 0..127 and are shared by every instance.
     */
    private static int flowState;

    /**
     * Shared bridge set once in the static initializer; every getter and the `NativeHandle`
     * finalizer call through it.
     */
    private static NativeBridge nativeApi;

    /**
     * Byte table read by `decodeString`; set by `initKeyTable` before any decoding can run.
     */
    private static byte[] xorKey;

    private static int xorSeed;

    /**
     * `cookie`, `seed` and `marker` are XORed into every char `decodeText` produces; `initStatics`
     * sets them before first use.
     */
    private static long cookie;

    private static int seed;

    private static char marker;

    /**
     * Owns the native address for this reader; its finalizer frees the native object, so the
     * reader must stay reachable while its data is being read.
     */
    private NativeHandle handle;

    static {
        // The tables and XOR values are set before anything else, so the initializer and later
        // decoding calls see initialized statics; the counters start at 0 and 1.
        initKeyTable();
        flowCounter = 0;
        flowState = 1;
        initStatics();
        nativeApi = NativeBridge.INSTANCE;
        // With `flowState` at 1 this makes `flowCounter` (1 + 55) % 128 = 56.
        flowCounter = (flowState + 55) % 128;
    }

    /**
     * Instantiates a new native data reader.
     *
     * @param pointer the pointer
     */
    public NativeDataReader(Pointer pointer) {
        // Only the address is taken; a new `NativeHandle` at that address is built, so release is
        // tied to this reader's handle, not to the caller's `Pointer`.
        this.handle = new NativeHandle(pointer);
    }

    /**
     * @return the handle
     */
    public Pointer getHandle() {
        flowState = (flowCounter + 19) % 128;

        NativeHandle h = this.handle;
        flowState = (flowCounter + 85) % 128;

        // Returned typed as a plain `Pointer`, but it is the same `NativeHandle` whose finalizer
        // releases the native object.
        return h;
    }

    @Override
    public byte getTag() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowCounter = (flowState + 35) % 128;

        byte t;

        int[] value = new int[1];
        // The native call fills `value[0]` and returns a status; the status is checked by
        // `validate` before `value[0]` is looked at.
        int code = nativeApi.readValues(handle, value);
        StringDecoder.validate(code);

        // Native value 1 maps to 0 or 1, and 2 maps to 4 or 2, depending on counter parity; e.g.
        // `flowCounter` 56 gives step 127, odd, so 1 becomes 1. Any other value raises
        // `IdpRuntimeException`.
        if (value[0] == 1) {
            int step = flowCounter + 71;
            flowState = step % 128;
            if (step % 2 == 0) {
                t = 0;
            } else {
                t = 1;
            }
            flowState = (flowCounter + 111) % 128;
        } else if (value[0] == 2) {
            int step = flowState + 107;
            flowCounter = step % 128;
            if (step % 2 != 0) {
                t = 4;
            } else {
                t = 2;
            }
        } else {
            // The message text is produced by `decodeText`; `intern()` returns the pooled instance
            // of that string.
            throw new IdpRuntimeException(decodeText(8385613, "", '\0',
                    "",
                    "\0\0\0\0").intern());
        }

        return t;
    }

    @Override
    public byte getVersion() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowState = (flowCounter + 13) % 128;

        byte[] b = new byte[1];
        // One byte is requested; `b[0]` is returned after the status passes `validate`.
        int code = nativeApi.readBytes(handle, b);
        StringDecoder.validate(code);
        byte i = b[0];

        int step = flowState + 95;
        flowCounter = step % 128;

        if (step % 2 != 0) {
            // deliberate null dereference on this branch
            ((NativeDataReader) null).superHashCode();
        }

        return i;
    }

    @Override
    public int getLength() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowCounter = (flowState + 121) % 128;

        int[] inte = new int[1];
        // `inte[0]` starts at 0 by Java array initialization and is returned as the length once
        // `writeInts` has filled it and the status is validated.
        int code = nativeApi.writeInts(handle, inte);
        StringDecoder.validate(code);
        int length = inte[0];

        flowCounter = (flowState + 21) % 128;

        return length;
    }

    @Override
    public int getOffset() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        int o;
        int step = flowState + 55;
        flowCounter = step % 128;

        if (step % 2 != 0) {
            int[] i = new int[0];
            int code = nativeApi.copyInts(handle, i);
            StringDecoder.validate(code);
            o = i[0];
        } else {
            // A one-element array receives the offset from `copyInts`, read only after `validate`
            // passes.
            int[] i = new int[1];
            int code = nativeApi.copyInts(handle, i);
            StringDecoder.validate(code);
            o = i[0];
        }

        return o;
    }

    @Override
    public int getCount() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowState = (flowCounter + 37) % 128;

        int[] inte = new int[1];
        // `fetchInts` fills `inte[0]` with the count; the status is checked before use.
        int code = nativeApi.fetchInts(handle, inte);
        StringDecoder.validate(code);
        int length = inte[0];

        int step = flowCounter + 29;
        flowState = step % 128;

        if (step % 2 == 0) {
            // deliberate division by zero on this branch
            int trap = 66 / 0;
        }

        return length;
    }

    @Override
    public int getStatus() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowState = (flowCounter + 105) % 128;

        int[] inte = new int[1];

        // Only the first element written by `readPair` is returned.
        int code = nativeApi.readPair(handle, inte);
        StringDecoder.validate(code);
        int length = inte[0];

        flowCounter = (flowState + 19) % 128;

        return length;
    }

    /**
     * Reads one byte through `readBuffer`; this reader method is not one of the `KeyMaterial`
     * overrides.
     */
    public byte readFirstByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        int step = flowCounter + 29;
        flowState = step % 128;

        if (step % 2 == 0) {
            byte[] tag = new byte[0];
            int code = nativeApi.readBuffer(handle, tag);
            StringDecoder.validate(code);
            return tag[1];
        } else {
            byte[] tag = new byte[1];
            int code = nativeApi.readBuffer(handle, tag);
            StringDecoder.validate(code);
            return tag[0];
        }

    }

    public byte readPrefixByte() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        flowState = (flowCounter + 71) % 128;

        byte[] b = new byte[1];
        // `writeBuffer` fills `b[0]`, which is returned once its status is validated.
        int code = nativeApi.writeBuffer(handle, b);
        StringDecoder.validate(code);
        byte i = b[0];

        int step = flowState + 109;
        flowCounter = step % 128;

        if (step % 2 != 0) {
            // deliberate division by zero on this branch
            int trap = 99 / 0;
        }

        return i;
    }

    @Override
    public byte[] getPayload() throws IdpException {
        int step = flowState + 7;
        flowCounter = step % 128;

        byte[] payload;
        int[] payLen;
        int status;
        boolean sized;

        // The first call is a probe with a 0- or 1-byte buffer, picked by counter parity; the
        // native side reports the needed size in `payLen[0]`, and `sized` is true only if the
        // status equals the value expected for that branch.
        if (step % 2 != 0) {
            payload = new byte[0];
            payLen = new int[1];
            status = nativeApi.exchangeBuffers(handle, payload, payLen);
            sized = status == 70;
        } else {
            payload = new byte[1];
            payLen = new int[1];
            status = nativeApi.exchangeBuffers(handle, payload, payLen);
            sized = status == -102;
        }

        // once the length is known, a second call fetches the whole payload
        if (sized && payLen[0] > 0) {
            flowState = (flowCounter + 109) % 128;
            // A buffer of exactly `payLen[0]` bytes replaces the probe and the call is repeated,
            // so `status` now reflects the full read; e.g. a reported size of 32 yields a 32-byte
            // array. If `sized` is false or the size is 0 or less, the probe buffer is kept.
            payload = new byte[payLen[0]];
            status = nativeApi.exchangeBuffers(handle, payload, payLen);
            flowState = (flowCounter + 67) % 128;
        }

        // Whichever call ran last supplies the status; a failure is rewrapped as `IdpException`
        // with code 1010, the native code, the original `CodedException` as cause, and its
        // message.
        try {
            StringDecoder.validate(status);
        } catch (CodedException t) {
            int code = t.getCode();
            String message;
            try {
                // The message is read by reflection: a public no-argument `CodedException` method,
                // named by `decodeString`'s result, is invoked on `t`.
                Method m = CodedException.class.getMethod(decodeString(0, (byte) 0, (short) 0), (Class<?>[]) null);
                message = (String) m.invoke(t, (Object[]) null);
            } catch (Throwable e) {
                // A reflective failure is unwrapped to its cause when there is one (the target of
                // an invocation error) and thrown unchecked through `rethrow`.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            throw new IdpException(1010, code, t, message);
        }

        // A single byte equal to 0 is reported as `null`; any other payload, including one of
        // length 0 or a single nonzero byte, is returned unchanged.
        if (payLen[0] == 1) {
            flowState = (flowCounter + 121) % 128;

            if (payload[0] == 0) {
                flowCounter = (flowState + 11) % 128;
                payload = null;
                flowCounter = (flowState + 117) % 128;
            }
        }

        flowCounter = (flowState + 13) % 128;

        step = flowCounter + 97;
        flowState = step % 128;

        if (step % 2 == 0) {
            // deliberate null dereference on this branch
            int trap = ((Object[]) null).length;
        }

        return payload;
    }

    @Override
    public byte[] getSecret() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        int step = flowCounter + 11;
        flowState = step % 128;

        // Both branches pass a 3-byte buffer to `copyBytes`, so the result is three bytes
        // whichever way the parity falls.
        if (step % 2 == 0) {
            byte[] s = new byte[3];
            int code = nativeApi.copyBytes(handle, s);
            StringDecoder.validate(code);
            return s;
        } else {
            byte[] s = new byte[3];
            int code = nativeApi.copyBytes(handle, s);
            StringDecoder.validate(code);
            return s;
        }

    }

    @Override
    public int[] getIndexes() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        int step = flowState + 63;
        flowCounter = step % 128;

        // The buffer size follows counter parity: 5 when `flowState` + 63 is odd (e.g. `flowState`
        // 0 gives 63), otherwise 3; `getBlock` fills it and the whole array is returned.
        if (step % 2 != 0) {
            int[] indexes = new int[5];
            int code = nativeApi.getBlock(handle, indexes);
            StringDecoder.validate(code);
            return indexes;
        } else {
            int[] indexes = new int[3];
            int code = nativeApi.getBlock(handle, indexes);
            StringDecoder.validate(code);
            return indexes;
        }

    }

    @Override
    public byte[] getRawBytes() {
        byte[] result = null;

        PointerByReference ptr = new PointerByReference();
        IntByReference len = new IntByReference();
        // Pointer and length come back through by-reference holders; unlike the other getters this
        // status is not validated, and anything other than 0 just yields `null`.
        int status = nativeApi.openWithOutput(handle, ptr, len);

        if (status == 0) {
            int step = flowCounter + 99;
            flowState = step % 128;

            boolean hasData;
            if (step % 2 == 0) {
                int value = len.getValue();
                // deliberate division by zero on this branch
                int trap = 40 / 0;
                hasData = value > 0;
            } else {
                hasData = len.getValue() > 0;
            }

            // Bytes are copied only when the reported length is positive; otherwise the result
            // stays `null`.
            if (hasData) {
                Pointer p = ptr.getValue();
                int size = len.getValue();
                try {
                    Class<?> m = Class.forName("");
                    Method em = m.getMethod("", long.class, int.class);
                    // The looked-up method is invoked on the native pointer with arguments 0L and
                    // the reported size, and its return is cast to `byte[]`.
                    result = (byte[]) em.invoke(p, 0L, size);
                } catch (Throwable t) {
                    // Same unwrapping as in `getPayload`: the cause if present, else the throwable
                    // itself, is thrown unchecked.
                    Throwable t2 = t.getCause();
                    if (t2 != null) {
                        throw rethrow(t2);
                    }
                    throw rethrow(t);
                }
                flowCounter = (flowState + 3) % 128;
            }
        }

        flowCounter = (flowState + 117) % 128;

        return result;
    }

    @Override
    public int getAttempts() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException {
        flowState = (flowCounter + 115) % 128;

        int n;
        int[] inte = new int[1];

        // `readAttemptCount` fills `inte[0]`; the count is returned only after `validate` accepts
        // the status.
        int code = nativeApi.readAttemptCount(handle, inte);
        StringDecoder.validate(code);
        n = inte[0];

        flowState = (flowCounter + 35) % 128;

        return n;
    }

    @Override
    public boolean isLocked() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException {
        flowCounter = (flowState + 65) % 128;

        boolean l;
        int result;
        int[] inte = new int[1];

        result = nativeApi.getFlag(handle, inte);
        // Status -127 bypasses `validate`; the result is then the parity of `flowState` + 41, e.g.
        // `flowState` 10 gives 51, odd, so true. Any other status is validated, and only a flag of
        // 1 means locked.
        if (result == -127) {
            int step = flowState + 41;
            flowCounter = step % 128;
            l = step % 2 != 0;
        } else {

            StringDecoder.validate(result);
            int flag = inte[0];
            if (flag == 1) {
                flowState = (flowCounter + 31) % 128;
                l = true;
                flowState = (flowCounter + 83) % 128;
            } else {
                l = false;
                flowState = (flowCounter + 65) % 128;
            }

            flowState = (flowCounter + 5) % 128;

        }
        return l;
    }

    @Override
    public int getRetryCount() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException {
        flowState = (flowCounter + 55) % 128;

        int counterRead;
        int[] counterReadArr = new int[1];
        // `readIntArray` writes the counter into the single element, returned after validation.
        int code = nativeApi.readIntArray(handle, counterReadArr);
        StringDecoder.validate(code);
        counterRead = counterReadArr[0];

        int step = flowCounter + 25;
        flowState = step % 128;

        if (step % 2 == 0) {
            // deliberate null dereference on this branch
            int trap = ((Object[]) null).length;
        }

        return counterRead;
    }

    /**
     * Gives `NativeHandle.finalize` the shared bridge; it also advances `flowState` like the other
     * methods.
     */
    static NativeBridge getNativeApi() {
        flowState = (flowCounter + 5) % 128;

        NativeBridge r = nativeApi;

        flowState = (flowCounter + 35) % 128;

        return r;
    }

    /**
     * `Pointer` subclass that ties the native object's lifetime to garbage collection: when it is
     * finalized, the bridge is asked to release the object at this address.
     */
    static class NativeHandle extends Pointer {

        private static int finalizeCounter = 0;

        private static int finalizeState = 1;

        NativeHandle(Pointer ptr) {
            // Copies the raw address into a new `Pointer`; the argument object itself is not
            // retained.
            super(Pointer.nativeValue(ptr));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void finalize() {
            // releases the native object once the handle is collected
            finalizeState = (finalizeCounter + 113) % 128;

            boolean finished = false;
            try {
                // A release failure surfacing as `IdpException` is swallowed, and
                // `super.finalize()` still runs in the `finally` block.
                int code = NativeDataReader.getNativeApi().release(this);
                StringDecoder.validate(code);
                finished = true;
            } catch (IdpException e) {
                // a failed release is ignored
            } finally {
                try {
                    super.finalize();
                } catch (Throwable e) {
                    finished = false;
                }
            }

            // `finished` is true only if release validated and `super.finalize()` did not throw;
            // only then is `finalizeCounter` advanced.
            if (finished) {
                finalizeCounter = (finalizeState + 5) % 128;
            }

            finalizeState = (finalizeCounter + 95) % 128;
        }

    }

    /**
     * Each output char is the text char XOR one of four key chars (index (ii + 3) % 4) after
     * `KeyStream.advance` updates key and state for position ii, then XOR `cookie`, `seed` and
     * `marker`. Clones keep the caller's strings untouched. Key needs at least four chars and
     * state at least three when text is non-empty.
     */
    private static String decodeText(int shift, String key, char mask, String text,
                                     String state)
    {
        Object stateValue = state;
        Object textValue = text;
        Object keyValue = key;
        int step = flowCounter + 29;
        flowState = step % 128;

        if (stateValue != null)
            stateValue = ((String) stateValue).toCharArray();
        char[] stateChars = (char[]) stateValue;

        if (textValue != null) {
            textValue = ((String) textValue).toCharArray();
            flowCounter = (flowState + 61) % 128;
        }
        char[] textChars = (char[]) textValue;

        if (keyValue != null) {
            flowCounter = (flowState + 91) % 128;
            keyValue = ((String) keyValue).toCharArray();
        }
        char[] keyChars = (char[]) keyValue;

        char[] keyCopy = (char[]) keyChars.clone();
        char[] stateCopy = (char[]) stateChars.clone();
        keyCopy[0] ^= mask;

        // Only the low 16 bits of `shift` reach `state[2]`, since the addition is narrowed back to
        // `char`.
        stateCopy[2] += (char) shift;

        int length = textChars.length;
        char[] out = new char[length];

        for (int ii = 0; ii < length; ii++) {
            KeyStream.advance(keyCopy, stateCopy, ii);
            // The XOR is computed as a `long` because `cookie` is `long`; the cast keeps only its
            // low 16 bits.
            out[ii] = (char) (int) (textChars[ii] ^ keyCopy[(ii + 3) % 4] ^ cookie ^ seed ^ marker);
        }

        return new String(out);
    }

    /**
     * Sets the three values `decodeText` mixes into every char; it runs from the static
     * initializer before any decoding.
     */
    static void initStatics() {
        marker = '\0';

        cookie = 0L;

        seed = 1381534059;
    }

    /**
     * Builds `length` bytes: the first is `value`, and each next one is the previous byte plus
     * `table[index]` minus 7, with `index` advancing by one per byte. Arguments (0, 0, 0) give
     * value 103, index 3 and ten bytes. With a `null` table the first byte is instead index +
     * (length − 1) − 7, i.e. 3 + 9 − 7 = 5.
     */
    private static String decodeString(int first, byte offset, short size)
    {
        int value = 103 - (2 * first);
        int index = 3 - (4 * offset);
        int length = 10 - (2 * size);

        int pos = 0;
        byte[] table = xorKey;
        byte[] out = new byte[length];
        length--;
        int prev = 0;
        int delta = 0;
        boolean emit;

        if (table == null) {
            prev = index;
            delta = length;
            emit = false;
        } else {
            emit = true;
        }

        while (true) {
            if (emit) {
                index++;
                out[pos] = (byte) value;
                if (pos == length) {
                    // The deprecated `String(byte[], int)` constructor uses 0 as each char's high
                    // byte, so each byte becomes one char.
                    return new String(out, 0);
                }
                prev = value;
                pos++;
                delta = table[index];
                emit = false;
                continue;
            }

            value = prev + delta - 7;
            emit = true;
        }
    }

    static void initKeyTable() {
        byte[] emptyByte = new byte[0];
        xorKey = emptyByte;

        xorSeed = 197;
    }

    /**
     * Throws any `Throwable` without a checked-exception declaration by an unchecked generic cast;
     * the `RuntimeException` return type lets callers write `throw rethrow(x)`, and it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable x) throws T
    {
        throw (T) x;
    }

    /**
     * Calls `Object.hashCode` on this reader, bypassing any override in a subclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
