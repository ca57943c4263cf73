/*
 * Sends an encrypted request with retries and turns the decrypted reply into a typed result
 * object. executeRequest repeats sendRequest while the failure's code is one of two retryable
 * codes, then hands the parsed SecureMessage to buildResult. buildResult picks a ResultBuilder
 * method by the envelope's Endpoint mode and writes or removes session data in the store's
 * SecureStore. sendRequest picks or creates a key, wraps the payload, posts it with headers,
 * unwraps or synthesizes a response, and fills its byte buffers on every exit. Every public and
 * sending method is static and synchronized on the class, and all of them share the static
 * counters and decode tables set up in the static initializer.
 */
package util.net.session;

import android.os.Build;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import util.keys.CryptoException;
import util.keys.CryptoFactory;
import util.keys.CryptoResult;
import util.keys.Destroyable;
import util.keys.KeyHolder;
import util.keys.WrappedKeyResult;
import util.a.y.client.ClientException;
import util.sdk.net.http.HttpException;
import util.sdk.net.http.HttpRequest;
import util.net.http.Payload;
import util.sdk.net.json.JsonException;
import util.sdk.net.json.JsonObject;
import util.sdk.net.json.JsonWriter;
import util.sdk.net.message.SecureMessage;
import util.secrets.RequestTypes;
import util.secrets.RequestTypes.Credential;
import util.sdk.net.result.model.ResultBuilder;
import util.codec5.ByteArrays;
import util.codec5.DebugLog;
import util.codec5.HexEncoder;

public final class RetryingHttpClient {
    /**
     * Tag for every DebugLog call in this class: a decoded prefix followed by the class's simple
     * name.
     */
    private static final String logTag;
    /**
     * Bytes placed between the scheme prefix and the stored value in the header that sendRequest
     * builds.
     */
    private static final byte[] keyBytes;
    /**
     * Character table that decodeString slices by offset and length; its 866 slots hold every text
     * this class uses.
     */
    private static char[] decodeTable;
    /**
     * Long multiplier that decodeString combines with each character's index.
     */
    private static long decodeKey;
    /**
     * flowState and flowSeed are updated modulo 128 throughout the class, and several branches
     * test the parity of the sums built from them.
     */
    private static int flowState;
    private static int flowSeed;
    private static byte[] methodNameTable;
    private static int methodNameSeed;

    static {
        initMethodNameTable();
        flowState = 0;
        flowSeed = 1;
        initDecodeTable();
        logTag = decodeString('\0', 5, 860).intern() + RetryingHttpClient.class.getSimpleName();
        // getBytes() with no argument uses the platform default charset.
        keyBytes = decodeString('\u018f', 1, 865).intern().getBytes();
        int next = flowSeed + 25;
        flowState = next % 128;
    }

