/*
 * Wraps provisioning data for an RSA public key built from modulus and exponent bytes, and unwraps
 * wrapped data back to bytes, using one crypto handle that the constructor creates and close
 * releases. encrypt records the alias that decrypt later requires, so encrypt must run first on
 * the same instance. Every CryptoException caught here becomes an IdpRuntimeException, whose
 * message or argument is read from the exception by reflection. Accessor names and messages are
 * rebuilt at run time from encoded tables.
 */
package util.idp.core;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.Tools;
import util.idp.core.checks.RequireUtil;
import util.keys.CryptoException;
import util.keys.CryptoFactory;
import util.keys.CryptoResult;
import util.keys.Destroyable;
import util.keys.KeyHolder;
import util.keys.WrappedKeyResult;

import java.security.PublicKey;

public class KeyWrapper {
    // Encoded character table read by decodeString.
    private static final char[] STRING_TABLE = new char[]{};
    private static final long STRING_KEY = 4447249981822664835L;
    // Encoded byte table read by decodeName.
    private static final byte[] NAME_TABLE = new byte[]{};
    private static final int NAME_FLAGS = 241;

    /**
     * Owned by this instance from construction until close clears it.
     */
    private Destroyable handle;
    private String alias;

    public KeyWrapper() {
        try {
            handle = CryptoFactory.create();
        } catch (CryptoException e) {
            // Message and argument come from exception accessors looked up by name rather than
            // called directly.
            String message = (String) invokeExceptionAccessor(e, messageAccessorName());
            Object argument = invokeExceptionAccessor(e, argumentAccessorName());
            throw new IdpRuntimeException(message, new Object[]{argument});
        }

    }

    /**
     * Destroys the handle once; later calls do nothing because the field is cleared.
     */
    public void close(){
        if(handle != null){
            handle.destroy();
            handle = null;

        }
    }

    public byte[] encrypt(String provisionData,String aliasStr, byte[] exponent, byte[] modulus){
        RequireUtil.requireNonEmptyString(provisionData,aliasStr);

        RequireUtil.requireNonEmptyBytes(exponent,decodeString(29, '\0', 0).intern());
        RequireUtil.requireNonEmptyBytes(modulus,decodeString(29, '\0', 0).intern());
        // Stored only after every check has passed, so a rejected call keeps any earlier alias.
        alias = aliasStr;

        try {
            // Modulus is passed first and exponent second, the reverse of this method's parameter
            // order.
            PublicKey rsaPublicKey = Tools.generatePublicKeyFromByteArray(modulus,exponent);
            // getBytes uses the platform default charset, so non-ASCII provisioning data can wrap
            // differently across platforms.
            CryptoResult result = CryptoFactory.wrap(handle,rsaPublicKey,alias,provisionData.getBytes());
            return result.getBytes();
        } catch (CryptoException e) {
            String message = decodeString(16, '\0', 29).intern();
            throw new IdpRuntimeException(message, new Object[]{invokeExceptionAccessor(e, messageAccessorName())});
        }
    }

    public byte[] decrypt(byte[] data ){
        RequireUtil.requireNonEmptyBytes(data,decodeString(29, '\0', 0).intern());

        try {
            // Unwrapping runs before the alias check, so a missing alias is reported only after
            // the handle has processed the data.
            WrappedKeyResult result = CryptoFactory.unwrap(data, handle);
            if(alias == null || alias.length() == 0){
                throw new IdpRuntimeException(decodeString(22, '\u4129', 45).intern());
            }
            // A result from any session other than KeyHolder.SESSION is rejected, with the actual
            // session appended to the detail text.
            if(KeyHolder.SESSION != result.getSession()){
                throw new IdpRuntimeException(decodeString(16, '\0', 67).intern(),decodeString(17, '\0', 83).intern() + result.getSession());
            }

            return result.getBytes();
        } catch (CryptoException e) {
            // Shares its message with the session-mismatch error above and differs only in the
            // attached argument.
            String message = decodeString(16, '\0', 67).intern();
            throw new IdpRuntimeException(message, new Object[]{invokeExceptionAccessor(e, messageAccessorName())});
        }
    }

    // Name of the CryptoException accessor whose value serves as exception message.
    private static String messageAccessorName() {
        // 241 & 7 is 1, so next is 0 and decodeName receives (1, 0, 0).
        byte flags = (byte) (NAME_FLAGS & 7);
        byte next = (byte) (flags - 1);
        return decodeName(flags, next, next);
    }

    // Name of the CryptoException accessor whose value serves as exception argument.
    private static String argumentAccessorName() {
        byte first = (byte) 0;
        byte second = (byte) (first + 1);
        // Passes (0, 1, 0) to decodeName.
        return decodeName(first, second, (byte) (second - 1));
    }

    // Calls a no-argument method of the exception, looked up by name; failures are rethrown unchecked.
    private static Object invokeExceptionAccessor(CryptoException e, String methodName) {
        try {
            // Null parameter types and null arguments select and call the no-argument accessor;
            // anything it throws arrives wrapped, so the cause is unwrapped below.
            return CryptoException.class.getMethod(methodName, (Class<?>[]) null).invoke(e, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(t);
        }
    }

    // Decodes a string from STRING_TABLE.
    private static String decodeString(int length, char key, int offset) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XORed with i times STRING_KEY and with key, cut to 16
            // bits, so a given offset and length always yield the same text.
            out[i] = (char) (int) (STRING_TABLE[offset + i] ^ i * STRING_KEY ^ key);
        }
        return new String(out);
    }

    // Decodes a method name from NAME_TABLE.
    private static String decodeName(byte first, byte second, byte third) {
        // The first output byte is 103 - 3*third, table reads start one past 12 - 9*first, and the
        // result holds 10 - 2*second bytes.
        int value = 103 - 3 * third;
        int index = 12 - 9 * first;
        int last = 10 - 2 * second - 1;
        byte[] table = NAME_TABLE;
        byte[] out = new byte[last + 1];
        int pos = 0;
        if (table == null) {
            value = value + last - 9;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                // With hibyte 0, each byte becomes the char sharing its low eight bits.
                return new String(out, 0);
            }
            // Each further byte is the previous byte plus the table entry minus 9, a running sum.
            value = value + table[index] - 9;
            pos++;
        }
    }

    /**
     * The cast to an inferred type lets any Throwable, checked or not, escape without a throws
     * clause; the return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
