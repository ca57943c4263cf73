/*
 * Sends a byte payload as a signed message to one of two endpoints through a SessionStore, either
 * on the caller's thread or on the store's executor. The Lookup path (executeRequest,
 * prepareRequest) and the Base path (fetchWithHeaders, attachHeaders) follow the same steps:
 * reject empty bytes, reset and prepare the store, build an Envelope, attach encoded params if
 * given, sign a Message into the envelope, and execute it with RetryingHttpClient. If the store's
 * validate returns true, the message is rebuilt and sent a second time. The public methods pass
 * null params or forward them, and the async variants report to a listener.
 */
package util.net.session;

import java.io.UnsupportedEncodingException;
import java.util.List;
import util.a.y.client.ClientException;
import util.a.y.client.RequestHandler;
import util.codec5.ByteArrays;
import util.codec5.DebugLog;
import util.core.net.crypto.Scrambler;
import util.listeners.ButtonReleaseListener;
import util.listeners.ValueListener;
import util.push.core.response.Message;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;
import util.security.PinnedClient;

public final class Requester implements RequestHandler {
    /**
     * config supplies the endpoint put into every Message and is passed to each Envelope;
     * transport is reset, prepared, signs, encodes params, validates responses and supplies the
     * executor for async calls.
     */
    private PinnedClient config;
    private SessionStore transport;

    public Requester(PinnedClient config, SessionStore transport) {
        this.config = config;
        this.transport = transport;
    }

    /**
     * Blocking core of unwrap, unwrapWith and sendWith; the response is cast to Lookup, so the
     * Endpoint.NOTIFICATIONS reply must be of that type.
     */
    private RequestTypes.Lookup executeRequest(byte[] bytes, ParamMap params) throws ClientException {
        DebugLog.debug(decodeString("", -716277100, "", "", '\0').intern(),
            decodeString("", 0, "", "", '\0').intern());

        // The empty check runs before the store is touched, so a rejected payload leaves the
        // store's state as it was.
        if (ByteArrays.isEmptyBytes(bytes)) {
            throw new IllegalArgumentException(decodeString("", 0, "", "", '\0').intern());
        }
        // Both reset and prepare run on every call, before the envelope and message are built from
        // the payload.
        transport.reset();
        transport.prepare(bytes);
        Envelope envelope = new Envelope(Endpoint.NOTIFICATIONS, config, bytes);
        // Only the case value matters: 1 for non-null params, 0 for null; with null params the
        // envelope keeps what its constructor set.
        switch (params != null ? 0x00000001 : 0x00000000) {
            case 0x00000000: // false
                break;
            default:
                envelope.setEntries(transport.encodeParams(params.getEntries()));
                break;
        }
        // Must precede the send, because it is what writes the signed message bytes into the
        // envelope.
        prepareRequest(bytes, envelope);
        RequestTypes.Lookup signature = (RequestTypes.Lookup) RetryingHttpClient.executeRequest(transport, envelope);
        // Send once more when the store asks for it
        switch (transport.validate(signature, bytes, params) ? 0x0000004B : 0x00000036) {
            case 0x00000036: // false
                break;
            default:
                // The message is rebuilt rather than reused, so the resend carries a new id, a
                // refreshed timestamp and a new signature; validate is not consulted again, so
                // there are at most two sends.
                prepareRequest(bytes, envelope);
                signature = (RequestTypes.Lookup) RetryingHttpClient.executeRequest(transport, envelope);
                break;
        }
        return signature;
    }

    /**
     * Builds a Message from SessionStore.nextId(), the endpoint name, a decoded constant, the
     * configured endpoint and the envelope's refreshed timestamp, signs it with the store's cipher
     * over the payload, and stores its serialized bytes as the envelope data.
     */
    private void prepareRequest(byte[] bytes, Envelope envelope) throws ClientException {
        Message message = new Message(
            SessionStore.nextId(),
            Endpoint.NOTIFICATIONS.getName(),
            decodeString("", -310640656, "", "", '\u51b1').intern(),
            config.getEndpoint(),
            envelope.refreshTimestamp()
        );
        message.sign(bytes, transport.getCipher().sign(bytes));
        envelope.setData(message.toBytes());
    }

