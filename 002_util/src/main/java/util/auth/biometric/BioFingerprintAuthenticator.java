/*
 * Runs fingerprint authentication for an Authenticatable by handing it to the shared ConfigLoader,
 * after an optional native buffer check and a chain of availability checks. When native support
 * exists, authenticateUser decodes a 128-byte buffer plus an index triple and sends a
 * FailureReport unless the picked bytes meet an ordering rule. It then calls ensureAvailable,
 * prepares the loader and passes it the callbacks. Failures caught as IdpAuthException or
 * CodedException go to authCallbacks.onError, and the cancellation signal is cancelled afterwards.
 * Error texts come from decryptString and decodeCipher, which read static state set in the static
 * initializer.
 */
package util.auth.biometric;

import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthMode;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthService;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintContainer;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintRuntimeException;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;

import java.util.ArrayList;
import java.util.List;

import util.idp.core.cipher.CharCipher;
import util.idp.core.report.FailureReport;
import util.idp.core.ByteCodec;
import util.idp.core.CodedException;
import util.idp.core.DeviceCapabilities;
import util.device.probe.CodecUtil;

public class BioFingerprintAuthenticator extends BioFingerprintContainer {

    private BioFingerprintAuthService authService;
    private static long key;
    private static byte cipherTable[];
    private static int cipherLength;

    static {
        // The table and key are static state read by decodeCipher and decryptString, so they are
        // set once before any instance exists.
        initCipherTable();
        key = 721798443285982437L;
    }

    /**
     * requireAllNonNull rejects a null service, so authService is non-null for every constructed
     * instance.
     */
    public BioFingerprintAuthenticator(BioFingerprintAuthService authService) {
        CodecUtil.requireAllNonNull(authService);
        this.authService = authService;
    }

