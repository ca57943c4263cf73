/*
 * Holds the settings for a client that talks to a server over TLS: a public key, an Android
 * context, a client id, an API key, an endpoint, TLS and trust-manager objects, host verification
 * and chain-validation helpers, hostname lists and a retry count. A caller first constructs the
 * nested Builder, whose constructor validates the required values and throws on any bad one. The
 * caller then uses optional setters in any order and finally build, which copies each Builder
 * field into the final fields of a new PinnedClient. Each class keeps its own pair of static
 * counters that most accessors update without changing what they return.
 */
package util.security;

import android.app.Activity;
import android.content.Context;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import util.a.y.client.ByteSource;
import util.a.y.client.ClientException;
import util.core.sdk.crypto.BlockCipher;
import util.device.security.vault.KeyStoreSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import util.app.core.supplier.ByteSupplier;
import util.app.security.material.ChainValidator;

public class PinnedClient {
    private final String clientId;
    private final String hostName;
    private final String apiKey;
    private final PublicKey publicKey;
    private final Context context;
    private final ByteSource errorListener;
    private final String endpoint;
    private final TlsConfiguration pinStore;
    private final X509TrustManager trustManager;
    private final ByteSupplier hostVerifier;
    private final ChainValidator chainValidator;
    private final List<String> hostnames;
    private final List<String> secondaryHostnames;
    private final KeyStoreSource keyStoreSource;
    /**
     * Read through getMaxRetries, which treats zero or a negative value as 3; the Builder starts
     * it at 3.
     */
    private final int maxRetries;
    /**
     * Key words for the block transform in decode; decode clones it on each call instead of
     * passing this array to the cipher.
     */
    private static int[] cipherKey;
    // Guard counters: evenCounter always holds an even value and oddCounter an odd one,
    // so the trap branches below are never taken.
    private static int evenCounter = 0;
    /**
     * Every write keeps the parity: oddCounter is only set to (evenCounter + odd constant) % 128
     * and evenCounter only to (oddCounter + odd constant) % 128, and an even modulus preserves
     * parity. Int writes are atomic, so a thread racing another still reads a value of the right
     * parity.
     */
    private static int oddCounter = 1;

    static {
        cipherKey = new int[]{};
    }

    /**
     * Runs only from Builder.build, after the Builder constructor has validated the required
     * values. Lists and other objects are stored by reference, so a caller that changes its
     * hostnames list afterwards changes what getHostnames returns.
     */
    private PinnedClient(Builder builder) {
        publicKey = builder.publicKey;
        context = builder.context;
        apiKey = builder.apiKey;
        hostName = builder.hostName;
        clientId = builder.clientId;
        errorListener = builder.errorListener;
        hostVerifier = builder.hostVerifier;
        chainValidator = builder.chainValidator;
        endpoint = builder.endpoint;
        pinStore = builder.pinStore;
        trustManager = builder.trustManager;
        hostnames = builder.hostnames;
        secondaryHostnames = builder.secondaryHostnames;
        keyStoreSource = builder.keyStoreSource;
        maxRetries = builder.maxRetries;
    }

    public X509TrustManager getTrustManager() {
        // With evenCounter at 126, next is 155 and oddCounter becomes 27, odd as required; next is
        // odd on every call, so the null dereference below is not reached.
        int next = evenCounter + 29;
        oddCounter = next % 128;
        X509TrustManager manager = trustManager;
        if (next % 2 == 0) {
            ((PinnedClient) null).baseHashCode();
        }
        return manager;
    }

