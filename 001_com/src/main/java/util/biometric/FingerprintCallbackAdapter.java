package util.biometric;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.core.IdpException;
import util.idp.protector.cipher.TeaCipher;
import com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationStatus;

/**
 * Adapts the SDK fingerprint callbacks to the delegate's interface. Every forwarded event goes
 * through TokenDeviceAuthenticator.dispatchCallback with the owner, never straight to the delegate.
 */
class FingerprintCallbackAdapter implements BioFingerprintAuthenticationCallbacks {

    /**
     * Receiver of every forwarded event, given at construction and not reassigned; each call
     * reaches it only from inside a Runnable handed to dispatchCallback.
     */
    final com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks delegate;
    /**
     * Passed as the first argument to every dispatchCallback call, so every event this adapter
     * forwards goes through this authenticator.
     */
    final TokenDeviceAuthenticator<?> owner;

    // Key schedule used to decrypt the embedded status messages
    private static int[] keyTable;

    FingerprintCallbackAdapter(TokenDeviceAuthenticator<?> owner, com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public void onSuccess(final com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthInput input) {
        // The wrapper is built before dispatch, so the Runnable captures one final wrapper around
        // the SDK input rather than the raw input.
        final AuthInputWrapper authInput = new AuthInputWrapper(input);
        TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
            public void run() {
                delegate.onSuccess(authInput);
            }
        });
    }

    /**
     * Carries no data; only the sensor-start notice is forwarded.
     */
    public void onStartFPSensor() {
        TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
            public void run() {
                delegate.onStartFPSensor();
            }
        });
    }

    /**
     * Each error becomes one onAuthenticationStatus call: code 6216 maps to the internal-error
     * status with the exception's own message, and any other code maps to key-invalidated with a
     * fixed text.
     */
    public void onError(final IdpException exception) {
        if (exception.getCode() == 6216) {
            TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
                public void run() {
                    delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_FINGERPRINT_SDK_INTERNAL_ERROR, exception.getMessage());
                }
            });
        } else {
            TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
                public void run() {
                    delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_FINGERPRINT_KEY_INVALIDATED, FingerprintCallbackAdapter.decodeString(new int[]{1126012792, 1282569072, 2049655598, -1542123716, 1778463557, 2078191511, -145163547, 270789257, -301534925, 1865076155, -1411756227, 2094079681, 1272233299, 263840146, -1534544926, 1270276196, -230391905, -3500438}, 36 + ExpandableListView.getPackedPositionType(0L)).intern());
                }
            });
        }
    }

    /**
     * Maps raw error codes to statuses: 5 or 10 give canceled, 7 or 9 give blocked, and any other
     * code is forwarded unchanged with its message converted to a String.
     */
    public void onAuthenticationError(final int errorCode, final CharSequence errorMessage) {
        int code = errorCode;
        // Both checks fail for 5 and 10, which fall through to the canceled branch at the end.
        if (code != 5 && code != 10) {
            if (code != 7 && code != 9) {
                // Here the integer code itself is used as the status, so the delegate receives
                // codes this adapter does not map.
                TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
                    public void run() {
                        delegate.onAuthenticationStatus(errorCode, errorMessage.toString());
                    }
                });
            } else {
                TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
                    public void run() {
                        delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_AUTHENTICATION_BLOCKED, FingerprintCallbackAdapter.decodeString(new int[]{1126012792, 1282569072, 2049655598, -1542123716, 1778463557, 2078191511, 742977210, -1217503534, -1797611835, -2006857723, -1990945596, -629161506, -600939484, 1688333167, -1493708640, -1068654040, 778061629, -2115531084, 1705729968, -1945825234, 985203193, 908174223}, 42 + TextUtils.indexOf("", '0', 0, 0)).intern());
                    }
                });
            }
        } else {
            TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
                public void run() {
                    delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_FINGERPRINT_CANCELED, FingerprintCallbackAdapter.decodeString(new int[]{1126012792, 1282569072, 2049655598, -1542123716, 1778463557,
                            2078191511, -2076959970, 189037790, -1386868578, -1230787286, 1798044153, -1820750465, -840175874,
                            771480071, -291194737, 858479903, -1939818634, -935424418, -1630271012, -549357677, 571187311,
                            509862009, -458417511, 1529650718}, 47 + KeyEvent.getDeadChar(0, 0)).intern());
                }
            });
        }
    }

    /**
     * The empty body drops help events, so the delegate sees nothing between sensor start and the
     * final status.
     */
    public void onAuthenticationHelp(int helpCode, CharSequence helpMessage) {
        // Help messages are not forwarded
    }

    public void onAuthenticationSucceeded() {
        TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
            public void run() {
                // The friction value only feeds the length argument below: its sign gives 1, 0 or
                // -1, which is added to 37.
                float scrollFriction = ViewConfiguration.getScrollFriction();
                delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_AUTHENTICATION_SUCCESS, FingerprintCallbackAdapter.decodeString(new int[]{1126012792, 1282569072, 2049655598, -1542123716, 1778463557, 2078191511, 742977210, -1217503534, -1797611835, -2006857723, -1990945596, -629161506, -600939484, 1688333167, -446607673, 646668589, 1685134199, -1936130267, 153805626, -137998867}, 37 + (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern());
            }
        });
    }

    /**
     * A single failed match is reported as a status through the owner, like success.
     */
    public void onAuthenticationFailed() {
        TokenDeviceAuthenticator.dispatchCallback(this.owner, new Runnable() {
            public void run() {
                delegate.onAuthenticationStatus(BioFingerprintAuthenticationStatus.BIO_AUTHENTICATION_FAILED, FingerprintCallbackAdapter.decodeString(new int[]{1126012792, 1282569072, 2049655598, -1542123716, 1778463557, 2078191511, 742977210, -1217503534, -1797611835, -2006857723, -1990945596, -629161506, -600939484, 1688333167, -1291048882, -1444397819, -1271535745, 355437027, 985203193, 908174223}, 36 - TextUtils.indexOf("", '0', 0)).intern());
            }
        });
    }

    // Decrypts the packed blocks two ints at a time and keeps the first `length` chars
    private static String decodeString(int[] encoded, int length) {
        // For an input of 18 ints, result holds 36 chars, and the length argument picks how many
        // of them form the string.
        char[] result;
        char[] block;
        int[] key;
        int index = 0;
        block = new char[4];
        // Each int yields two chars, so the buffer is twice the input length; a length larger than
        // this would fail in the String constructor.
        result = new char[encoded.length << 1];
        // Each call works on its own copy of the schedule, so whatever process does to the key
        // array leaves the shared table unchanged for later calls.
        key = keyTable.clone();
        // The loop reads encoded[index + 1], so it relies on every array having an even count;
        // each one passed in this class does (18, 22, 24, 20 and 20).
        while (index < encoded.length) {
            // The high half of each int becomes the first char and the low half the second; for
            // example, 0x00410042 gives 0x0041 then 0x0042, as the char cast keeps only the low 16
            // bits.
            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            block[2] = (char) (encoded[index + 1] >> 16);
            block[3] = (char) encoded[index + 1];
            // The four chars are transformed in place, so block must be read back after this call
            // and before the next pair overwrites it.
            TeaCipher.process(block, key, false);
            result[index << 1] = block[0];
            result[(index << 1) + 1] = block[1];
            result[(index << 1) + 2] = block[2];
            result[(index << 1) + 3] = block[3];
            // Output position index << 1 advances by four chars per step, matching the four chars
            // written for each two ints read.
            index += 2;
        }
        return new String(result, 0, length);
    }


    static {
        // Eighteen ints fill the schedule once when the class loads, before any decodeString call
        // can clone it.
        int[] table = new int[18];
        table[0] = 212186311;
        table[1] = -947149582;
        table[2] = -284545763;
        table[3] = -1784279731;
        table[4] = -338106388;
        table[5] = 1781878569;
        table[6] = 1819733527;
        table[7] = 438882792;
        table[8] = 854076408;
        table[9] = 59410120;
        table[10] = -1082390918;
        table[11] = -1311705508;
        table[12] = -58058930;
        table[13] = -1794207248;
        table[14] = 939132246;
        table[15] = -999424116;
        table[16] = 1412384406;
        table[17] = 250462471;
        keyTable = table;
    }
}
