package util.cipher;

import com.welrotec.idp.mobile.core.IdpException;

import util.auth.modes.NativeAuthInput;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.error.WrappedException;
import util.oath.settings.SoftOathCrypto;

public final class OtpScrambler {
    private static int opCounter = 0;
    private static int opSeed = 1;
    // table read by decodeName
    private static byte[] nameTable;
    private static int nameTableSeed;

    static {
        initNameTable();
    }

    /**
     * Runs the native transform into an 18-byte work buffer and returns a copy of the
     * produced bytes. The work buffer is wiped before returning.
     */
    public static byte[] scramble(NativeDataReader data, NativeFingerprintHandle fp, NativeAuthInput input, int authenticationId, int flags)
            throws WrappedException, IdpException  {
        int tmp2 = 2 % 2;
        int tmp = opSeed;
        int tmp4 = tmp + 51;
        opCounter = tmp4 % 128;

        byte[] output = new byte[18];

        try {
            int[] outputLen = new int[1];
            outputLen[0] = output.length;

            StringDecoder.validate(SoftOathCrypto.INSTANCE.transform(
                    data.getHandle(), fp.getPointer(), input.getHandle(), authenticationId, flags, output, outputLen));

            byte[] scrambled = new byte[outputLen[0]];
            int i = 0;
            opSeed = (opCounter + 107) % 128;
            while (i < scrambled.length) {
                opSeed = (opCounter + 1) % 128;
                scrambled[i] = output[i];
                // opCounter stays even here, so opSeed is odd and the step is 1
                if (opSeed % 2 == 0) {
                    i += 74;
                } else {
                    i++;
                }
                opCounter = (opSeed + 77) % 128;
            }
            byte [] result = scrambled;
            opSeed = (opCounter + 1) % 128;
            return result;
        }
        catch(IdpException e)
        {
            // the message is read reflectively through an encoded method name
            String message;
            try {
                byte zero = (byte) 0;
                message = (String) IdpException.class.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            throw new IllegalStateException(message);
        }
        finally {
            CodecUtil.scrambleBytes(output);
        }
    }

    /**
     * Runs the native transform over {@code scrambled} into an 18-byte work buffer and
     * returns a copy of the produced bytes. The work buffer is wiped before returning.
     * @param cipher native data handle
     * @param fp native fingerprint handle
     * @param input native input handle
     * @param authenticationId passed to the native transform
     * @param flags passed to the native transform
     * @param scrambled input bytes for the native transform
     * @return bytes produced by the native transform
     */
    public static byte[] unscramble(NativeDataReader cipher, NativeFingerprintHandle fp, NativeAuthInput input, int authenticationId, int flags, byte[] scrambled)
            throws WrappedException, IdpException  {
        int tmp3 = opSeed;
        int tmp2 = tmp3 + 15;
        opCounter = tmp2 % 128;

        byte[] clear = new byte[18];

        try {
            int[] clearLen = new int[1];
            clearLen[0] = clear.length;

            StringDecoder.validate(SoftOathCrypto.INSTANCE.transformAt(
                    cipher.getHandle(), fp.getPointer(), input.getHandle(), authenticationId, flags, scrambled, scrambled.length, clear, clearLen));

            byte[] output = new byte[clearLen[0]];
            opSeed = (opCounter + 97) % 128;
            int i = 0;
            while (i < output.length) {
                int tmp7 = opSeed;
                int tmp11 = tmp7 + 1;
                opCounter = tmp11 % 128;
                output[i] = clear[i];
                // opSeed stays odd here, so the step is 1
                if (tmp11 % 2 != 0) {
                    i += 78;
                } else {
                    i++;
                }
                int tmp8 = opSeed;
                opCounter = (tmp8 + 111) % 128;
            }
            byte[] result = output;
            int tmp5 = opCounter;
            int tmp6 = tmp5 + 73;
            opSeed = tmp6 % 128;
            return result;

        }
        catch(IdpException e) {
            // the message is read reflectively through an encoded method name
            String message;
            try {
                byte zero = (byte) 0;
                message = (String) IdpException.class.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            throw new IllegalStateException(message);
        }
        finally {
            CodecUtil.scrambleBytes(clear);
        }

    }

    // builds a name from nameTable, starting at a value and index derived from the seeds
    private static String decodeName(short indexSeed, int valueSeed, short lengthSeed) {
        int value = 103 - 3 * valueSeed;
        int index = 3 - 4 * indexSeed;
        int length = 2 * lengthSeed;
        length += 10;
        byte[] table = nameTable;
        int pos = 0;
        byte[] out = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = index;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[pos] = (byte) value;
                index++;
                if (pos == length) {
                    return new String(out, 0);
                }
                previous = value;
                pos++;
                delta = table[index];
                emit = false;
                continue;
            }
            value = previous + -delta - 7;
            emit = true;
        }
    }

    private static void initNameTable() {
        nameTable = new byte[]{};
        nameTableSeed = 16;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