    /**
     * Calls sendRequest until it succeeds or the failure is not retryable. A retryable failure
     * costs one retry unit and a two-second pause. Example with a retry count of 3: failure leaves
     * 2 and retries, failure leaves 1 and retries, failure leaves 0 and the exception is thrown.
     * So a count of 0 or 1 still allows exactly one attempt. On success the parsed message goes to
     * buildResult.
     */
    public static synchronized Object executeRequest(SessionStore store, Envelope input) throws ClientException {
        try {
            DebugLog.debug(logTag, decodeString('\u445e', 28, 0).intern());
            // Read once, so a change to the store during the loop does not alter the number of
            // attempts.
            int networkRetryCount = store.getRetryCount();
            SecureMessage secureMessage = null;
            while (true) {
                // Reset each pass so an earlier failure is not rethrown after a later success.
                ClientException result = null;
                try {
                    DebugLog.debug(logTag, decodeString('\0', 26, 28).intern() + networkRetryCount);
                    secureMessage = sendRequest(store, input);
                    int next = flowSeed + 107;
                    flowState = next % 128;
                } catch (ClientException failure) {
                    result = failure;
                }
                if (result != null) {
                    Object reason;
                    try {
                        Class<?> errorClass = ClientException.class;
                        byte seed = (byte) 0;
                        byte shifted = (byte) (seed - 1);
                        // Calls a no-argument accessor on the exception by reflection. The name
                        // comes from decodeMethodName(0, -1, 0), and every reflective site in this
                        // class passes those same arguments.
                        reason = errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                                .invoke(result, (Object[]) null);
                    } catch (Throwable e) {
                        // Reflection wraps the accessor's own exception, so its cause is rethrown.
                        // A lookup failure with no cause is rethrown as is, and the outer catch
                        // passes either one on unchanged.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (reason != null) {
                        int next = flowSeed + 65;
                        flowState = next % 128;
                        String code;
                        try {
                            Class<?> errorClass = ClientException.class;
                            byte seed = (byte) 0;
                            byte shifted = (byte) (seed - 1);
                            // Same arguments as the call above, so the same accessor is called
                            // again, this time with its result cast to String.
                            code = (String) errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                                    .invoke(result, (Object[]) null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Retry is chosen when the code equals either of two decoded values. The
                        // second is checked only when the first does not match.
                        boolean retry = code.equals(decodeString('\0', 18, 54).intern());
                        if (!retry) {
                            String otherCode;
                            try {
                                Class<?> errorClass = ClientException.class;
                                byte seed = (byte) 0;
                                byte shifted = (byte) (seed - 1);
                                otherCode = (String) errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                                        .invoke(result, (Object[]) null);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            retry = otherCode.equals(decodeString('\0', 24, 72).intern());
                        }
                        if (retry) {
                            // The count drops before the pause, so the last permitted failure
                            // still waits two seconds before it is thrown.
                            networkRetryCount--;
                            try {
                                // An interrupt only cuts this pause short; the loop goes on as
                                // though the pause had finished.
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                            }
                            if (networkRetryCount > 0) {
                                continue;
                            }
                        }
                    }
                }
                // Runs once, after the loop ends, on both success and failure. Retries can reuse
                // the envelope's data because sendRequest works on a clone.
                ByteArrays.fillAll(input.getData());
                if (result != null) {
                    int next = flowState + 91;
                    flowSeed = next % 128;
                    throw result;
                }
                // secureMessage can be null when sendRequest falls through a JSON failure without
                // an HTTP result, and buildResult then returns null.
                return buildResult(store, input, secureMessage);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns null when output is null or the mode has no case. Every other mode seeds a
     * ResultBuilder with the four status fields from output and calls one build method. Some modes
     * first store, replace or remove session data in the SecureStore, keyed by the envelope
     * payload or the returned client id.
     */
    public static synchronized Object buildResult(SessionStore store, Envelope envelope, SecureMessage output) throws ClientException {
        DebugLog.debug(logTag, decodeString('\uac15', 20, 96).intern());
        RequestTypes.Base authentication = null;
        if (output != null) {
            Endpoint mode = envelope.getMode();
            // Status code and description plus the format status code and description, shared by
            // every branch below.
            ResultBuilder writer = new ResultBuilder(output.getStatusCode(), output.getStatusDescription(), output.getFormatStatusCode(), output.getFormatStatusDescription());
            switch (mode) {
                // A zero status needs a non-empty client id and a non-empty token, otherwise
                // output is cleared and a ClientException is thrown. A non-zero status skips
                // storage and builds from the status fields alone.
                case PRIMARY: {
                    if (output.getStatusCode() == 0) {
                        int next = flowSeed + 115;
                        flowState = next % 128;
                        SecureStore secureStore = store.getSecureStore();
                        byte[] clientId = output.getClientIdBytes();
                        byte[] newToken = output.getAuthTokenBytes();
                        if (next % 2 != 0) {
                            ((RetryingHttpClient) null).hashCode();
                        }
                        if (clientId != null && clientId.length != 0 && newToken != null) {
                            next = flowState + 15;
                            flowSeed = next % 128;
                            if (newToken.length != 0) {
                                // Stores a null Destroyable entry for clientId before the new
                                // session credentials and token are written under the same id.
                                store.getSecureStore().putEntry(clientId, (Destroyable) null);
                                if (output.getSessionCredentialsBytes() != null) {
                                    int inner = flowSeed + 41;
                                    flowState = inner % 128;
                                    secureStore.storeKey(clientId, output.getSessionCredentialsBytes());
                                    if (inner % 2 != 0) {
                                        int trap = 23 / 0;
                                    }
                                }
                                secureStore.updateData(clientId, newToken);
                                if (output.getPrimaryProfile() != null) {
                                    // Copies name, value, blob and expiry from the primary
                                    // profile, adding its details. The same shape is used in the
                                    // SESSION and AUTH branches.
                                    Credential userCredentials = new Credential(output.getPrimaryProfile().name, output.getPrimaryProfile().value,
                                            output.getPrimaryProfile().blob, output.getPrimaryProfile().expiry, output.getPrimaryProfileDetails());
                                    authentication = writer.withPayload(clientId).withCredential(userCredentials).withFlag(output.isMessagesPending()).buildAuth();
                                } else {
                                    authentication = writer.withPayload(clientId).withFlag(output.isMessagesPending()).buildAuth();
                                }
                                // Cleared before leaving the switch, so the builder must already
                                // have copied whatever it needs from output.
                                output.clear();
                                break;
                            }
                        }
                        output.clear();
                        throw new ClientException(decodeString('\u9856', 64, 116).intern());
                    }
                    authentication = writer.buildAuth();
                    int next = flowSeed + 45;
                    flowState = next % 128;
                    output.clear();
                    break;
                }
                // A successful update must carry session credentials, stored under the envelope
                // payload. That is the same key sendRequest uses to look up an existing entry for
                // modes other than PRIMARY.
                case UPDATE:
                    if (output.getStatusCode() == 0) {
                        if (output.getSessionCredentialsBytes() == null) {
                            output.clear();
                            throw new ClientException(decodeString('\u9856', 64, 116).intern());
                        }
                        store.getSecureStore().storeKey(envelope.getPayload(), output.getSessionCredentialsBytes());
                        output.clear();
                    }
                    authentication = writer.buildSession();
                    break;
                // Only a zero status removes the stored entry; the session result is built either
                // way.
                case REMOVE:
                    if (output.getStatusCode() == 0) {
                        store.getSecureStore().removeEntry(envelope.getPayload());
                    }
                    authentication = writer.buildSession();
                    break;
                case BASE:
                    authentication = writer.buildSession();
                    break;
                case NOTIFICATIONS:
                    if (output.getStatusCode() == 0) {
                        // Scopes from the notification profiles are attached only on a zero
                        // status.
                        authentication = writer.withScopes(output.getNotificationProfiles()).buildBlob();
                    } else {
                        authentication = writer.buildBlob();
                    }
                    break;
                case SESSION:
                    // The credential is attached only when the status is zero and a primary
                    // profile exists; otherwise the payload is built from status fields alone.
                    if (output.getStatusCode() == 0 && output.getPrimaryProfile() != null) {
                        Credential userCredentials2 = new Credential(output.getPrimaryProfile().name, output.getPrimaryProfile().value,
                                output.getPrimaryProfile().blob, output.getPrimaryProfile().expiry, output.getPrimaryProfileDetails());
                        authentication = writer.withFlag(output.isMessagesPending()).withCredential(userCredentials2).withFlag(output.isMessagesPending()).buildPayload();
                    } else {
                        authentication = writer.buildPayload();
                    }
                    break;
                case SECONDARY: {
                    authentication = writer.buildSession();
                    int next = flowSeed + 21;
                    flowState = next % 128;
                    break;
                }
                case AUTH:
                    // Uses the secondary profile rather than the primary one, with the
                    // messages-pending flag, and builds a confirmation.
                    if (output.getStatusCode() == 0 && output.getSecondaryProfile() != null) {
                        authentication = writer.withSecondaryCredential(new Credential(output.getSecondaryProfile().name, output.getSecondaryProfile().value,
                                output.getSecondaryProfile().blob, output.getSecondaryProfile().expiry, output.getSecondaryProfileDetails()))
                                .withFlag(output.isMessagesPending()).buildConfirmation();
                    } else {
                        authentication = writer.buildConfirmation();
                    }
                    break;
                default:
                    // Returns without the closing debug line below.
                    return null;
            }
        }
        DebugLog.debug(logTag, decodeString('\u8148', 25, 180).intern());
        return authentication;
    }

    /**
     * Clones the envelope data and picks a key: a stored entry for modes other than PRIMARY, or a
     * new one. It wraps the data, posts it with headers, and on status 200 unwraps the reply. A
     * 401 carrying the expected scheme, or an unwrap that yields a different session holder,
     * produces a JSON reply built locally. All buffers are filled and the key destroyed on every
     * exit.
     */
    private static synchronized SecureMessage sendRequest(SessionStore store, Envelope envelope) throws ClientException {
        String name = envelope.getName();
        byte[] noncesStores = envelope.getPayload();
        // Cloned so the caller's buffer survives for later retries; only this copy is filled here.
        byte[] data = (byte[]) envelope.getData().clone();
        byte[] requestBytes = null;
        Destroyable cryptoKey = null;
        Payload httpResult = null;
        SecureMessage secureMessage = null;
        byte[] responseBytes = null;
        try {
            try {
                CryptoResult prepResult;
                try {
                    // PRIMARY always gets a new key. Other modes reuse the stored entry for the
                    // payload and fall back to a new key when none exists.
                    if (envelope.getMode() != Endpoint.PRIMARY) {
                        cryptoKey = store.getSecureStore().getEntry(noncesStores);
                    }
                    if (cryptoKey == null) {
                        cryptoKey = CryptoFactory.create();
                    }
                    // Wraps the data with the config's public key and the envelope label.
                    prepResult = CryptoFactory.wrap(cryptoKey, envelope.getConfig().getPublicKey(), envelope.getLabel(), data);
                } catch (CryptoException wrapped) {
                    // The data is filled before the error is reported, so a crypto failure leaves
                    // no clear copy behind.
                    ByteArrays.fillAll(data);
                    Object reason;
                    try {
                        Class<?> errorClass = CryptoException.class;
                        byte seed = (byte) 0;
                        byte shifted = (byte) (seed - 1);
                        reason = errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                                .invoke(wrapped, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String logged;
                    if (reason != null) {
                        try {
                            Class<?> errorClass = CryptoException.class;
                            byte seed = (byte) 0;
                            byte shifted = (byte) (seed - 1);
                            logged = (String) errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                                    .invoke(wrapped, (Object[]) null);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        // Fallback log text when the exception's accessor returns null.
                        logged = decodeString('\u1eb4', 26, 205).intern();
                    }
                    DebugLog.debug(logTag, logged);
                    throw new ClientException(decodeString('\u208b', 30, 231).intern());
                }
                requestBytes = prepResult.getBytes();
                ByteArrays.fillAll(data);
                DebugLog.debug(logTag, HexEncoder.toHex(requestBytes));
                // From here cryptoKey is the key returned by the wrap. It is the one used to
                // unwrap the reply and destroyed in cleanup.
                cryptoKey = prepResult.getResult();
                Map localValues;
                // When the envelope supplies entries, the headers are put straight into the
                // envelope's own map.
                if (envelope.getEntries() != null) {
                    localValues = envelope.getEntries();
                } else {
                    localValues = new HashMap<>();
                }
                DebugLog.debug(logTag, decodeString('\0', 15, 261).intern() + SessionStore.getClientVersion());
                DebugLog.debug(logTag, decodeString('\0', 13, 276).intern() + envelope.getMode().getCode());
                // Only modes other than SECONDARY and PRIMARY send stored data, and only when the
                // store holds a key for this payload. The value is the decoded scheme prefix, then
                // keyBytes, then the retrieved bytes.
                if (envelope.getMode() != Endpoint.SECONDARY && envelope.getMode() != Endpoint.PRIMARY
                        && store.getSecureStore().hasKey(noncesStores)) {
                    byte[] noncesValue = ByteArrays.concat(decodeString('\0', 6, 289).intern().getBytes(), keyBytes,
                            store.getSecureStore().retrieve(noncesStores));
                    localValues.put(decodeString('\0', 13, 295).intern(), noncesValue);
                }
                localValues.put(decodeString('\0', 12, 308).intern(), decodeString('\0', 40, 320).intern().getBytes());
                // The extra header depends on the SDK level and on the parity of the counter sum.
                // An even sum uses threshold 58 and an odd sum uses 18. Example: SDK 16 with an
                // odd sum gives 16 >= 18 false, so the header is added.
                if (Build.VERSION.SDK_INT > 13) {
                    int next = flowState + 97;
                    flowSeed = next % 128;
                    boolean skipExtra;
                    if (next % 2 == 0) {
                        skipExtra = Build.VERSION.SDK_INT >= 58;
                    } else {
                        skipExtra = Build.VERSION.SDK_INT >= 18;
                    }
                    if (!skipExtra) {
                        localValues.put(decodeString('\0', 10, 360).intern(), decodeString('\0', 5, 370).intern().getBytes());
                    }
                }
                HttpRequest request = new HttpRequest(store.getHost(), store.getPort());
                request.setTimeout(store.getTimeoutValue());
                // Posts to the store's host and port with the store's timeout. The host's own
                // timeout is also passed to send.
                httpResult = request.send(name, null, requestBytes, decodeString('\u5a6b', 4, 375).intern(), localValues, store.getHost().getTimeout());
                // Removed after sending because the map may be the envelope's own. This keeps the
                // stored-data header from lingering in the envelope after the request.
                if (localValues.containsKey(decodeString('\0', 13, 295).intern())) {
                    int next = flowSeed + 15;
                    flowState = next % 128;
                    localValues.remove(decodeString('\0', 13, 295).intern());
                }
                ByteArrays.fillAll(requestBytes);
                // A null result destroys the key before throwing. The outer catch then runs the
                // common cleanup.
                if (httpResult == null) {
                    if (cryptoKey != null) {
                        int next = flowState + 105;
                        flowSeed = next % 128;
                        cryptoKey.destroy();
                        if (next % 2 == 0) {
                            ((RetryingHttpClient) null).hashCode();
                        }
                    }
                    throw new ClientException(decodeString('\0', 31, 497).intern());
                }
                // Only a 200 reply with a non-empty body is unwrapped. Any other reply, including
                // an empty 200, takes the else branch.
                if (httpResult.getData() != null && httpResult.getData().length > 0 && httpResult.getCode() == 200) {
                    DebugLog.debug(logTag, HexEncoder.toHex(httpResult.getData()));
                    try {
                        WrappedKeyResult resultKey = CryptoFactory.unwrap(httpResult.getData(), cryptoKey);
                        DebugLog.debug(logTag, decodeString('\uc63c', 11, 379).intern() + resultKey.getSession());
                        // When the unwrap yields the session holder, its bytes become the
                        // response. Otherwise a local JSON reply is built with code -1, an empty
                        // name, the holder's status and its label.
                        if (resultKey.getSession() == KeyHolder.SESSION_KEY) {
                            responseBytes = resultKey.getBytes();
                        } else {
                            DebugLog.debug(logTag, decodeString('\ub73a', 27, 390).intern());
                            int status = resultKey.getSession().getStatus();
                            responseBytes = encodeParams(-1, "", status, lookupLabel(status));
                        }
                    } catch (CryptoException internal) {
                        throw new ClientException(decodeString('\u19cc', 35, 417).intern());
                    }
                } else {
                    if (cryptoKey != null) {
                        cryptoKey.destroy();
                    }
                    // Any status other than 401 fails at once, with the code appended to the
                    // message.
                    if (httpResult.getCode() != 401) {
                        throw new ClientException(logTag, decodeString('\u75c6', 17, 480).intern() + httpResult.getCode());
                    }
                    Set keys = httpResult.getValues().keySet();
                    String authentication = null;
                    Iterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Header names are compared without regard to case.
                        if (key.equalsIgnoreCase(decodeString('\0', 16, 452).intern())) {
                            authentication = httpResult.getValue(key);
                            break;
                        }
                    }
                    if (authentication == null) {
                        throw new ClientException(httpResult.getName());
                    }
                    String[] tags = authentication.split(decodeString('\ua2bd', 3, 468).intern());
                    if (tags == null) {
                        throw new ClientException(httpResult.getName());
                    }
                    int next = flowState + 87;
                    flowSeed = next % 128;
                    if (tags.length < 1) {
                        throw new ClientException(httpResult.getName());
                    }
                    if (!tags[0].equalsIgnoreCase(decodeString('\0', 6, 289).intern())) {
                        throw new ClientException(httpResult.getName());
                    }
                    // A valid 401 challenge becomes a local JSON reply with status 0. That lets
                    // buildResult handle it like any other message.
                    responseBytes = encodeParams(httpResult.getCode(), httpResult.getName(), 0, decodeString('\0', 9, 471).intern());
                }
                // Both real and synthesized replies pass through this parse, so encodeParams must
                // produce a shape it accepts.
                secureMessage = SecureMessage.parse(responseBytes);
                ByteArrays.fillAll(responseBytes);
            } catch (JsonException unsup) {
                DebugLog.debug(logTag, decodeString('\uc976', 46, 528).intern());
                if (cryptoKey != null) {
                    cryptoKey.destroy();
                }
                // With no HTTP result the method falls through to cleanup and returns null instead
                // of throwing.
                if (httpResult != null) {
                    throw new ClientException(decodeString('\u22e4', 11, 574).intern() + httpResult.getCode());
                }
            } catch (HttpException unwrapfail) {
                if (cryptoKey != null) {
                    cryptoKey.destroy();
                }
                String reason;
                try {
                    Class<?> errorClass = HttpException.class;
                    byte seed = (byte) 0;
                    byte shifted = (byte) (seed - 1);
                    reason = (String) errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                            .invoke(unwrapfail, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int next = flowSeed + 71;
                flowState = next % 128;
                DebugLog.debug(logTag, decodeString('\uf3e5', 26, 585).intern() + (reason != null ? reason : ""));
                String failure;
                try {
                    Class<?> errorClass = HttpException.class;
                    byte seed = (byte) 0;
                    byte shifted = (byte) (seed - 1);
                    failure = (String) errorClass.getMethod(decodeMethodName(seed, shifted, (byte) (shifted + 1)), (Class[]) null)
                            .invoke(unwrapfail, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The ClientException carries the same accessor's text that was logged above.
                throw new ClientException(failure);
            }
        } catch (Throwable unexpected) {
            ByteArrays.fillAll(responseBytes);
            ByteArrays.fillAll(data);
            ByteArrays.fillAll(requestBytes);
            if (cryptoKey != null) {
                cryptoKey.destroy();
            }
            throw sneakyThrow(unexpected);
        }
        ByteArrays.fillAll(responseBytes);
        ByteArrays.fillAll(data);
        ByteArrays.fillAll(requestBytes);
        if (cryptoKey != null) {
            cryptoKey.destroy();
        }
        // Reached on success, or after a JSON failure with no HTTP result, in which case it is
        // null.
        return secureMessage;
    }

    /**
     * Builds a JSON object with four fields: HTTP code, name, status and description. It is
     * written to bytes so SecureMessage.parse can read failures built locally the same way as
     * unwrapped replies.
     */
    private static byte[] encodeParams(int code, String name, int status, String description) {
        JsonObject map = new JsonObject();
        map.putNumber(decodeString('\0', 10, 611).intern(), Integer.valueOf(code));
        map.putString(decodeString('\u52a4', 17, 621).intern(), name);
        map.putNumber(decodeString('\u4df4', 16, 638).intern(), Integer.valueOf(status));
        map.putString(decodeString('\u1457', 23, 654).intern(), description);
        byte[] bytes = new JsonWriter().write(map).getBytes();
        int next = flowState + 5;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return bytes;
    }

    /**
     * Maps statuses 10 to 14 and 20 to decoded labels. Any other status shares status 20's slice
     * (offset 752, length 21), so an unknown status gets the same label as 20.
     */
    private static String lookupLabel(int lbl) {
        int next = flowState + 109;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((RetryingHttpClient) null).hashCode();
        }
        String value;
        switch (lbl) {
            case 10:
                value = decodeString('\uc2a6', 20, 677).intern();
                next = flowSeed + 121;
                flowState = next % 128;
                if (next % 2 != 0) {
                    ((RetryingHttpClient) null).hashCode();
                }
                return value;
            case 11:
                value = decodeString('\0', 28, 697).intern();
                next = flowState + 55;
                flowSeed = next % 128;
                return value;
            case 12:
                value = decodeString('\u3c83', 27, 725).intern();
                next = flowState + 67;
                flowSeed = next % 128;
                return value;
            case 13:
                value = decodeString('\0', 48, 773).intern();
                next = flowSeed + 87;
                flowState = next % 128;
                return value;
            case 14:
                return decodeString('\0', 39, 821).intern();
            case 20:
                value = decodeString('\0', 21, 752).intern();
                next = flowSeed + 115;
                flowState = next % 128;
                if (next % 2 != 0) {
                    int trap = 86 / 0;
                }
                return value;
            default:
                return decodeString('\0', 21, 752).intern();
        }
    }

    // XORs a slice of decodeTable with the position-dependent key to rebuild a string.
    private static String decodeString(char key, int length, int offset) {
        char[] buf = new char[length];
        int idx = 0;
        int next = flowState + 87;
        flowSeed = next % 128;
        while (idx < length) {
            int step = flowState + 109;
            flowSeed = step % 128;
            // idx * decodeKey is a long, and the char cast keeps only its low 16 bits. With key 0,
            // only the table value and the positional term remain.
            buf[idx] = (char) (int) (decodeTable[offset + idx] ^ idx * decodeKey ^ key);
            idx++;
        }
        return new String(buf);
    }

    /**
     * ByteBuffer's default big-endian order joins each pair of Latin-1 bytes into one char.
     * Filling 866 chars takes 1732 bytes. Any failure is rethrown unchecked, and in the static
     * initializer that surfaces as an ExceptionInInitializerError.
     */
    static void initDecodeTable() {
        try {
            decodeKey = -3745089887867277732L;
            char[] table = new char[866];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 866);
            decodeTable = table;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rebuilds a method name from methodNameTable for the reflective calls above.
    private static String decodeMethodName(int valueSeed, short start, short lengthSeed) {
        // The output length is 2*lengthSeed+10, so the arguments (0, -1, 0) used throughout give
        // 10 bytes. Each byte after the first is the previous byte minus the next table byte minus
        // 7, with table reads starting at index start+5, here 4.
        int position = start;
        int last = 2 * lengthSeed;
        last += 10;
        int value = 3 * valueSeed;
        value += 103;
        byte[] table = methodNameTable;
        int index = 0;
        position += 4;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean ready;
        // With no table, the first step subtracts the last index and 7 from the starting value
        // instead of reading a table byte.
        if (table == null) {
            previous = value;
            delta = last;
            ready = false;
        } else {
            ready = true;
        }
        while (true) {
            if (ready) {
                out[index] = (byte) value;
                if (index == last) {
                    // This String constructor takes each byte as a char's low byte, with zero as
                    // the high byte.
                    return new String(out, 0);
                }
                previous = value;
                position++;
                index++;
                delta = table[position];
                ready = false;
                continue;
            }
            value = previous + -delta - 7;
            ready = true;
        }
    }

    /**
     * Must run before initDecodeTable's users and before any reflective call, which is why the
     * static initializer calls it first.
     */
    private static void initMethodNameTable() {
        methodNameTable = new byte[]{};
        methodNameSeed = 130;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unwrapped. The
        // RuntimeException return type lets callers write a throw statement that the compiler
        // treats as ending the path.
        throw (T) thrown;
    }
}