    /**
     * Same sequence as executeRequest, but aimed at Endpoint.SECONDARY, with the header list added
     * to each message and the response cast to Base.
     */
    final RequestTypes.Base fetchWithHeaders(byte[] bytes, List<String> header, ParamMap params) throws ClientException {
        DebugLog.debug(decodeString("", -716277100, "", "", '\0').intern(),
                decodeString("", 0, "", "", '\ufdef').intern());

        if (ByteArrays.isEmptyBytes(bytes)) {
            throw new IllegalArgumentException(decodeString("", 0, "", "", '\0').intern());
        }
        transport.reset();
        transport.prepare(bytes);
        Envelope envelope = new Envelope(Endpoint.SECONDARY, config, bytes);
        // 0x1B marks non-null params and 3 marks null; the values only pick a branch.
        switch (params != null ? 0x0000001B : 0x00000003) {
            case 0x00000003: // false
                break;
            default:
                envelope.setEntries(transport.encodeParams(params.getEntries()));
                break;
        }
        attachHeaders(bytes, envelope, header);
        RequestTypes.Base signature = (RequestTypes.Base) RetryingHttpClient.executeRequest(transport, envelope);
        // Send once more when the store asks for it
        switch (transport.validate(signature, bytes, params) ? 0x00000004 : 0x00000053) {
            case 0x00000053: // false
                break;
            default:
                attachHeaders(bytes, envelope, header);
                signature = (RequestTypes.Base) RetryingHttpClient.executeRequest(transport, envelope);
                break;
        }
        return signature;
    }

    /**
     * Same as prepareRequest, except that the headers are set on the message after the signing
     * call and before serialization.
     */
    private void attachHeaders(byte[] bytes, Envelope envelope, List<String> header) throws ClientException {
        Message message = new Message(
            SessionStore.nextId(),
            Endpoint.SECONDARY.getName(),
            decodeString("", -310640656, "", "", '\u51b1').intern(),
            config.getEndpoint(),
            envelope.refreshTimestamp()
        );
        message.sign(bytes, transport.getCipher().sign(bytes));
        message.setHeaders(header);
        envelope.setData(message.toBytes());
    }

    public RequestTypes.Lookup unwrap(byte[] bytes) throws ClientException {
        return executeRequest(bytes, (ParamMap) null);
    }

    /**
     * With null params sendWith still rejects a null listener on the caller's thread.
     */
    public void send(byte[] bytes, ValueListener listener) {
        sendWith(bytes, listener, null);
    }

    public RequestTypes.Base sign(byte[] bytes, List<String> header) throws ClientException {
        return fetchWithHeaders(bytes, header, null);
    }

    public void publish(byte[] bytes, List<String> header, ButtonReleaseListener listener) {
        publishWith(bytes, header, listener, null);
    }

    public RequestTypes.Lookup unwrapWith(byte[] bytes, ParamMap params) throws ClientException {
        return executeRequest(bytes, params);
    }

