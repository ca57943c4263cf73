/*
 * Builds Apache HTTP clients aimed at one URL. createWithContext sets timeouts from the
 * TlsConfiguration, turns off stale checks and redirects, and sets the user agent. It then
 * registers a single scheme backed by either SecureSocketFactory or the plain socket factory, and
 * wraps a ThreadSafeClientConnManager in a ConfiguredHttpClient. That client pulls
 * MAIN_THREAD_GUARD into its request processor through getMainThreadGuard, so a request made on
 * the main looper thread fails with a RuntimeException. Scheme names and the guard's message are
 * rebuilt at run time, by decodeString from stringTable and by the guard's own decode. The static
 * counters factoryCounter and factoryState are rewritten mod 128 by create, createWithContext,
 * getMainThreadGuard and decodeString.
 */
package util.net.http;

import android.content.Context;
import android.os.Looper;

import java.net.URL;
import java.util.List;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;

public class HttpClientFactory {
    // Rejects requests issued from the main looper.
    static final HttpRequestInterceptor MAIN_THREAD_GUARD;
    /**
     * Character source that decodeString slices; initStringTable fills it from the static block
     * before any create call can decode through it.
     */
    private static char[] stringTable;
    /**
     * Counters shared across the factory's static methods; each update keeps them in 0..127 by
     * taking the value mod 128.
     */
    static int factoryCounter = 0;
    static int factoryState;

