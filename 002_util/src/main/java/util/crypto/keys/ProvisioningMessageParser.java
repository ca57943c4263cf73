package util.crypto.keys;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.process.api.AttributeStore;
import util.process.api.TemplateParseException;
import org.bouncycastle.util.encoders.Base64;
import util.codec4.StreamCipher;
import util.device.probe.CodecUtil;
import util.provisioning.Credential;

public final class ProvisioningMessageParser {
    private static char[] charTable;
    private static long xorKey;
    private static byte[] byteTable;

    static {
        initTables();
        xorKey = -671917514809428636L;
        charTable = new char[]{};
    }

    public static String buildMessage(int index, String name, byte[] payload) {
        if (name == null || payload == null) {
            throw new IllegalArgumentException(decodeChars(23, '\u0000', 0).intern());
        }
        byte[] decrypted = null;
        try {
            decrypted = StreamCipher.decrypt(payload);
            String body = new String(decrypted);
            return decodeChars(51, '\u0000', 23).intern() + index
                    + decodeChars(1, '\uCE1D', 74).intern() + decodeChars(14, '\u85C3', 75).intern() + name
                    + decodeChars(1, '\uCE1D', 74).intern() + decodeChars(15, '\uEEEC', 89).intern() + body;
        } finally {
            CodecUtil.scrambleBytes(decrypted);
        }
    }

    public static Credential parseProvisioning(String customMessage) throws IdpNetworkException {
        if (customMessage == null) throw new IdpRuntimeException(decodeChars(36, '\uCB5C', 104).intern());
        AttributeStore store;
        try {
            store = new AttributeStore(customMessage);
            int index = Integer.parseInt(store.getAttribute(decodeChars(23, '\0', 140).intern()));
            String name = store.getAttribute(decodeChars(19, '\0', 163).intern());
            if (index != 0) {
                throw new IdpNetworkException(decodeChars(94, '\u17D4', 278).intern());
            }
            int protocolVersion = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion();

            if (store.hasAttribute(decodeChars(28, '\u499D', 182).intern())) {
                protocolVersion = Integer.parseInt(store.getAttribute(decodeChars(28, '\u499D', 182).intern()));
            }
            byte[] payload = null;
            if (store.hasAttribute(decodeChars(27, '\0', 210).intern())) {
                switch (protocolVersion) {
                    case 1:
                    case 2:
                        payload = StreamCipher.encrypt(store.getAttribute(decodeChars(27, '\0', 210).intern()).getBytes());
                        break;
                    case 3:
                        payload = Base64.decode(store.getAttribute(decodeChars(27, '\0', 210).intern()).getBytes());
                        break;
                    default:
                        throw new IdpRuntimeException(decodeChars(41, '\u3B03', 237).intern());
                }
            }
            return new Credential(index, name, payload, protocolVersion);
        } catch (NumberFormatException e) {
            String message = decodeChars(36, '\uCB5C', 104).intern();
            Object[] args = new Object[1];
            Object detail;
            // Reads a no-argument accessor of the exception reflectively.
            try {
                byte none = (byte) 0;
                detail = NumberFormatException.class.getMethod(decodeBytes(none, none, none), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(t);
            }
            args[0] = detail;
            throw new IdpRuntimeException(message, args);
        } catch (TemplateParseException e) {
            throw new IdpNetworkException(e, decodeChars(94, '\u17D4', 278).intern());
        }
    }

    // Decodes a string from the character table.
    private static String decodeChars(int length, char key, int offset) {
        char[] out = new char[length];
        int idx = 0;
        while (true) {
            switch (idx < length ? 68 : 47) {
                case 68:
                    out[idx] = (char) (int) (charTable[offset + idx] ^ idx * xorKey ^ key);
                    idx = idx + 1;
                    continue;
                default:
                    return new String(out);
            }
        }
    }

    // Decodes a string from the byte table, each byte derived from the previous one.
    private static String decodeBytes(byte base, byte mul, byte add) {
        int start = 4 - 3 * mul;
        int acc = 103 - 2 * add;
        byte[] map = byteTable;
        int outLen = 8 - 4 * base;
        int val = -1;
        byte[] buf = new byte[outLen];
        int endIdx = outLen - 1;
        int previous = 0;
        int step = 0;
        boolean emit;
        if (map == null) {
            previous = acc;
            step = endIdx;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                val = val + 1;
                buf[val] = (byte) acc;
                if (val == endIdx) {
                    return new String(buf, 0);
                }
                previous = acc;
                step = map[start];
                emit = false;
                continue;
            }
            start = start + 1;
            acc = previous + step - 9;
            emit = true;
        }
    }

    private static void initTables() {
        byteTable = new byte[]{};
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
