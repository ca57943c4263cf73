/*
 * Runs a DSKPP key provisioning exchange for an OTP token and returns the provisioned key,
 * encrypted under the PIN the user chose. The constructor copies either a token or a URL with
 * username and password, plus the other session values, from ProvisioningSettings into a Mode
 * request. getParameters has a fresh ProvisioningTask run the protocol with that request, the pair
 * and retry lists, the TLS configuration and the inner PinPolicyHandler. During the exchange the
 * handler calls the application's DskppProvisioningCallback; when a Handler is set and the worker
 * is on another thread, each call is posted there and the worker blocks on a Semaphore. The PIN
 * captured during provision() is kept in provisionedKey, which buildRequest then uses as the CBC
 * key for the key bytes the task returned.
 */
package util.provisioning;

import android.os.Handler;
import android.util.Pair;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppKeyInformation;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningCallback;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningProtocol;

import util.device.bridge.NativePinAuthInput;
import util.crypto.cipher.CbcCipher;
import util.crypto.codec2.RandomSource;
import util.idp.core.CodedException;
import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.device.probe.SecureStringImpl;
import util.secure.store.Mode;
import util.secure.store.PinPolicyHandler;
import util.secure.store.ProvisioningTask;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DskppProvisioner2 implements ProvisioningSession2 {
    /**
     * Supplies a new ProvisioningTask for each run, so no protocol state carries over between
     * calls to getParameters.
     */
    private ContextHolder helper = new ContextHolder();
    final ProvisioningSettings context;
    private final Mode settings;
    /**
     * Null until requestServerPin or requestLocalPin accepts a PIN during provision().
     * buildRequest wipes the same object in its finally block.
     */
    private NativePinAuthInput provisionedKey;
    private final DskppTlsConfiguration tlsConfiguration;
    private final PinPolicyHandler protocolListener;
    /**
     * Source characters for unscrambleString, which copies a slice of this table; assigned in the
     * static initializer.
     */
    private static char[] charTable;
    static int flowCounter;
    static int flowMarker;
    /**
     * Byte table walked by decodeString; assigned by initEncodedBytes during static
     * initialization.
     */
    private static byte[] encodedBytes;
    private static int encodedOffset;

    public DskppProvisioner2(ProvisioningSettings context, DskppTlsConfiguration configuration) {
        this.settings = new Mode();
        this.provisionedKey = null;
        // Listener passed into the protocol run; every method forwards a protocol event to the
        // application callback on the callback's thread.
        this.protocolListener = new PinPolicyHandler() {
            @Override
            public String getPolicyMessage(DskppPinPolicy policy) {
                // Whatever requestServerPin returns, including null after an interrupted wait, is
                // handed back to the protocol as the policy answer.
                return DskppProvisioner2.this.requestServerPin(policy);
            }

            @Override
            public void applyPolicy(DskppPinPolicy policy) {
                DskppProvisioner2.this.requestLocalPin(policy);
            }

            @Override
            public void setPolicyName(final String name) {
                // Has three paths: no Handler calls directly, the Handler's own thread calls
                // directly, and any other thread posts and waits.
                Handler handler = DskppProvisioner2.this.context.getHandler();
                DskppProvisioningCallback callback = DskppProvisioner2.this.context.getCallback();
                if (handler != null) {
                    // On the looper's own thread, posting and then blocking would never finish,
                    // because the posted runnable could only run after this thread returns.
                    if (handler.getLooper().getThread() == Thread.currentThread()) {
                        callback.onPolicyStringProvided(DskppProvisioner2.this.context.getParameters(), new SecureStringImpl(name));
                    } else {
                        // Starts with zero permits, so acquire blocks until the posted runnable
                        // has called the callback and released once.
                        final Semaphore semaphore = new Semaphore(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPolicyStringProvided(DskppProvisioner2.this.context.getParameters(), new SecureStringImpl(name));
                                semaphore.release();
                            }
                        });

                        try {
                            // An interrupt is swallowed here, so the method can return before the
                            // callback has run.
                            semaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    callback.onPolicyStringProvided(DskppProvisioner2.this.context.getParameters(), new SecureStringImpl(name));
                }

            }

            // Returns 0 when the callback accepts the extension, 1 otherwise or when interrupted.
            @Override
            public int validatePin(final SecureString pin, final List<Pair<String, SecureString>> pairs) {
                // Maps the callback's boolean to a status code: accepted gives 0 and rejected
                // gives 1. The same thread-routing rule as setPolicyName decides where the
                // callback runs.
                final Handler handler = DskppProvisioner2.this.context.getHandler();
                final DskppProvisioningCallback callback = DskppProvisioner2.this.context.getCallback();
                if (handler != null) {
                    if (handler.getLooper().getThread() != Thread.currentThread()) {
                        final Semaphore semaphore = new Semaphore(0);
                        // A one-element array carries the code out of the runnable, because the
                        // anonymous class can only capture effectively final locals.
                        final int[] result = new int[1];
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                byte code;
                                if (callback.onPolicyExtensionProvided(DskppProvisioner2.this.context.getParameters(), pin, pairs)) {
                                    code = 0;
                                } else {
                                    code = 1;
                                }

                                result[0] = code;
                                semaphore.release();
                            }
                        });

                        try {
                            semaphore.acquire();
                        } catch (InterruptedException e) {
                            // An interrupted wait reports 1, the same value as a rejection, since
                            // result[0] may not be set yet.
                            return 1;
                        }

                        // Safe to read after acquire, because actions before release() in the
                        // posting thread happen-before actions after a successful acquire() here.
                        return result[0];
                    } else {
                        byte code;
                        if (callback.onPolicyExtensionProvided(DskppProvisioner2.this.context.getParameters(), pin, pairs)) {
                            code = 0;
                        } else {
                            code = 1;
                        }

                        return code;
                    }
                } else {
                    byte code;
                    if (callback.onPolicyExtensionProvided(DskppProvisioner2.this.context.getParameters(), pin, pairs)) {
                        code = 0;
                    } else {
                        code = 1;
                    }

                    return code;
                }
            }
        };
        // Checked before any getter is called, because every line below dereferences the settings.
        CodecUtil.requireAllNonNull(context);
        this.context = context;
        this.tlsConfiguration = configuration;
        // Token mode and credential mode are exclusive. Without a token, the URL, username and
        // password go in as secure fields; with one, only the token is stored, as a plain string.
        if (this.context.getToken() == null) {
            // These casts require the settings to return SecureStringImpl instances; any other
            // SecureString type throws ClassCastException here.
            SecureStringImpl username = (SecureStringImpl)this.context.getUsername();
            SecureStringImpl password = (SecureStringImpl)this.context.getPassword();
            SecureStringImpl url = new SecureStringImpl(this.context.getUrl().toString());
            this.settings.setSecure(Mode.RequestField.URL, url);
            this.settings.setSecure(Mode.RequestField.USERNAME, username);
            this.settings.setSecure(Mode.RequestField.PASSWORD, password);
        } else {
            SecureStringImpl token = (SecureStringImpl)this.context.getToken();
            this.settings.set(Mode.RequestField.TOKEN, token.toString());
        }

        this.settings.set(Mode.RequestField.PARAMETERS, this.context.getParameters());
        this.settings.set(Mode.RequestField.SESSION_KEY, this.context.getSessionKey().toString());
        this.settings.set(Mode.RequestField.SIGNING_KEY, this.context.getSigningKey().toString());
        // Integer division by 1000 drops the remainder, for example 30500 becomes "30".
        this.settings.set(Mode.RequestField.TIMEOUT, this.context.getTlsConfiguration().getTimeout() / 1000 + "");
        this.settings.set(Mode.RequestField.CONSTANT_VALUE, this.context.getDefaultServerKey());
        this.settings.set(Mode.RequestField.REFRESH_TOKEN, this.context.getRefreshToken().toString());
        // The flag is written as a string built by unscrambleString rather than as a boolean.
        // intern() returns the pooled canonical instance of that string.
        this.settings.set(Mode.RequestField.ACTIVE, this.context.isActive() ? unscrambleString(true, "", new int[]{}).intern() : unscrambleString(true, "", new int[]{}).intern());
        this.settings.set(Mode.RequestField.ENABLED, this.context.isEnabled() ? unscrambleString(true, "", new int[]{}).intern() : unscrambleString(true, "", new int[]{}).intern());
        this.settings.set(Mode.RequestField.OS_VERSION, this.context.getOsVersion());
        this.settings.set(Mode.RequestField.SERVER_KEY, this.context.getServerKey().toString());
        this.settings.set(Mode.RequestField.BACKUP_KEY, this.context.getBackupKey().toString());
        this.settings.set(Mode.RequestField.CACHED_NAME, this.context.getCachedName().toString());
        this.settings.set(Mode.RequestField.RESOLVED_KEY, this.context.getResolvedKey().toString());
    }

    @Override
    public ProvisioningResult getParameters() throws IdpNetworkException, CodedException {
        // Each call runs a complete new exchange; nothing from an earlier run is reused.
        return this.runProvisioning();
    }

    /**
     * Gets both a user PIN and a server PIN from the callback. It keeps the user PIN as
     * provisionedKey and returns the server PIN's text to the protocol.
     */
    private String requestServerPin(final DskppPinPolicy policy) {
        Handler handler = this.context.getHandler();
        final DskppProvisioningCallback callback = this.context.getCallback();
        PinEntryCallback2 pinCallback;
        if (handler != null) {
            if (handler.getLooper().getThread() != Thread.currentThread()) {
                // The wait below ends only when something releases the semaphore handed to
                // PinEntryCallback2, so the callback's answer must trigger that release.
                final Semaphore semaphore = new Semaphore(0);
                pinCallback = new PinEntryCallback2(semaphore);

                try {
                    handler.post(new ServerPinRequestRunnable(callback, policy, pinCallback));

                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        // On interrupt the protocol receives null, provisionedKey is left
                        // unchanged, and the finally block still wipes both PINs.
                        return null;
                    }

                    // Both PINs are required; if either is missing, the request is aborted with an
                    // IdpRuntimeException before any state changes.
                    if (pinCallback.getUserPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    } else if (pinCallback.getServerPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    } else {
                        // Stored before the finally block runs wipePins, so the user PIN is
                        // captured ahead of cleanup.
                        this.provisionedKey = pinCallback.getUserPin();
                        // The String is built before the finally block runs, so the return value
                        // is fixed even though the PIN holder is wiped afterwards.
                        return pinCallback.getServerPin().buildResult().toString();
                    }
                } finally {
                    pinCallback.wipePins();
                }
            } else {
                // Synchronous path: no semaphore is used, so the answer must already be set in
                // pinCallback when onServerPinRequested returns.
                pinCallback = new PinEntryCallback2();
                callback.onServerPinRequested(this.context.getParameters(), policy, pinCallback);

                try {
                    if (pinCallback.getUserPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    } else if (pinCallback.getServerPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    } else {
                        this.provisionedKey = pinCallback.getUserPin();
                        return pinCallback.getServerPin().buildResult().toString();
                    }
                } finally {
                    pinCallback.wipePins();
                }
            }
        } else {
            pinCallback = new PinEntryCallback2();
            callback.onServerPinRequested(this.context.getParameters(), policy, pinCallback);

            try {
                if (pinCallback.getUserPin() == null) {
                    throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                } else if (pinCallback.getServerPin() == null) {
                    throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                } else {
                    this.provisionedKey = pinCallback.getUserPin();
                    return pinCallback.getServerPin().buildResult().toString();
                }
            } finally {
                pinCallback.wipePins();
            }
        }
    }

    /**
     * Like requestServerPin, but it asks for a single local PIN and stores it as provisionedKey
     * without returning anything to the protocol.
     */
    private void requestLocalPin(final DskppPinPolicy policy) {
        Handler handler = this.context.getHandler();
        final DskppProvisioningCallback callback = this.context.getCallback();
        if (handler != null) {
            if (handler.getLooper().getThread() != Thread.currentThread()) {
                final Semaphore semaphore = new Semaphore(0);
                final PinEntryCallback pinCallback = new PinEntryCallback(semaphore);
                Runnable localPinRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocalPinRequested(DskppProvisioner2.this.context.getParameters(), policy, pinCallback);
                    }
                };

                try {
                    handler.post(localPinRunnable);

                    // An interrupted wait still falls through to the PIN check below.
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                    }

                    // Also catches the case where an interrupt ended the wait before the callback
                    // supplied a PIN.
                    if (pinCallback.getEnteredPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    }

                    this.provisionedKey = pinCallback.getEnteredPin();
                } finally {
                    // Runs on success and on the exception above, so the PinEntryCallback's copy
                    // of the PIN is always wiped.
                    pinCallback.wipePin();
                }
            } else {
                PinEntryCallback pinCallback = new PinEntryCallback();
                callback.onLocalPinRequested(this.context.getParameters(), policy, pinCallback);

                try {
                    if (pinCallback.getEnteredPin() == null) {
                        throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                    }

                    this.provisionedKey = pinCallback.getEnteredPin();
                } finally {
                    pinCallback.wipePin();
                }
            }
        } else {
            PinEntryCallback pinCallback = new PinEntryCallback();
            callback.onLocalPinRequested(this.context.getParameters(), policy, pinCallback);

            try {
                if (pinCallback.getEnteredPin() == null) {
                    throw new IdpRuntimeException(unscrambleString(false, "", new int[]{}).intern());
                }

                this.provisionedKey = pinCallback.getEnteredPin();
            } finally {
                pinCallback.wipePin();
            }
        }

    }

    /**
     * Hands the provisioned key information to onKeyProvisioned. When posted, it blocks until
     * delivery unless interrupted, in which case it returns early.
     */
    private void deliverKeyInformation(final DskppKeyInformation info) {
        Handler handler = this.context.getHandler();
        final DskppProvisioningCallback callback = this.context.getCallback();
        // The condition folds the no-Handler and same-thread cases into the direct call in the
        // else branch.
        if (handler != null && handler.getLooper().getThread() != Thread.currentThread()) {
            final Semaphore semaphore = new Semaphore(0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onKeyProvisioned(DskppProvisioner2.this.context.getParameters(), info);
                    semaphore.release();
                }
            });

            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
            }
        } else {
            callback.onKeyProvisioned(this.context.getParameters(), info);
        }

    }

    private ProvisioningResult runProvisioning() throws IdpNetworkException, CodedException {
        // Raw lists from the settings are passed to the task unchanged.
        List pairs = this.context.getPairs();
        List retries = this.context.getRetries();

        ProvisioningTask ctx = this.helper.createContext();

        try {
            // Exit code 0 continues to the result; 15 raises its own network error message, and
            // any other non-zero code raises a generic one.
            int exitCode = ctx.provision(this.settings, pairs, retries, this.protocolListener, this.tlsConfiguration);
            switch(exitCode) {
                case 0:
                    break;
                case 15:
                    throw new IdpNetworkException(unscrambleString(false, "", new int[]{}).intern());
                default:
                    throw new IdpNetworkException(unscrambleString(true, null, new int[]{}).intern());
            }
        } catch (IdpRuntimeException e) {
            // The message accessor is looked up reflectively by an encoded name.
            String message;
            try {
                // The accessor is called with no arguments. If it throws, the
                // InvocationTargetException's cause is rethrown; otherwise the reflective failure
                // itself is rethrown.
                message = (String) IdpRuntimeException.class.getMethod(decodeString((byte) 0, (byte) 0, (byte) -1), null).invoke(e, null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    // Rethrows the original exception unchecked, even though this method does not
                    // declare it.
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
            // One specific runtime message is turned into a fixed network error. Any other message
            // is passed through unchanged as the IdpNetworkException text.
            if (message.equals(unscrambleString(false, "", new int[]{}).intern())) {
                throw new IdpNetworkException(unscrambleString(false, "", new int[]{}).intern());
            } else {
                String fullMessage;
                try {
                    // Repeats the same reflective lookup to fetch the message carried into the
                    // thrown network exception.
                    fullMessage = (String) IdpRuntimeException.class.getMethod(decodeString((byte) 0, (byte) 0, (byte) -1), null).invoke(e, null);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    }
                    throw sneakyThrow(t);
                }
                throw new IdpNetworkException(fullMessage);
            }
        }

        // Each optional field from the task is wrapped only when present; absent fields reach
        // DskppKeyInformation as null.
        SecureString credentials = null;
        if (ctx.getCredential() != null) {
            credentials = ctx.getCredential();
        }

        SecureStringImpl baseServerKey = null;
        if (ctx.getProvisioningKey() != null) {
            baseServerKey = new SecureStringImpl(ctx.getProvisioningKey());
        }

        SecureStringImpl serverUrl = null;
        if (ctx.getServerUrl() != null) {
            serverUrl = new SecureStringImpl(ctx.getServerUrl());
        }

        SecureStringImpl activationCode = null;
        if (ctx.getActivationCode() != null) {
            activationCode = new SecureStringImpl(ctx.getActivationCode());
        }

        SecureStringImpl accountId = null;
        if (ctx.getAccountId() != null) {
            accountId = new SecureStringImpl(ctx.getAccountId());
        }

        SecureStringImpl deviceId = null;
        if (ctx.getDeviceId() != null) {
            deviceId = new SecureStringImpl(ctx.getDeviceId());
        }

        SecureStringImpl defaultLabel = null;
        if (ctx.getDefaultLabel() != null) {
            defaultLabel = new SecureStringImpl(ctx.getDefaultLabel());
        }

        DskppKeyInformation keyInfo = new DskppKeyInformation(credentials, baseServerKey, serverUrl, activationCode, accountId, deviceId, defaultLabel);
        // Delivered before the key bytes are checked, so the application sees the key information
        // even if the run then fails below.
        this.deliverKeyInformation(keyInfo);
        byte[] rawPayload = ctx.getKeyBytes();
        // Null or zero-length key bytes end the run with a network exception instead of a result.
        if (rawPayload != null && rawPayload.length != 0) {
            SecureBytes payload = new SecureBytes(rawPayload, true);
            // Relies on provisionedKey having been set by a PIN request during provision().
            ProvisioningResult result = this.buildRequest(this.provisionedKey, payload);
            return result;
        }

        throw new IdpNetworkException(unscrambleString(true, null, new int[]{}).intern());
    }

    /**
     * Encrypts the provisioned key bytes under the PIN and wraps the output in
     * OtpProvisioningParameters. Only protocol version 1 is accepted.
     */
    private ProvisioningResult buildRequest(NativePinAuthInput baseKey, SecureBytes message) throws CodedException {
        SecureBytes pbk = message;
        NativePinAuthInput baseKey1 = baseKey;
        if (this.context.getProtocolVersion() != DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion()) {
            // Any other protocol version fails with IllegalArgumentException before any key
            // material is touched.
            throw new IllegalArgumentException(unscrambleString(false, "", new int[]{}).intern());
        } else {
            // A fresh random 16-byte IV for each call means the same PIN and key never produce the
            // same cipher text twice.
            byte[] iv = (new RandomSource()).randomBytes(16);
            RandomSource seed = new RandomSource();
            // The PIN's text is encoded with the platform default charset and used directly as the
            // cipher key.
            byte[] key = baseKey1.buildResult().toString().getBytes();
            byte[] clearText = message.toByteArray();

            OtpProvisioningParameters parameters;
            try {
                CbcCipher cipher = new CbcCipher(iv, seed, DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), message.length());
                byte[] cipherText = cipher.transform(clearText, key);
                // Records the clear-text length next to the IV and cipher text so the result
                // carries everything needed alongside the encrypted bytes.
                parameters = new OtpProvisioningParameters((byte)2, clearText.length, 255, 0, iv, cipherText);
                // Receives a copy of the PIN because baseKey1 itself is wiped in the finally block
                // below.
                parameters.apply(baseKey1.copy(), message.toByteArray());
            } finally {
                // Runs on success and failure alike. It scrambles the key and clear-text arrays
                // and wipes the payload and the PIN object, which is the same object as
                // provisionedKey.
                CodecUtil.scrambleBytes(key);
                CodecUtil.scrambleBytes(clearText);
                pbk.wipe();
                baseKey1.wipe();
            }

            return parameters;
        }
    }

    // Rebuilds a string from the character table: optional bit mixing, rotation, reversal and offset.
    private static String unscrambleString(boolean reverse, String encodedString, int[] nums) {
        // A null encodedString skips the bit-mixing step below.
        byte[] strBytes;
        try {
            strBytes = encodedString != null ? encodedString.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        boolean reverseFinal = reverse;
        // nums must hold at least four entries: start index, length, subtrahend and rotation. The
        // slice copied from charTable must lie inside the table.
        int start = nums[0];
        int strSize = nums[1];
        int magic = nums[2];
        int rotation = nums[3];
        char[] str = new char[strSize];

        System.arraycopy(charTable, start, str, 0, strSize);
        char[] safeStrBytes;
        int i;
        if (strBytes != null) {
            safeStrBytes = new char[strSize];
            int line = 0;

            // Each output is the char doubled, plus its bit, minus the previous output. For
            // example, chars 3 and 5 with bits 1 and 0 give 3*2+1-0=7, then 5*2-7=3.
            for(i = 0; i < strSize; ++i) {
                if (strBytes[i] == 1) {
                    safeStrBytes[i] = (char)(str[i] * 2 + 1 - line);
                } else {
                    safeStrBytes[i] = (char)(str[i] * 2 - line);
                }

                line = safeStrBytes[i];
            }

            str = safeStrBytes;
        }

        // Left rotation by rotation places: with length 5 and rotation 2, "abcde" becomes "cdeab".
        // The first two chars are copied to the end and the rest moved to the front.
        if (rotation > 0) {
            safeStrBytes = new char[strSize];
            System.arraycopy(str, 0, safeStrBytes, 0, strSize);
            System.arraycopy(safeStrBytes, 0, str, strSize - rotation, rotation);
            System.arraycopy(safeStrBytes, rotation, str, 0, strSize - rotation);
        }

        if (reverseFinal) {
            safeStrBytes = new char[strSize];

            for(i = 0; i < strSize; ++i) {
                safeStrBytes[i] = str[strSize - i - 1];
            }

            str = safeStrBytes;
        }

        // Subtracts nums[2] from every char after any reversal, for example 'e' minus 2 gives 'c'.
        if (magic > 0) {
            for(i = 0; i < strSize; ++i) {
                str[i] = (char)(str[i] - nums[2]);
            }
        }

        String decoded = new String(str);
        return decoded;
    }

    static {
        // Fills encodedBytes first, then charTable, before any static method can read them.
        initEncodedBytes();
        flowCounter = 0;
        flowMarker = 1;
        char[] keys = new char[0];
        charTable = keys;
    }

    private static void initEncodedBytes() {
        byte[] keys = {};
        encodedBytes = keys;
        encodedOffset = 58;
    }

    // Rebuilds a name from the encoded byte table, each byte derived from the previous one.
    private static String decodeString(byte key, byte maxIndex, byte encodeAB) {
        // index starts at encodeAB+4 and is incremented before each read, so with encodeAB -1 the
        // first delta read is source[4].
        int index = encodeAB;
        byte[] source = encodedBytes;
        int pos = 0;
        // Output length is 2*key+10, so key 0 gives 10 bytes.
        int last = 2 * key;
        last += 10;
        // The first emitted byte is 3*maxIndex+103, so maxIndex 0 gives 103.
        int value = 3 * maxIndex;
        value += 103;
        index += 4;
        byte[] strBytes = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (source == null) {
            previous = value;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }

        while (true) {
            if (emit) {
                strBytes[pos] = (byte) value;
                index++;
                if (pos == last) {
                    // The two-argument String constructor maps each byte to a char with a zero
                    // high byte, so only byte values in 0..127 produce ASCII characters.
                    return new String(strBytes, 0);
                }
                previous = value;
                delta = source[index];
                pos++;
                emit = false;
                continue;
            }
            // Each next byte is the previous one minus the table delta minus 7, for example
            // 103-5-7=91.
            value = previous + -delta - 7;
            emit = true;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any Throwable leaves unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) as an ending statement.
        throw (T) thrown;
    }

    /**
     * Posted to the Handler so onServerPinRequested runs on the callback's thread while the worker
     * waits on its semaphore.
     */
    private class ServerPinRequestRunnable implements Runnable {
        private DskppProvisioningCallback callback;
        private DskppPinPolicy policy;
        private PinEntryCallback2 pinCallback;

        protected ServerPinRequestRunnable(DskppProvisioningCallback callback, DskppPinPolicy policy, PinEntryCallback2 pinCallback) {
            this.callback = callback;
            this.policy = policy;
            this.pinCallback = pinCallback;
        }

        @Override
        public void run() {
            this.callback.onServerPinRequested(DskppProvisioner2.this.context.getParameters(), this.policy, this.pinCallback);
        }
    }
}