    static {
        factoryState = 1;
        initStringTable();
        // A single interceptor instance serves every ConfiguredHttpClient; it keeps its own decode
        // table and counters in static fields of the anonymous class.
        MAIN_THREAD_GUARD = new HttpRequestInterceptor() {
            private static char[] guardTable;
            private static int guardOffset;
            private static boolean useChars;
            private static boolean useBytes;
            private static int guardCounter = 0;
            private static int guardState = 1;

            static {
                // guardOffset is subtracted from each character looked up in the table. useBytes
                // selects the byte path in decode, and useChars chooses between the char and int
                // paths only when useBytes is false.
                guardTable = new char[]{};
                guardOffset = 39;
                useBytes = true;
                useChars = true;
            }

            // Runs before each request is sent. It throws only when the calling thread has a
            // looper and that looper is the main one, so background threads, with or without a
            // looper, pass.
            public void process(HttpRequest request, HttpContext context) {
                int unused = 2 % 2;
                // guardCounter 0 gives 109, which is odd and takes the direct looper check.
                int next = guardCounter + 109;
                guardState = next % 128;
                checkLooper: {
                    switch (next % 2 == 0 ? 69 : 96) {
                        case 96:
                            // A thread with no looper gets null from myLooper, and breaking out
                            // here skips the main-looper test.
                            switch (Looper.myLooper() != null ? 57 : 3) {
                                case 57:
                                    break;
                                default:
                                    break checkLooper;
                            }
                            break;
                        default:
                            {
                                Looper looper = Looper.myLooper();
                                int branch;
                                try {
                                    int length = ((Object[]) null).length;
                                    branch = looper != null ? 87 : 94;
                                } catch (Throwable e) {
                                    throw e;
                                }
                                switch (branch) {
                                    case 94:
                                        break checkLooper;
                                    default:
                                        break;
                                }
                                break;
                            }
                    }
                    // Comparing by identity works because each thread has at most one Looper and
                    // the main looper is a single object.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // The exception message comes from decode with shift 127 and the byte
                        // argument.
                        throw new RuntimeException(decode(null, 127, null,
                                "")
                                .intern());
                    }
                }
                // after is guardCounter + 61; guardCounter 0 gives 61, which is odd and returns
                // directly.
                int after = guardCounter + 61;
                guardState = after % 128;
                switch (after % 2 == 0 ? 0 : 1) {
                    case 0:
                        try {
                            int length = ((Object[]) null).length;
                            return;
                        } catch (Throwable e) {
                            throw e;
                        }
                    default:
                        return;
                }
            }

            // Decodes a string from the char, int or byte codes against the guard table.
            private static String decode(String chars, int base, int[] codes, String bytes) {
                // Only one of the three sources is read: bytes when useBytes is set, otherwise
                // chars when useChars is set, otherwise codes. Output position i takes the source
                // code at length - 1 - i, so the output is the source reversed. That code,
                // combined with shift, indexes the guard table, and guardOffset is then
                // subtracted.
                try {
                    Object byteSource = bytes;
                    Object charSource = chars;
                    int unused = 2 % 2;
                    switch (byteSource != null ? 0 : 1) {
                        case 1:
                            break;
                        default:
                            {
                                int next = guardCounter + 1;
                                guardState = next % 128;
                                if (next % 2 == 0) {}
                                byteSource = ((String) byteSource).getBytes("");
                                int junk = 2 % 2;
                                break;
                            }
                    }
                    byte[] byteCodes = (byte[]) byteSource;
                    switch (charSource != null ? 53 : 20) {
                        case 53:
                            charSource = ((String) charSource).toCharArray();
                            break;
                        default:
                            break;
                    }
                    // Strings are turned into arrays up front so the paths below index plain
                    // arrays; a null argument stays null.
                    char[] charCodes = (char[]) charSource;
                    int shift = base;
                    int[] intCodes = codes;
                    byte[] byteCodesCopy = byteCodes;
                    char[] table = guardTable;
                    int offset = guardOffset;
                    switch (useBytes ? 0 : 1) {
                        case 1:
                            {
                                if (useChars) {
                                    int next = guardState + 103;
                                    guardCounter = next % 128;
                                    char[] source;
                                    int length;
                                    char[] result;
                                    int index;
                                    switch (next % 2 != 0 ? 8 : 17) {
                                        case 17:
                                            source = charCodes;
                                            result = new char[length = charCodes.length];
                                            index = 0;
                                            break;
                                        default:
                                            source = charCodes;
                                            result = new char[length = charCodes.length];
                                            index = 1;
                                            break;
                                    }
                                    int junk = 2 % 2;
                                    while (true) {
                                        switch (index < length ? 0 : 1) {
                                            case 1:
                                                return new String(result);
                                            default:
                                                // With length 3, position 0 reads source[2] and
                                                // position 2 reads source[0].
                                                result[index] = (char) (table[source[length - 1 - index] - shift] - offset);
                                                index++;
                                                continue;
                                        }
                                    }
                                }
                                int[] source = intCodes;
                                int length;
                                char[] result = new char[length = intCodes.length];
                                int index = 0;
                                int next = guardState + 119;
                                guardCounter = next % 128;
                                if (next % 2 != 0) {
                                    int junk = 2 + 4;
                                } else {
                                    int junk = 2 % 2;
                                }
                                for (; index < length; index++) {
                                    result[index] = (char) (table[source[length - 1 - index] - shift] - offset);
                                }
                                return new String(result);
                            }
                        default:
                            {
                                byte[] source = byteCodesCopy;
                                int length;
                                char[] result = new char[length = byteCodesCopy.length];
                                int index = 0;
                                while (true) {
                                    switch (index < length ? 1 : 0) {
                                        case 1:
                                            {
                                                int next = guardState + 85;
                                                guardCounter = next % 128;
                                                if (next % 2 != 0) {
                                                    result[index] = (char) (table[source[length >> 1 << index] >> shift] - offset);
                                                    index += 53;
                                                    continue;
                                                }
                                                // The byte source adds shift to the code, where the
                                                // char and int paths subtract it.
                                                result[index] = (char) (table[source[length - 1 - index] + shift] - offset);
                                                index++;
                                                continue;
                                            }
                                        default:
                                            return new String(result);
                                    }
                                }
                            }
                    }
                } catch (Throwable thrown) {
                    throw HttpClientFactory.sneakyThrow(thrown);
                }
            }
        };
        // ~55 is -56, so next is factoryCounter + 55; with factoryCounter 0 this is 55, which is
        // odd, and the block ends with no further work.
        int next = factoryCounter - ~-(-55) - 1;
        factoryState = next % 128;
        switch (next % 2 == 0 ? 33 : 47) {
            case 33:
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
    }

