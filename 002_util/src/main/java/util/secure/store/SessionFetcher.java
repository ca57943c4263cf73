/*
 * Runs one background request: after a two-second pause it checks that a base URL and four
 * required values are set, sends the page path through an AppContext built from the shared value
 * map and TLS settings, then keeps the response headers and body and records an error code and
 * message. Callers set values through the setters, call start(), and read the getters once the
 * callback has run; the callback runs on this thread whether or not the request was made. A static
 * CookieManager is installed once as the process-wide default cookie handler and is shared by
 * every instance.
 */
package util.secure.store;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import util.sdk.impl.transport.AppContext;
import util.app.error.CodedException;
import util.codec3.DebugLog;
import util.device.probe.SecureStringImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The request runs on this thread, so all setters and setCallback must be called before start().
 */
class SessionFetcher extends Thread
{
    boolean                          enabled;
    /**
     * 0 after a passed configuration check, 1 if the check failed, 2 for network or I/O failure, 3
     * for a SecurityException or a matched response marker, 4 for any other exception or a missing
     * page URL.
     */
    private int                     errorCode;
    private String                  errorMessage;
    private SecureString baseUrl  = null;
    private List<HttpCookie>        cookies   = null;
    private String                  pageUrl   = null;
    private String                  responseBody = "";
    private Hashtable <String,String>   headers   = null;
    /**
     * Built by parseHeaders as one string per header value; it is only appended to, never reset.
     */
    private String                  rawHeaders = null;
    private Runnable                callback;


    // keys that must hold a non-blank value before a request is made
    private String []  SESSION_IDS = {decodeChars(16, '\0', 0).intern(),
                                      decodeChars(12, '\ua309', 16).intern(),
                                      decodeChars(10, '\0', 28).intern(),
                                      decodeChars(6, '\0', 38).intern()};
    /**
     * Handed to AppContext unchanged on each run.
     */
    private DskppTlsConfiguration tlsConfig = null;

    /**
     * The constructor puts values under the first and third SESSION_IDS keys and one other key;
     * setUserName and setAuthToken fill the second and fourth, so all four setters' keys must end
     * non-blank for run to send.
     */
    public SessionFetcher(boolean en, final DskppTlsConfiguration tlsConfig)
    {
        errorMessage = decodeChars(2, '\u9d84', 44).intern();
        enabled = en;
        secureValues = new HashMap<String, SecureString>();
        secureValues.put(decodeChars(10, '\0', 28).intern(), new SecureStringImpl(decodeChars(39, '\u9a7f', 46).intern()));
        secureValues.put(decodeChars(16, '\0', 0).intern(), new SecureStringImpl(decodeChars(5, '\0', 85).intern()));
        secureValues.put(decodeChars(10, '\ue445', 90).intern(), new SecureStringImpl(decodeChars(10, '\0', 100).intern()));

        this.tlsConfig = tlsConfig;

        initCookieManager();
    }


    /**
     * Static, so the first instance creates it and later instances reuse the same cookie store.
     */
    static CookieManager cookieManager    = null;
    /**
     * Passed whole to AppContext, so every value put here by the constructor or a setter travels
     * with the request.
     */
    private Map<String, SecureString>  secureValues;