    public TlsConfiguration getPinStore() {
        // evenCounter + 111 is odd and oddCounter + 35 is then even, so the check on the second
        // value fails and the stored TLS configuration is returned.
        int next = evenCounter + 111;
        oddCounter = next % 128;
        TlsConfiguration store = pinStore;
        next = oddCounter + 35;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            ((PinnedClient) null).baseHashCode();
        }
        return store;
    }

    public String getFixedValue() {
        // oddCounter + 15 is always even, so only the else branch runs, asking decode for the
        // first 7 characters; intern returns the pooled copy of that string.
        int next = oddCounter + 15;
        evenCounter = next % 128;
        String value;
        if (next % 2 != 0) {
            value = decode(new int[]{}, 33).intern();
        } else {
            value = decode(new int[]{}, 7).intern();
        }
        return value;
    }

    public String getClientId() {
        int next = evenCounter + 105;
        oddCounter = next % 128;
        String value = clientId;
        if (next % 2 == 0) {
            ((PinnedClient) null).baseHashCode();
        }
        return value;
    }

    public String getHostName() {
        // Both sums add an odd constant to the odd counter, so next is even and the array-length
        // branch is skipped.
        int next = oddCounter + 61;
        evenCounter = next % 128;
        String value = hostName;
        next = oddCounter + 91;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    public String getApiKey() {
        int next = oddCounter + 57;
        evenCounter = next % 128;
        String value = apiKey;
        next = evenCounter + 45;
        oddCounter = next % 128;
        return value;
    }

    public PublicKey getPublicKey() {
        int next = oddCounter + 11;
        evenCounter = next % 128;
        PublicKey key = publicKey;
        next = oddCounter + 7;
        evenCounter = next % 128;
        return key;
    }

    public Context getContext() {
        // Returns the context chosen by the Builder: for an Activity argument, the object returned
        // by the reflected method instead of the activity.
        int next = evenCounter + 63;
        oddCounter = next % 128;
        Context value = context;
        next = oddCounter + 37;
        evenCounter = next % 128;
        return value;
    }

    public ByteSource getErrorListener() {
        int next = oddCounter + 25;
        evenCounter = next % 128;
        ByteSource listener = errorListener;
        next = oddCounter + 39;
        evenCounter = next % 128;
        return listener;
    }

    public ByteSupplier getHostVerifier() {
        // next is odd, so the division by zero that would raise ArithmeticException is not
        // evaluated.
        int next = evenCounter + 105;
        oddCounter = next % 128;
        ByteSupplier verifier = hostVerifier;
        if (next % 2 == 0) {
            int trap = 43 / 0;
        }
        return verifier;
    }

    public ChainValidator getChainValidator() {
        int next = evenCounter + 19;
        oddCounter = next % 128;
        ChainValidator validator = chainValidator;
        next = evenCounter + 103;
        oddCounter = next % 128;
        return validator;
    }

    public KeyStoreSource getKeyStoreSource() {
        // oddCounter + 83 is even; the null-array access below would throw NullPointerException
        // only for an odd sum.
        int next = oddCounter + 83;
        evenCounter = next % 128;
        KeyStoreSource source = keyStoreSource;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return source;
    }

    public String getEndpoint() {
        int next = evenCounter + 9;
        oddCounter = next % 128;
        String value = endpoint;
        next = oddCounter + 123;
        evenCounter = next % 128;
        return value;
    }

    public List<String> getHostnames() {
        int next = evenCounter + 107;
        oddCounter = next % 128;
        List<String> list = hostnames;
        if (next % 2 == 0) {
            int trap = 15 / 0;
        }
        return list;
    }

    public List<String> getSecondaryHostnames() {
        // Two guards in sequence: evenCounter + 87 is odd and oddCounter + 35 is even, so neither
        // division by zero runs and the list is returned as stored.
        int next = evenCounter + 87;
        oddCounter = next % 128;
        List<String> list = secondaryHostnames;
        if (next % 2 == 0) {
            int trap = 94 / 0;
        }
        next = oddCounter + 35;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 90 / 0;
        }
        return list;
    }

    public int getMaxRetries() {
        // A positive configured value is returned as is; for 0 or a negative count the counter
        // bookkeeping runs and the default 3 is returned, e.g. a maxRetries of -1 yields 3.
        if (maxRetries > 0) {
            return maxRetries;
        }
        int next = evenCounter + 43;
        oddCounter = next % 128;
        next = oddCounter + 5;
        evenCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return 3;
    }

    // Decodes a block-encrypted string constant.
    private static String decode(int[] codes, int length) {
        // Each pair of ints carries four 16-bit chars, high half first. codes must have an even
        // length because index + 1 is read on every pass; the buffer holds twice codes.length
        // chars and the result keeps the first length of them.
        int next = evenCounter + 41;
        oddCounter = next % 128;
        char[] block = new char[4];
        char[] out = new char[codes.length << 1];
        // The cipher works on a copy, so whatever transform does to its key array leaves cipherKey
        // as it was for the next call.
        int[] key = cipherKey.clone();
        int index = 0;
        next = evenCounter + 107;
        oddCounter = next % 128;
        while (index < codes.length) {
            block[0] = (char) (codes[index] >> 16);
            block[1] = (char) codes[index];
            block[2] = (char) (codes[index + 1] >> 16);
            block[3] = (char) codes[index + 1];
            // Transforms the four chars in place with the copied key; they are then stored at
            // out[2 × index] through out[2 × index + 3], so pair k fills chars 4k to 4k + 3.
            BlockCipher.transform(block, key, false);
            out[index << 1] = block[0];
            out[(index << 1) + 1] = block[1];
            out[(index << 1) + 2] = block[2];
            out[(index << 1) + 3] = block[3];
            index += 2;
        }
        return new String(out, 0, length);
    }

    private int baseHashCode() {
        // Plain identity hash; the guard branches call it on a null reference, which would throw
        // NullPointerException if a branch were taken.
        return super.hashCode();
    }

    /**
     * Collects the values for a PinnedClient. Required values go through the constructor; the
     * setters return this for chaining, and a field whose setter is not called stays null, or 3
     * for maxRetries.
     */
    public static class Builder {
        private String clientId;
        private String hostName;
        private String apiKey;
        private PublicKey publicKey;
        private Context context;
        private ByteSource errorListener;
        private String endpoint;
        private TlsConfiguration pinStore;
        private X509TrustManager trustManager;
        private ByteSupplier hostVerifier;
        private ChainValidator chainValidator;
        private KeyStoreSource keyStoreSource;
        private List<String> hostnames;
        private List<String> secondaryHostnames;
        private int maxRetries = 3;
        private static char[] charTable;
        private static int charShift;
        private static boolean decodeFromChars;
        private static boolean decodeFromBytes;
        /**
         * Separate from the outer class's counters but kept by the same rule, evenCounter even and
         * oddCounter odd, so the Builder's guard branches are skipped too.
         */
        private static int evenCounter;
        private static int oddCounter;
        private static byte[] byteTable;
        private static int byteSeed;

        static {
            // Runs first so byteTable and byteSeed are set before the constructor decodes any
            // reflection name.
            initByteTable();
            evenCounter = 0;
            oddCounter = 1;
            charTable = new char[]{};
            charShift = 12;
            // Both flags are set true and nothing changes them afterwards, so decode always takes
            // its byte-array path.
            decodeFromBytes = true;
            decodeFromChars = true;
        }

        /**
         * Validates in a fixed order: key present, RSA exponent and modulus present with the
         * modulus at least 2048 bits, context present and of the expected type, then clientId,
         * apiKey and endpoint all non-null and non-empty. The first failure ends construction, and
         * any Throwable, checked or not, is rethrown unchanged through sneakyThrow.
         */
        public Builder(Context context, String clientId, PublicKey publicKey, String apiKey, String endpoint) throws ClientException {
            try {
                if (publicKey == null) {
                    throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                }
                // Only RSA keys get the structure and size checks; other key types pass with just
                // the null check.
                if (publicKey instanceof RSAPublicKey) {
                    if (((RSAPublicKey) publicKey).getPublicExponent() == null) {
                        throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                    }
                    if (((RSAPublicKey) publicKey).getModulus() == null) {
                        throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                    }
                    // Rebuilding the BigInteger from its two's-complement bytes gives the same
                    // modulus, so this measures the modulus size: a 1024-bit modulus gives 1024
                    // and is rejected, a 2048-bit one passes.
                    if (new BigInteger(((RSAPublicKey) publicKey).getModulus().toByteArray()).bitLength() < 2048) {
                        throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                    }
                }
                if (context == null) {
                    throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                }
                if (context instanceof Activity) {
                    Context appContext;
                    try {
                        // byteSeed is 201, so 201 & 7 gives 1, and decodeName(1, 1, 1) builds a
                        // 23-byte class name.
                        byte classKey = (byte) (byteSeed & 7);
                        Class<?> contextClass = Class.forName(decodeName(classKey, classKey, classKey));
                        byte methodKey = (byte) 0;
                        // Invokes a no-argument method, named by decodeName(0, 0, 0), on the
                        // activity and stores its result in place of the activity.
                        appContext = (Context) contextClass.getMethod(decodeName(methodKey, methodKey, methodKey), null).invoke(context, null);
                    } catch (Throwable e) {
                        // Reflection wraps errors raised by the invoked method, for example in
                        // InvocationTargetException, so the cause is rethrown when present to
                        // surface the original error.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    this.context = appContext;
                } else {
                    byte classKey = (byte) (byteSeed & 7);
                    // A non-Activity context must be an instance of the same reflectively loaded
                    // class and is kept as given.
                    if (!Class.forName(decodeName(classKey, classKey, classKey)).isInstance(context)) {
                        throw new IllegalArgumentException(decode(null, null, 127, "").intern());
                    }
                    this.context = context;
                }
                // The three strings and the key are stored together only after every check has
                // passed; a null or empty string falls through to the throw below.
                if (clientId != null && clientId.length() != 0 && apiKey != null && apiKey.length() != 0 && endpoint != null && endpoint.length() != 0) {
                    this.endpoint = endpoint;
                    this.publicKey = publicKey;
                    this.clientId = clientId;
                    this.apiKey = apiKey;
                    return;
                }
                throw new IllegalArgumentException(decode(null, null, 127, "").intern());
            } catch (Throwable e) {
                // sneakyThrow never returns; writing throw lets the constructor end here without
                // further code.
                throw sneakyThrow(e);
            }
        }

        public Builder setErrorListener(ByteSource errorListener) {
            // Stores the listener and returns this; evenCounter + 37 is odd, so the null call
            // below is skipped.
            int next = oddCounter + 75;
            evenCounter = next % 128;
            this.errorListener = errorListener;
            next = evenCounter + 37;
            oddCounter = next % 128;
            if (next % 2 == 0) {
                ((Builder) null).baseHashCode();
            }
            return this;
        }

        public Builder setHostVerifier(ByteSupplier hostVerifier) {
            int next = evenCounter + 57;
            oddCounter = next % 128;
            this.hostVerifier = hostVerifier;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return this;
        }

        public Builder setHostName(String hostName) {
            int next = evenCounter + 17;
            oddCounter = next % 128;
            this.hostName = hostName;
            next = oddCounter + 23;
            evenCounter = next % 128;
            if (next % 2 != 0) {
                ((Builder) null).baseHashCode();
            }
            return this;
        }

        /**
         * Sets the TLS configuration and trust manager in one call, so both come from the same
         * caller.
         */
        public Builder setPinStore(TlsConfiguration pinStore, X509TrustManager trustManager) {
            int next = evenCounter + 113;
            oddCounter = next % 128;
            this.trustManager = trustManager;
            this.pinStore = pinStore;
            if (next % 2 == 0) {
                ((Builder) null).baseHashCode();
            }
            next = evenCounter + 91;
            oddCounter = next % 128;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return this;
        }

        public Builder setHostnames(List<String> hostnames) {
            int next = evenCounter + 123;
            oddCounter = next % 128;
            this.hostnames = hostnames;
            if (next % 2 == 0) {
                int trap = 70 / 0;
            }
            return this;
        }

        public PinnedClient build() throws ClientException {
            // Each call returns a new PinnedClient sharing the Builder's object references;
            // evenCounter + 69 is odd, so the guard after it is skipped.
            PinnedClient client = new PinnedClient(this);
            int next = evenCounter + 69;
            oddCounter = next % 128;
            if (next % 2 == 0) {
                ((Builder) null).baseHashCode();
            }
            return client;
        }

        // Decodes a string constant through the shared character table.
        private static String decode(String charsText, int[] codes, int offset, String bytesText) {
            try {
                // Characters are read back to front: output index i comes from input position
                // length − 1 − i, mapped through charTable and reduced by charShift. The byte path
                // indexes the table with byte + offset, the char and int paths with value −
                // offset.
                int next = oddCounter + 85;
                evenCounter = next % 128;
                byte[] bytes = null;
                if (bytesText != null) {
                    bytes = bytesText.getBytes("");
                }
                char[] chars = null;
                if (charsText != null) {
                    next = evenCounter + 107;
                    oddCounter = next % 128;
                    chars = charsText.toCharArray();
                    if (next % 2 == 0) {
                        int trap = 27 / 0;
                    }
                }
                char[] table = charTable;
                int shift = charShift;
                if (decodeFromBytes) {
                    next = evenCounter + 27;
                    oddCounter = next % 128;
                    // bytesText must be non-null whenever this path runs, since bytes stays null
                    // otherwise and bytes.length would fail.
                    int length = bytes.length;
                    char[] out = new char[length];
                    int index = 0;
                    next = oddCounter + 59;
                    evenCounter = next % 128;
                    while (index < length) {
                        // With length 3, out[0] uses bytes[2] and out[2] uses bytes[0], so the
                        // input is read in reverse.
                        out[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                        index++;
                        next = oddCounter + 35;
                        evenCounter = next % 128;
                    }
                    return new String(out);
                }
                if (decodeFromChars) {
                    int length = chars.length;
                    char[] out = new char[length];
                    for (int index = 0; index < length; index++) {
                        out[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
                    }
                    return new String(out);
                }
                int length = codes.length;
                char[] out = new char[length];
                int index = 0;
                while (index < length) {
                    next = oddCounter + 39;
                    evenCounter = next % 128;
                    out[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                    index++;
                }
                return new String(out);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Decodes a class or method name used for reflection.
        private static String decodeName(byte lengthKey, int valueKey, int indexKey) {
            // The three keys set the start index into byteTable, the first output byte when a
            // table is present, and the size: 2 × lengthKey + 21, so key 1 yields 23 bytes and key
            // 0 yields 21.
            int index = 25 - 22 * indexKey;
            int value = 103 - 6 * valueKey;
            int size = 2 * lengthKey;
            size += 21;
            byte[] table = byteTable;
            int position = 0;
            byte[] out = new byte[size];
            size--;
            int previous = 0;
            int delta = 0;
            boolean emit;
            // With no table the first byte is computed from index and value by the step rule
            // instead of being written directly.
            if (table == null) {
                previous = index;
                delta = value;
                emit = false;
            } else {
                emit = true;
            }
            while (true) {
                if (emit) {
                    index++;
                    out[position] = (byte) value;
                    // size was lowered to the last valid position, so the loop stops right after
                    // filling out[size] and each slot is written once.
                    if (position++ == size) {
                        // This constructor widens each byte to a char with a zero high byte,
                        // giving chars from 0 to 255.
                        return new String(out, 0);
                    }
                    previous = value;
                    // index was advanced before the write, so each later byte uses the next table
                    // entry: byte k+1 = byte k − table[index] − 8, truncated to a byte.
                    delta = table[index];
                    emit = false;
                    continue;
                }
                value = previous + -delta - 8;
                emit = true;
            }
        }

        private static void initByteTable() {
            byteTable = new byte[]{};
            byteSeed = 201;
        }

        /**
         * Rethrows any Throwable without wrapping; the cast to T is erased at runtime, so checked
         * exceptions leave methods that do not declare them. The RuntimeException return type lets
         * callers write throw sneakyThrow(e).
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private int baseHashCode() {
            return super.hashCode();
        }
    }
}