    @Override
    public void authenticateUser(Authenticatable authenticatable, CancellationSignal cancellationSignal, BioFingerprintAuthenticationCallbacks authCallbacks) {
        CodecUtil.requireAllNonNull(authenticatable);
        // Errors are reported only through the callbacks, so a missing callbacks object is
        // rejected at once with code 6209.
        if (null == authCallbacks) {
            throw new BioFingerprintRuntimeException(6209, decryptString("").intern());
        }

        if (DeviceCapabilities.hasNativeSupport()) {
            List<Class<?>> tags = new ArrayList<>();
            tags.add(BioAuthInput.class);
            byte[] buffer = new byte[128];
            // decode fills buffer and returns the index triple that picks three of its bytes.
            byte[] in = ByteCodec.codec.decode(true, buffer, tags);
            boolean decoded = false;
            // An all-zero index triple never passes the check below
            boolean allZero = in != null && in.length == 3
                    && in[0] == 0 && in[1] == 0 && in[2] == 0;
            // The indices must be three, distinct and non-negative. A non-negative byte is at most
            // 127, so each index stays inside the 128-byte buffer.
            if (!allZero && in != null && buffer != null && in.length == 3
                    && buffer.length == 128
                    && in[0] >= 0 && in[1] >= 0 && in[2] >= 0
                    && in[0] != in[1] && in[1] != in[2] && in[0] != in[2]) {
                // Example: a=50, b=60, c=10 passes the check below, while c=55 fails because c
                // must be below a.
                byte a = buffer[in[0]];
                byte b = buffer[in[1]];
                byte c = buffer[in[2]];
                // The three picked bytes must be in range and ordered c < a < b
                if (a < b && a >= 0 && a <= 100
                        && b >= 0 && b <= 104
                        && c >= 0 && c <= 100
                        && c < a) {
                    decoded = true;
                    // The codec is flushed only when the check passed and the hardware is secure.
                    if (DeviceCapabilities.isSecureHardware()) {
                        ByteCodec.codec.flush();
                    }
                }
            }
            if (!decoded) {
                ByteCodec.codec.report(new FailureReport());
            }
        }
        try {
            // ensureAvailable throws before the loader is touched, so an unusable service never
            // reaches prepare or authenticate.
            ensureAvailable(authService, authenticatable);
            ConfigLoader configLoader = ConfigLoader.getInstance();
            CodecUtil.requireAllNonNull(configLoader);
            // prepare runs with the application context before every authenticate call.
            configLoader.prepare(ApplicationContextHolder.getContext(), 2);
            configLoader.authenticate(ApplicationContextHolder.getContext(), authenticatable, authService, cancellationSignal, authCallbacks);
        } catch (IdpAuthException ex) {
            authCallbacks.onError(ex);
            // A null signal is allowed, and one already cancelled is not cancelled again.
            if (null != cancellationSignal && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        } catch (CodedException e) {
            int code = e.getCode();
            String message;
            try {
                // The message comes from a no-argument CodedException method, called by
                // reflection, whose name decodeCipher builds.
                message = (String) CodedException.class.getMethod(decodeCipher(0, 0, (byte) -1)).invoke(e);
            } catch (Throwable t2) {
                // A reflective call wraps the target's exception, so its cause is rethrown when
                // present and the original otherwise.
                Throwable c1 = t2.getCause();
                if (c1 != null) {
                    throw rethrow(c1);
                } else {
                    throw rethrow(t2);
                }
            }
            // The code and message are rewrapped so the callbacks receive an IdpAuthException in
            // both catch branches.
            authCallbacks.onError(
                new IdpAuthException(code, message));
            if (null != cancellationSignal && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        }
    }

    /**
     * Checks run in order: null service (6203), unsupported service (IdpRuntimeException), not
     * configured (6202), then auth mode not active (6210). An IdpException from isAuthModeActive
     * is mapped to the same 6210 error.
     */
    private static void ensureAvailable(BioFingerprintAuthService authService, Authenticatable authenticatable) throws BioFingerprintException {
        if (null == authService) {
            throw new BioFingerprintException(4000, 6203, decryptString("").intern());
        }
        if (!authService.isSupported()) {
            throw new IdpRuntimeException(decryptString("").intern());
        }
        if (!authService.isConfigured()) {
            throw new BioFingerprintException(4000, 6202, decryptString("").intern());
        }
        BioFingerprintAuthMode authMode = authService.getBioAuthMode();
        try {
            if (!authenticatable.isAuthModeActive(authMode)) {
                throw new BioFingerprintException(4000, 6210, decryptString("").intern());
            }
        } catch (IdpException e) {
            throw new BioFingerprintException(4000, 6210, decryptString("").intern());
        }
    }

    // Builds a name from cipherTable: each byte is the previous one minus the next table entry minus 7
    private static String decodeCipher(int offset, int length, byte start) {
        // Trace for start -1, offset 0, length 0: index becomes 3 and size 10. The first byte is
        // 103, and the first table entry read is index 4, since index is raised before each read.
        int index = start;
        int value = 4 * offset;
        value += 103;
        final byte[] dictionary = cipherTable;
        int size = 10 - 3 * length;
        int pos = 0;
        index += 4;
        byte[] out = new byte[size];
        int last = size - 1;
        if (dictionary == null) {
            value = index + -last - 7;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos++ == last) {
                // This constructor sets each char to the byte's low eight bits with a zero high
                // byte.
                return new String(out, 0);
            }
            value = value + -dictionary[index] - 7;
        }
    }

    private static void initCipherTable() {
        cipherTable = new byte[]{};
        cipherLength = 125;
    }

    private static String decryptString(String code) {
        final char[] text;
        if (code != null) {
            text = code.toCharArray();
        } else {
            text = (char[]) null;
        }
        final char[] decrypted = CharCipher.transform(key, text);
        // The first four chars are the key stream seed and are not part of the result
        for (int i = 4; i < decrypted.length; i++) {
            // Example: at i=5 the char is XORed with seed char 1 and with key times 1, cut down to
            // a char.
            decrypted[i] ^= decrypted[i % 4] ^ key * (i - 4);
        }
        return new String(decrypted, 4, decrypted.length - 4);
    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable is thrown unchanged; the declared return type
        // lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
