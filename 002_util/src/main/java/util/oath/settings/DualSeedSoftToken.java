/*
 * Wraps a stored key as a dual-seed soft OATH token whose seed is chosen through a native call.
 * The constructor accepts only keys with a required status bit. selectKey passes the base key's
 * native handle and a seed index to NativeInvoker, checks the returned status, and keeps the
 * resulting pointer in pointerHandle. getKey returns that pointer. Exception messages come from
 * static decoders that read tables filled once by the static initializer.
 */
package util.oath.settings;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.oath.soft.DualSeedSoftOathToken;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.crypto.cipher.NativeDataReader;
import util.idp.core.CodedException;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.nativecall.NativeInvoker;
import util.nativecall.PointerHandle;
import util.device.probe.StringDecoder;

/**
 * The decoding tables and the invoker are static and shared by every instance. Only pointerHandle
 * is per instance.
 */
public class DualSeedSoftToken extends DeviceStorage implements DualSeedSoftOathToken {

    /**
     * encoded character table read by decodeText
     */
    static private char[] defString;

    /**
     * encoded byte table read by decodeLookup
     */
    static private byte[] defByteArray;

    static private int byteArraySeekPosition;

    /**
     * encoded byte table read by decodeName
     */
    static private byte[] fgpblob;

    static private int fgpblobSeekPositon;


    /** Opaque structure pointer of the selected key */
    private PointerHandle pointerHandle;

    /**
     * Native entry points.
     */
    private static NativeInvoker invoker;

    static {
        // The tables are filled before invoker is set. Constructors and selectKey call the
        // decoders, so the tables must exist before any instance is made.
        initDataTable();
        initByteTable();
        initCharTable();
        invoker = NativeInvoker.INSTANCE;
    }

    /**
     * Rejects keys whose flags lack bit 0x40.
     */
    public DualSeedSoftToken(String nameOrCertFlag, KeyMaterial keyBlob, Sized version) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException, CodedException {
        super(nameOrCertFlag, keyBlob, version);
        // The mask keeps only bit 6. A status of 0x41 passes, while 0x01 throws.
        if ((keyBlob.getStatus() & 64) != 64) {
            throw new IllegalStateException(decodeText(true, "", new int[]{}).intern());
        }
    }

    /**
     * @return the key chosen by selectKey
     */
    @Override
    public KeyMaterial getKey() {

        // This override hides the stored key. selectKey still reaches the stored key through
        // super.getKey, but callers get only the selected seed's pointer.
        if (pointerHandle == null) {
            throw new IllegalStateException(decodeText(false, "", new int[]{}).intern());
        }
        return pointerHandle;
    }