    /**
     * The listener is checked on the caller's thread, so a null listener fails at once and nothing
     * is scheduled. The request itself runs on the store's executor: a response goes to
     * onValueChange, and a ClientException or IllegalArgumentException (an empty payload, for
     * example) goes to onEvent.
     */
    public void sendWith(final byte[] bytes, final ValueListener listener, final ParamMap params) {
        if (listener == null) {
            throw new IllegalArgumentException(decodeString("", 0, "", "", '\uef8b').intern());
        }
        transport.getExecutor().execute(new Runnable() {
            // Both tables are filled by the static initializer; nameTable is set in init() before
            // keyChars.
            private static char[] keyChars;
            private static byte[] nameTable;

            static {
                init();
                keyChars = new char[]{};
            }

            public void run() {
                try {
                    try {
                        DebugLog.debug(decodeChars(null, true, new int[]{}).intern(),
                            decodeChars("", true, new int[]{}).intern());

                        RequestTypes.Lookup signature = executeRequest(bytes, params);
                        listener.onValueChange(signature);
                    } catch (ClientException e) {
                        String message;
                        // The failure text is read with a reflective call to a no-argument method
                        // whose name decodeName builds.
                        try {
                            // Reads the message through a method looked up by its encoded name
                            message = (String) ClientException.class
                                    .getMethod(decodeName(0, (byte) 0, 0), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (Throwable t) {
                            // When the reflective call fails, its cause (such as the exception
                            // wrapped by an InvocationTargetException) is rethrown in place of the
                            // wrapper. It skips the sibling catch and reaches the outer catch.
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        // The listener gets a new ClientException with the message only; the
                        // original exception is not attached.
                        listener.onEvent(new ClientException(message));
                    } catch (IllegalArgumentException e) {
                        String message;
                        try {
                            message = (String) IllegalArgumentException.class
                                    .getMethod(decodeName(0, (byte) 0, 0), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        listener.onEvent(new ClientException(message));
                    }
                } catch (Throwable thrown) {
                    // Any throwable that reaches here, checked or not, is rethrown unchanged on
                    // the executor thread instead of going to the listener.
                    throw sneakyThrow(thrown);
                }
            }

            // Decodes a string constant from the shared key table
            private static String decodeChars(String flagsText, boolean reverse, int[] spec) throws UnsupportedEncodingException {
                byte[] flags = flagsText != null ? flagsText.getBytes("") : null;
                int start = spec[0];
                int length = spec[1];
                int subtrahend = spec[2];
                int rotation = spec[3];
                char[] result = new char[length];
                System.arraycopy(keyChars, start, result, 0, length);
                if (flags != null) {
                    char[] chars = new char[length];
                    char previous = '\0';
                    for (int i = 0; i < length; i++) {
                        if (flags[i] == 1) {
                            chars[i] = (char) ((result[i] << 1) + 1 - previous);
                        } else {
                            chars[i] = (char) ((result[i] << 1) - previous);
                        }
                        previous = chars[i];
                    }
                    result = chars;
                }
                if (rotation > 0) {
                    char[] chars = new char[length];
                    System.arraycopy(result, 0, chars, 0, length);
                    System.arraycopy(chars, 0, result, length - rotation, rotation);
                    System.arraycopy(chars, rotation, result, 0, length - rotation);
                }
                if (reverse) {
                    char[] chars = new char[length];
                    for (int i = 0; i < length; i++) {
                        chars[i] = result[length - i - 1];
                    }
                    result = chars;
                }
                if (subtrahend > 0) {
                    for (int i = 0; i < length; i++) {
                        result[i] -= spec[2];
                    }
                }
                return new String(result);
            }

            // Decodes a method name from the byte table
            private static String decodeName(int lengthSeed, byte valueSeed, int indexSeed) {
                int position = 0;
                int last = 3 * lengthSeed;
                last += 10;
                int value = 103 - 2 * valueSeed;
                int index = 3 - 3 * indexSeed;
                byte[] table = nameTable;
                byte[] out = new byte[last];
                last--;
                int base = 0;
                int delta = 0;
                boolean emit;
                if (table == null) {
                    base = value;
                    delta = index;
                    emit = false;
                } else {
                    emit = true;
                }
                while (true) {
                    if (emit) {
                        index++;
                        out[position] = (byte) value;
                        // Returns once the last slot is written, so exactly the allocated length
                        // is filled; new String(out, 0) turns each byte into a char with a zero
                        // high byte.
                        if (position == last) {
                            return new String(out, 0);
                        }
                        base = value;
                        position++;
                        delta = table[index];
                        emit = false;
                        continue;
                    }
                    value = base + -delta - 7;
                    emit = true;
                }
            }

            private static void init() {
                nameTable = new byte[]{};
            }

            // At the call site T is inferred as RuntimeException, so the compiler requires no
            // throws clause. The cast is erased, so the original throwable is thrown as is, and
            // the declared RuntimeException return is never produced.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public RequestTypes.Base signWith(byte[] bytes, List<String> header, ParamMap params) throws ClientException {
        return fetchWithHeaders(bytes, header, params);
    }

    /**
     * Uses the same null-listener check as sendWith, then hands this requester and the arguments
     * to a PublishTask on the store's executor.
     */
    public void publishWith(final byte[] bytes, final List<String> header, final ButtonReleaseListener listener, final ParamMap params) {
        if (listener == null) {
            throw new IllegalArgumentException(decodeString("", 0, "", "", '\uef8b').intern());
        }
        transport.getExecutor().execute(new PublishTask(this, bytes, header, params, listener));
    }

    // Decodes a string constant
    private static String decodeString(String seedText, int offset, String dataText, String counterText, char mask) {
        char[] counterChars = counterText != null ? counterText.toCharArray() : null;
        char[] data = dataText != null ? dataText.toCharArray() : null;
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        char[] state = seedChars.clone();
        char[] counter = counterChars.clone();
        state[0] ^= mask;
        counter[2] += (char) offset;
        int length = data.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            Scrambler.scramble(state, counter, i);
            out[i] = (char) (int) (data[i] ^ state[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(out);
    }

    /**
     * These keys are mixed into every char decodeString produces; the long widens the XOR, and the
     * char cast keeps only its low 16 bits.
     */
    private static long keyLong = -2783776694193825930L;
    private static int keyInt = 0;
    private static char keyChar = '\0';
}