    /**
     * The null check makes this a one-time setup; setDefault makes the manager the JVM-wide
     * handler, and ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that
     * sent them.
     */
    private void initCookieManager()
    {
        if (cookieManager == null)
        {

            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);

        }
    }

    private void clearCookies()
    {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * A null or empty list empties the shared cookie store and leaves the field null; otherwise
     * the cookies are not added to the store but folded into one secure value.
     */
    public void setCookies(List<HttpCookie> cos)
    {
        cookies = cos;
        if ((cookies == null) || (cookies.size() <= 0))
        {
            clearCookies();
            cookies = null;
            return;
        }else{
            for (int i = 0; i < cookies.size(); i++){
                HttpCookie cookie = cookies.get(i);
                DebugLog.logWithTag(false, getClass(), decodeChars(33, '\u073f', 110).intern() + cookie.getName() +
                    decodeChars(7, '\0', 143).intern() + cookie.getPath() +
                    decodeChars(10, '\u0815', 150).intern());
                // The same key is used on every pass, so the entries accumulate under one map
                // slot.
                String cookieKey = decodeChars(6, '\0', 161).intern();
                // At i == 0 the prefix is empty, so any earlier value from a previous call is
                // replaced; at i > 0 the text built so far is read back and extended, e.g. three
                // cookies yield one string with three cookie, path and separator groups.
                secureValues.put(cookieKey,
                                 new SecureStringImpl((i > 0 ? secureValues.get(cookieKey).toString() : "") + cookie.toString() + decodeChars(1, '\u3e96', 160).intern() +
                                                      cookie.getPath() + decodeChars(10, '\u0815', 150).intern()));
            }
        }
    }

    public void setBaseUrl(final SecureString bUrl)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(8, '\u2957', 167).intern() + bUrl);
        this.baseUrl = bUrl;
    }


    /**
     * A null or empty id is ignored and any earlier value is kept; the same rule holds for the
     * other string setters below.
     */
    public void setUserName(final String id)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(16, '\u77b7', 175).intern() + id);
        if (id != null)
        {
            if (id.length() > 0)
            {
                secureValues.put(decodeChars(12, '\ua309', 16).intern(), new SecureStringImpl(id));
            }
        }
    }

    public void setAuthToken(final String x)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(11, '\0', 191).intern());
        if (x != null)
        {
            if (x.length() > 0)
            {
                secureValues.put(decodeChars(6, '\0', 38).intern(), new SecureStringImpl(x));
            }
        }
    }

    public void setUrl(final String url)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(9, '\0', 202).intern() + url);
        pageUrl = url;
    }

    public void setDomain(final String domain)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(17, '\u1aac', 211).intern() + domain);
        if (domain != null)
        {
            if (domain.length() > 0)
            {
                secureValues.put(decodeChars(13, '\udfd3', 228).intern(), new SecureStringImpl(domain));
            }
        }
    }

    public void setSessionId(final String id)
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(11, '\u5381', 241).intern());
        if (id != null)
        {
            if (id.length() > 0)
            {
                secureValues.put(decodeChars(6, '\u04d2', 252).intern(), new SecureStringImpl(id));
            }
        }
    }

    public int getErrorCode()
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(15, '\u9ad7', 258).intern() + errorCode);
        return errorCode;
    }

    public String getResponseBody()
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(9, '\ub718', 273).intern() + responseBody);
        return responseBody;
    }

    public String getRawHeaders()
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(15, '\0', 282).intern());
        return rawHeaders;
    }

    public Hashtable<String, String> getHeaders()
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(19, '\u53a7', 297).intern());
        return headers;
    }



    /**
     * Missing configuration skips the request but still runs the callback, so callers learn the
     * outcome only through getErrorCode and the error message.
     */
    @Override
    public void run()
    {
        DebugLog.logWithTag(false, getClass(), decodeChars(14, '\0', 316).intern());
        try
        {
            // The two-second pause happens before the configuration check, so setters called after
            // start() but within the pause can still take effect.
            sleep(2000L);
        } catch (InterruptedException e1)
        {
            // an interrupted wait does not stop the request
        }


        // isConfigured also sets errorCode to 0 or 1, which the request branch then overwrites
        // only on failure or a matched marker.
        if (isConfigured())
        {
            // A new client is built per run from the current map and TLS settings.
            AppContext ssDSKPPClient = new AppContext(secureValues, tlsConfig);

            DebugLog.logWithTag(false, getClass(), secureValues.keySet().toString());
            SecureString src = null;
            if (pageUrl != null)
            {

                try
                {
                    // baseUrl is read as text and parsed, so a malformed URL raises
                    // MalformedURLException and is caught as an IOException with code 2.
                    src = ssDSKPPClient.sendMessage(new URL(baseUrl.toString()), pageUrl);
                    DebugLog.logWithTag(false, getClass(), pageUrl);
                    // Headers are parsed before the body is decoded, so they are kept even when
                    // decoding fails.
                    parseHeaders(ssDSKPPClient);
                    DebugLog.logWithTag(false, getClass(), headers.keySet().toString());
                    responseBody = new String(src.toByteArray(), decodeChars(8, '\0', 375).intern());
                    DebugLog.logWithTag(false, getClass(), responseBody);

                    // Can turn a successful response into error code 3.
                    handleRedirect(responseBody);
                } catch (IdpNetworkException e)
                {
                    DebugLog.logWithTag(true, getClass(), decodeChars(29, '\0', 383).intern() + e);
                    errorCode = 2;
                    errorMessage = e.toString();
                } catch (IOException e)
                {
                    DebugLog.logWithTag(true, getClass(), decodeChars(29, '\0', 383).intern() + e);
                    errorCode = 2;
                    errorMessage = e.toString();
                } catch (SecurityException e)
                {
                    DebugLog.logWithTag(true, getClass(), decodeChars(33, '\uc9ba', 412).intern() + e);
                    errorCode = 3;
                    errorMessage = e.toString();
                } catch (Exception e)
                {
                    DebugLog.logWithTag(true, getClass(), decodeChars(30, '\ub116', 445).intern() + e);
                    errorCode = 4;
                    errorMessage = e.toString();
                } finally
                {
                    // The secure response buffer is wiped on every path once its bytes have been
                    // copied into responseBody.
                    if (src != null)
                    {
                        src.wipe();
                    }

                }
            } else
            {
                errorCode = 4;
                errorMessage = decodeChars(20, '\0', 475).intern();
            }
            // Runs after the error fields are final, so the callback can read them directly.
            if (callback != null)
            {
                callback.run();
            }
        } else
        {
            DebugLog.logWithTag(false, getClass(), decodeChars(24, '\0', 330).intern());
            if (callback != null)
            {
                DebugLog.logWithTag(false, getClass(), decodeChars(21, '\0', 354).intern());
                callback.run();
            }
        }
    }

    /**
     * Each key is lowercased with Locale.US; when a key has several values, or two keys differ
     * only in case, the last value put wins in headers, while rawHeaders gets every pair. Null
     * keys and null values are skipped.
     */
    private void parseHeaders(final AppContext ctx)
    {

        Map<String, List<String>> headersMap = ctx.getHeaders();
        headers = new Hashtable <String, String>();

        for (Iterator<String> i = headersMap.keySet().iterator(); i.hasNext(); )
        {
            String key = i.next();
            List<String> tmpList = headersMap.get(key);
            for (int j = 0; j < tmpList.size(); j++)
            {
                final String value = tmpList.get(j);
                if (key != null)
                {
                    if (value != null)
                    {
                        headers.put(key.toLowerCase(Locale.US), value);
                        rawHeaders += decodeChars(8, '\uba1d', 495).intern() +
                                      key +
                                      decodeChars(8, '\u4867', 503).intern() +
                                      value +
                                      decodeChars(1, '\u1301', 511).intern();
                    }

                }
            }
        }

    }


    /**
     * Reads the shared store for the base URL, so it reflects cookies the default handler
     * collected from any instance; it throws URISyntaxException if the base URL is not a valid
     * URI.
     */
    public ArrayList<HttpCookie> getCookiesForUrl() throws URISyntaxException, CodedException
    {
        URI uri = new URI(baseUrl.toString());
        List<HttpCookie> list = cookieManager.getCookieStore().get(uri);

        // The copy gives the caller a separate list whose changes do not touch the store's list.
        ArrayList<HttpCookie> tmpList = new ArrayList<HttpCookie>();
        for (int i = 0; i < list.size(); i++)
        {

            tmpList.add(list.get(i));
        }
        return tmpList;
    }

    /**
     * Checks are ordered and stop at the first failure: base URL first, then each required key in
     * array order, with the failing key's name appended to the message.
     */
    private boolean isConfigured()
    {
        // Set first so every false return leaves code 1 without setting it in each branch.
        errorCode = 1;
        DebugLog.logWithTag(false, getClass(), decodeChars(16, '\u97f1', 512).intern());
        if (null == baseUrl)
        {
            errorMessage = decodeChars(15, '\0', 528).intern();
            return false;
        }

        for (String name : SESSION_IDS)
        {
            SecureString value = secureValues.get(name);
            // isBlank trims, so a value of only spaces counts as missing.
            if (value == null || isBlank(value.toString()))
            {
                errorMessage = decodeChars(20, '\0', 543).intern() + name;
                return false;
            }
        }
        errorCode = 0;
        DebugLog.logWithTag(false, getClass(), decodeChars(19, '\0', 563).intern());

        return true;
    }

    /**
     * Null and whitespace-only strings both count as blank.
     */
    private boolean isBlank(String a)
    {
        boolean blank = true;
        if (null != a)
        {
            if (a.trim().length() != 0)
            {
                blank = false;
            }
        }
        return blank;
    }

    /**
     * The body is lowercased with Locale.US so the match ignores case; finding either marker
     * anywhere in the body sets code 3 even though the request itself succeeded.
     */
    private void handleRedirect(String src)
    {

        if (

            (src.toLowerCase(Locale.US).contains(decodeChars(6, '\0', 582).intern())) ||

            (src.toLowerCase(Locale.US).contains(decodeChars(7, '\u7f72', 588).intern())))
        {
            DebugLog.logWithTag(true, getClass(), decodeChars(35, '\0', 595).intern() + src);

            errorCode = 3;

            errorMessage = decodeChars(25, '\ue62b', 630).intern();
        }
    }

    public void setCallback(Runnable callback1)
    {
        callback = callback1;
    }


    /**
     * Runs when the class loads, so the decode table exists before SESSION_IDS and the constructor
     * use decodeChars.
     */
    static
    {
        initDecodeTable();
    }



    /**
     * The key and table are static and set once, shared by every decodeChars call.
     */
    private static long decodeKey;
    private static char[] decodeTable;

    // each char is masked with its position times the key and with the given char
    private static String decodeChars(int arrayLength, char knownChar, int offset)
    {
        char[] decodedArray = new char[arrayLength];

        for (int i = 0; i < arrayLength; i++){
            // For i = 0 the product is zero, so the first char is the table entry XOR knownChar,
            // and with knownChar '\0' it is the table entry itself; each later char also mixes in
            // i times the key, truncated to 16 bits by the cast.
            decodedArray[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ knownChar);
        }

        return new String(decodedArray);
    }

    /**
     * Fills a 655-char table once, the length every offset plus length passed to decodeChars must
     * stay within.
     */
    private static void initDecodeTable() {
        decodeKey = -2429704550472489576L;
        char [] values = new char[655];

        try {
            // Each pair of ISO-8859-1 bytes becomes one big-endian char; the checked encoding
            // exception is rethrown unchecked, so a failure here stops class loading.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer()
                .get(values,0,655);
        }catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        decodeTable = values;
    }

    private static byte [] decodeBytes;
    private static int decodeSeed;
    private static String decodeText(int size, short arg, byte index) {
        int iter = index;
        int current = arg;
        iter += 4;
        current += 103;
        int ptr = 0;
        byte [] table = decodeBytes;
        int length = 4 * size;
        length += 8;
        byte [] output = new byte[length];
        int previous = 0;
        int key = 0;
        boolean emit;
        if (table == null)
        {
            previous = iter;
            key = current;
            emit = false;
        } else
        {
            emit = true;
        }
        for(;;)
        {
            if(emit)
            {
                output[ptr] = (byte)current;
                if(++ptr == length)
                {
                    return new String(output, 0);
                }
                iter++;
                previous = current;
                key = table[iter];
                emit = false;
                continue;
            }
            current = previous + -key - 2;
            emit = true;
        }
    }

    static
    {
        decodeBytes = new byte[] {

};

        decodeSeed = 241;
    }



}