    @Override
    public void selectKey(int index) throws IdpException {
        try {
            // Only indexes 0 and 1 get past these two checks.
            if (index < 0) {
                throw new IllegalArgumentException(decodeText(false, "", new int[]{}).intern());
            }

            if (index > 1) {
                throw new IllegalArgumentException(decodeText(false, "", new int[]{}).intern());
            }

            // Selection happens once per instance. After the first success, any later call takes
            // the else branch and throws, whatever the index.
            if (pointerHandle == null) {
                PointerByReference temp = new PointerByReference();
                // The native call writes its result pointer into temp and returns a status. The
                // stored key must be a NativeDataReader for the handle cast.
                int status = invoker.invokeNative(temp,
                        ((NativeDataReader) super.getKey()).getHandle(), index);
                try {
                    // A failing status surfaces here as CodedException. temp's value is read only
                    // after validate returns.
                    StringDecoder.validate(status);
                } catch (CodedException e) {
                    int code = e.getCode();
                    String message;
                    try {
                        // The same table byte feeds all three decodeName seeds. The decoded text
                        // names a no-argument CodedException method, which is invoked on e to
                        // build the message.
                        byte seed = fgpblob[2];
                        message = (String) CodedException.class
                                .getMethod(decodeName(seed, seed, seed), null)
                                .invoke(e, null);
                    } catch (Throwable failure) {
                        // Reflection wraps a failure thrown by the target in another exception.
                        // Unwrapping throws the original failure, which the outer catch passes on
                        // unchanged.
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        } else {
                            throw failure;
                        }
                    }
                    // The native code from e is kept alongside e itself as the cause.
                    throw new IdpException(1010, code, e, message);
                }
                Pointer valuePointer = temp.getValue();
                pointerHandle = new PointerHandle(valuePointer);
            } else {
                throw new IllegalStateException(decodeText(false, "", new int[]{}).intern());
            }
        } catch (Throwable undeclared) {
            // rethrow lets any throwable leave unchanged, including checked ones that selectKey
            // does not declare.
            throw rethrow(undeclared);
        }
    }

    /**
     * Decodes a string from defString; params hold offset, length, shift and rotation.
     */
    private static String decodeText(boolean unshuffle, String binary, int[] params) {
        try {
            // Each byte of binary later acts as a flag in the delta step. A null binary skips that
            // step.
            byte[] valueArray = (byte[]) (binary != null ? ((String) binary).getBytes("") : binary);

            boolean shuffleStack = unshuffle;
            byte[] delta = valueArray;
            int[] value = params;

            // For example, params {2, 3, 0, 0} copy defString[2..5) and neither subtract nor
            // rotate.
            int dataLen = value[0], bufLen = value[1], base = value[2], roll = value[3];

            char[] toSend = new char[bufLen];

            System.arraycopy(defString, dataLen, toSend, 0, bufLen);

            if (delta != null) {
                char[] bufDelta = new char[bufLen];

                char carry = 0;
                // Each char becomes twice the source char, plus its flag, minus the previous
                // result. Sources 65 and 66 with flags 1 and 0 give 131, then 132 - 131 = 1.
                for (int i = 0; i < bufLen; ++i) {
                    bufDelta[i] = delta[i] == 1 ?
                            (char) ((toSend[i] << 1) + 1 - carry) :
                            (char) ((toSend[i] << 1) - carry);

                    carry = bufDelta[i];
                }
                toSend = bufDelta;
            }

            // This rotates left by roll. With bufLen 5 and roll 2, abcde becomes cdeab. A roll
            // larger than bufLen makes arraycopy throw.
            if (roll > 0) {
                char[] tempBuf = new char[bufLen];
                System.arraycopy(toSend, 0, tempBuf, 0, bufLen);
                System.arraycopy(tempBuf, 0, toSend, bufLen - roll, roll);
                System.arraycopy(tempBuf, roll, toSend, 0, bufLen - roll);
            }

            // This reverses the buffer, so abc becomes cba.
            if (shuffleStack) {
                char[] bufDelta = new char[bufLen];

                for (int i = 0; i < bufLen; i++) {
                    bufDelta[i] = toSend[(bufLen - i - 1)];
                }

                toSend = bufDelta;
            }

            // A char below base wraps modulo 65536.
            if (base > 0) {
                for (int i = 0; i < bufLen; ++i) {
                    toSend[i] -= value[2];
                }
            }

            return new String(toSend);
        } catch (Throwable strokes) {
            throw rethrow(strokes);
        }
    }

    /**
     * decodeText copies from defString, so offset plus length must fit inside it, or arraycopy
     * throws.
     */
    static void initCharTable() {
        defString = new char[]{};
    }

    private static void initDataTable() {
        fgpblob = new byte[]{};
        fgpblobSeekPositon = 84;
    }

    private static void initByteTable() {
        defByteArray = new byte[]{};
        byteArraySeekPosition = 27;
    }

    /**
     * Decodes a string from defByteArray, each byte derived from the previous one.
     */
    private static String decodeLookup(short offset, byte value, byte length) {
        // The output length is 4 * length + 8 bytes. The first byte is 3 * value + 104, so value 0
        // gives 104. If the first table entry read is 2, the second byte is 104 + 2 + 3 = 109.
        int index = offset;
        byte[] table = defByteArray;
        index += 4;
        int current = 3 * value;
        current += 104;
        int size = 4 * length;
        size += 8;
        int position = 0;
        byte[] result = new byte[size];
        size--;
        int previous = 0;
        int step = 0;
        boolean emit;
        // With a null table, the loop computes the first byte from index and size before it emits
        // anything.
        if (table == null) {
            previous = index;
            step = size;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                result[position] = (byte) current;
                if (position++ == size) {
                    // The zero high byte turns each byte into a char from 0 to 255.
                    return new String(result, 0);
                }
                previous = current;
                // index was already incremented, so the first entry read is table[offset + 5].
                step = table[index];
                emit = false;
                continue;
            }
            current = previous + step + 3;
            emit = true;
        }
    }

    /**
     * Decodes a reflective method name from fgpblob, each byte derived from the previous one.
     */
    private static String decodeName(short lengthSeed, short indexSeed, byte valueSeed) {
        byte[] table = fgpblob;
        int position = 0;
        // Seed 1 gives 7 bytes starting at 103 - 2 = 101 and reading from table[0]. A lengthSeed
        // of 4 or more makes size negative, and the allocation throws.
        int size = 10 - 3 * lengthSeed;
        int index = 4 - 4 * indexSeed;
        int current = 103 - 2 * valueSeed;
        byte[] result = new byte[size];
        size--;
        int previous = 0;
        int step = 0;
        boolean emit;
        if (table == null) {
            previous = current;
            step = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                result[position] = (byte) current;
                if (position == size) {
                    return new String(result, 0);
                }
                previous = current;
                position++;
                step = table[index];
                emit = false;
                continue;
            }
            index++;
            // Each later byte is the previous byte minus the table entry minus 7.
            current = previous + -step - 7;
            emit = true;
        }
    }

    /**
     * Throws any throwable without declaring it.
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The cast is unchecked and erased at run time, so the throwable itself is thrown. The
        // RuntimeException return type lets callers write throw rethrow(x) so that flow analysis
        // ends there.
        throw (E) throwable;
    }

}