    /**
     * Public entry point; it passes a null Android Context to createWithContext and returns what
     * that builds.
     */
    public static DefaultHttpClient create(TrustManager trustManager, String userAgent, List<String> list, URL url, TlsConfiguration pinStore)
            throws ClientSetupException {
        int unused = 2 % 2;
        // ~79 is -80, so next is factoryCounter + 79; factoryCounter 0 gives 79, which is odd and
        // takes the plain call.
        int next = factoryCounter - ~79 - 1;
        factoryState = next % 128;
        DefaultHttpClient client;
        switch (next % 2 == 0 ? 35 : 66) {
            case 35:
                client = createWithContext(trustManager, userAgent, null, list, url, pinStore);
                try {
                    int junk = 24 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                client = createWithContext(trustManager, userAgent, null, list, url, pinStore);
                break;
        }
        return client;
    }

    /**
     * Builds params first, then a one-entry scheme registry chosen by the URL's protocol, then a
     * pooled manager and a ConfiguredHttpClient over both. pinStore and url are dereferenced
     * without null checks, so both must be non-null.
     */
    static DefaultHttpClient createWithContext(TrustManager trustManager, String userAgent, Context context, List<String> list, URL url,
            TlsConfiguration pinStore) throws ClientSetupException {
        int unused = 2 % 2;
        BasicHttpParams params = new BasicHttpParams();
        // Stale checking is off, so pooled connections are reused without the extra read that
        // probes them first.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // The same timeout, in milliseconds, bounds both connecting and each socket read.
        HttpConnectionParams.setConnectionTimeout(params, pinStore.getTimeout());
        HttpConnectionParams.setSoTimeout(params, pinStore.getTimeout());
        // Each socket gets an 8192-byte buffer.
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Redirects are off, so 3xx responses go back to the caller instead of being followed.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry registry = new SchemeRegistry();
        // The protocol is compared, ignoring case, with a name decoded from the string table. A
        // match selects the secure socket factory built from trustManager and list; any other
        // protocol falls to the plain factory.
        if (url.getProtocol().equalsIgnoreCase(decodeString("", false, new int[]{}).intern())) {
            SecureSocketFactory socketFactory = new SecureSocketFactory(trustManager, list);
            String schemeName = decodeString("", false, new int[]{}).intern();
            int port;
            // URL.getPort returns -1 when the URL has no explicit port, so 443 is used as the
            // scheme default in that case.
            if (url.getPort() == -1) {
                port = 443;
            } else {
                port = url.getPort();
                // ~31 is -32, so next is factoryState + 31.
                int next = factoryState - ~-(-31) - 1;
                factoryCounter = next % 128;
                switch (next % 2 != 0 ? 26 : 6) {
                    case 26:
                        {
                            int junk = 3 >>> 5;
                            break;
                        }
                    default:
                        {
                            int junk = 2 % 2;
                            break;
                        }
                }
            }
            // The scheme carries the URL's port as its default, so requests that omit a port
            // connect there.
            registry.register(new Scheme(schemeName, socketFactory, port));
            int junk = 2 % 2;
        } else {
            // Any other protocol is registered under a separately decoded name, with the plain
            // socket factory and a default port of 80.
            String schemeName = decodeString("\0\0\0\0", true, new int[]{}).intern();
            PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
            int port;
            if (url.getPort() == -1) {
                port = 80;
                int next = factoryCounter + 3;
                factoryState = next % 128;
                switch (next % 2 == 0 ? 78 : 96) {
                    case 96:
                        {
                            int junk = 2 % 2;
                            break;
                        }
                    default:
                        {
                            int junk = 5 % 5;
                            break;
                        }
                }
            } else {
                port = url.getPort();
                int next = factoryState + 7;
                factoryCounter = next % 128;
                switch (next % 2 != 0 ? 35 : 83) {
                    case 35:
                        {
                            int junk = 5 - ~-2 - 1;
                            break;
                        }
                    default:
                        {
                            int junk = 2 % 2;
                            break;
                        }
                }
            }
            registry.register(new Scheme(schemeName, socketFactory, port));
        }
        // ThreadSafeClientConnManager pools connections per route, so the returned client can be
        // shared across threads; the same params go to both the manager and the client.
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, registry);
        ConfiguredHttpClient client = new ConfiguredHttpClient(connectionManager, params);
        // next is factoryState + 61; factoryState 1 gives 62, which is even and returns at once.
        int next = factoryState + 61;
        factoryCounter = next % 128;
        switch (next % 2 != 0 ? 21 : 29) {
            case 29:
                return client;
            default:
                try {
                    ((HttpClientFactory) null).superHashCode();
                    return client;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Gives ConfiguredHttpClient the single shared guard, so every client's processor holds the
     * same interceptor instance.
     */
    static HttpRequestInterceptor getMainThreadGuard() {
        int unused = 2 % 2;
        int next = factoryState + 21;
        factoryCounter = next % 128;
        if (next % 2 != 0) {}
        HttpRequestInterceptor interceptor = MAIN_THREAD_GUARD;
        int state = factoryState;
        // (s ^ 83) + ((s & 83) << 1) equals s + 83; factoryState 1 gives 82 + 2 = 84.
        int mixed = (state ^ 0x53) + ((state & 0x53) << 1);
        factoryCounter = mixed % 128;
        if (mixed % 2 != 0) {}
        return interceptor;
    }

    // Decodes a slice of the string table; layout holds start, length, delta and rotation.
    private static String decodeString(String flags, boolean reverse, int[] layout) {
        // When flags is non-null, it becomes one byte per char, and each byte picks that
        // character's transform. The steps run in a fixed order: slice, per-character transform,
        // left rotation, reversal, then subtracting delta; reordering them changes the output.
        try {
            Object flagSource = flags;
            int unused = 2 % 2;
            int next = factoryCounter + 109;
            factoryState = next % 128;
            if (next % 2 == 0) {}
            switch (flagSource != null ? 0 : 1) {
                case 0:
                    {
                        flagSource = ((String) flagSource).getBytes("");
                        int junk = 2 % 2;
                        break;
                    }
                default:
                    break;
            }
            byte[] flagBytes = (byte[]) flagSource;
            boolean reversed = reverse;
            int[] layoutCopy = layout;
            // layout needs at least four entries, and start and length must lie inside stringTable
            // or arraycopy throws.
            int start = layoutCopy[0];
            int length = layoutCopy[1];
            int delta = layoutCopy[2];
            int rotation = layoutCopy[3];
            char[] table = stringTable;
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            if (flagBytes != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                int index = 0;
                while (true) {
                    switch (index < length ? 1 : 0) {
                        case 0:
                            chars = decoded;
                            break;
                        default:
                            {
                                // A flag byte of 1 selects a transform by the parity of
                                // factoryCounter + 5; any other flag byte gives twice the source
                                // char minus the previous decoded char.
                                if (flagBytes[index] == 1) {
                                    int step = factoryCounter + 5;
                                    factoryState = step % 128;
                                    switch (step % 2 == 0 ? 46 : 77) {
                                        case 77:
                                            // Twice the source char plus one, minus the previous
                                            // decoded char; for example, source 5 after previous 6
                                            // gives 5.
                                            decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                                            break;
                                        default:
                                            decoded[index] = (char) (chars[index] / 1 - 0 >>> previous);
                                            break;
                                    }
                                } else {
                                    // For example, source 3 with previous 0 gives 6.
                                    decoded[index] = (char) ((chars[index] << 1) - previous);
                                    int junk = 2 % 2;
                                }
                                // previous carries each result into the next character, so
                                // changing one char alters all the chars that follow it.
                                previous = decoded[index];
                                index++;
                                int junk = 2 % 2;
                                continue;
                            }
                    }
                    break;
                }
            }
            // Rotates left by rotation places: with abcde and rotation 2, chars becomes cdeab. The
            // copy is needed because the source and target ranges would overlap.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            // Reversal comes after rotation, so abcde with rotation 2 and reverse set ends as
            // baedc.
            if (reversed) {
                char[] copy = new char[length];
                for (int i = 0; i < length; i++) {
                    copy[i] = chars[length - i - 1];
                }
                chars = copy;
            }
            // A positive delta is subtracted from every char; zero or a negative value leaves the
            // chars unchanged.
            switch (delta > 0 ? 1 : 0) {
                case 1:
                    {
                        int step = factoryState + 23;
                        factoryCounter = step % 128;
                        if (step % 2 != 0) {}
                        for (int i = 0; i < length; i++) {
                            chars[i] -= layoutCopy[2];
                        }
                        break;
                    }
                default:
                    break;
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called from the static block before MAIN_THREAD_GUARD is built.
     */
    static void initStringTable() {
        stringTable = new char[]{};
    }

    /**
     * The erased cast rethrows any Throwable, checked ones included, without a throws clause;
     * callers write throw sneakyThrow(e) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns Object's identity hash code through super.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
