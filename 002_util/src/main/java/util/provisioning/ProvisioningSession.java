/*
 * Holds and validates the inputs of a mobile provisioning run (secret, server URL, user ID,
 * challenge, public key, modulus, extra parameters and TLS settings) and turns them into a
 * provisioner session. The public constructor first delegates to a private one, which checks the
 * secret, URL and user ID against rules that depend on the protocol version. It then copies the
 * key material and checks the modulus against a minimum bit length for that version. Setters
 * replace the parameter map and the TLS configuration, and wipe clears or scrambles the held
 * secrets. openSession bundles the parameters and TLS settings into an AppContext for a
 * DskppProvisioner. Error texts are built at run time by decodeString from int arrays and a static
 * key table, and most methods also step two static counters shared by all instances.
 */
package util.provisioning;

import android.text.TextUtils;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.math.BigInteger;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.core.sdk.crypto.BlockCipher;
import util.sdk.impl.transport.AppContext;
import util.internal.validation.maps.MapValidator;
import util.crypto.codec2.RandomSource;

/** Provisioning configuration holding the credentials, server URL, keys and request parameters. */
public class ProvisioningSession extends BaseProvisioningConfiguration {

    /**
     * Static counters shared by every instance and stepped modulo 128 by most methods. Their
     * parity decides whether the extra branches inside the methods run. The values the accessors
     * return come from fields only.
     */
    private static int lastFlowState;
    private static int flowCounter;

    static {
        // decodeName reads byteKey, so it is set here. The static block runs before any
        // constructor or static method, so both key tables are in place before first use.
        initByteKey();

        lastFlowState = 0;
        flowCounter = 1;

        // This must precede any decodeString call, which clones INT_TABLE and would fail on null.
        initCipherKey();

        // An anonymous HashMap subclass filled by its instance initializer. V1 and V2 require a
        // 1536-bit modulus, and V3 and V5 require 2048 bits. A version absent from the map is
        // rejected by checkModulusSize.
        minKeyBits = new HashMap<Integer, Integer>() {
            {
                put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), 1536);
                put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V2.getVersion(), 1536);
                put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), 2048);
                // V5 use same size
                put(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion(), 2048);
            }
        };

        // With the initial flowCounter of 1, next is 96, so lastFlowState becomes 96 and the even
        // value skips the branch.
        int next = flowCounter + 95;
        lastFlowState = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }


    /**
     * Creates a new ProvisioningSession instance.
     *
     * @param secret
     *            password string.
     * @param serverUrl
     *            URL to the provisioning server.
     * @param userId
     *            user ID. Required from protocol version 5 on.
     * @param protocolVersion
     *            The provisioning protocol version for use between the client and the
     *            provisioning server.
     * @param challenge
     *            challenge string.
     * @param publicKey
     *            the public key.
     * @param modulus
     *            the modulus, checked against the minimum size of the protocol version.
     */
    public ProvisioningSession(SecureString secret, URL serverUrl, String userId, int protocolVersion,
            String challenge, byte[] publicKey, byte[] modulus) {
        // Delegating first runs the secret, URL, challenge and user-ID checks before the key
        // arrays are looked at.
        this(secret, serverUrl, userId, protocolVersion, challenge);

        // Each key array is checked before cloning, so a null is reported by CodecUtil rather than
        // by clone.
        CodecUtil.requireAllNonNull(new Object[] { publicKey });
        CodecUtil.requireAllNonNull(new Object[] { modulus });

        // The copies mean later edits to the caller's arrays don't change the session, and wipe
        // scrambles only these copies.
        this.publicKey = publicKey.clone();
        this.modulus = modulus.clone();

        // This needs modulus and the version set, so it must stay after the clones and the super
        // call.
        checkModulusSize();

    }

    private ProvisioningSession(SecureString secret, URL serverUrl, String userId,
            int protocolVersion, String challenge) {
        // super takes the version first; checkModulusSize later reads the inherited
        // provisioningProtocol.
        super(protocolVersion);
        CodecUtil.requireNonNull(secret);
        CodecUtil.requireNonNull(serverUrl);
        CodecUtil.requireNonNull(challenge);

        // Versions 3 and below need a secret of 2 to 14 characters. Versions 5 and up need 6 to 32
        // characters and a non-empty user ID, and version 4 passes here unchecked. For example, an
        // 8-character secret fits both ranges, while a 4-character one fails only for 5 and up.
        if (protocolVersion <= 3) {
            if (secret.stringLength() < 2
                    || secret.stringLength() > 14) {
                throw new IllegalArgumentException(
                        decodeString(new int[] { 1718433318, -1585148815, -1506334129, -293253221, 709121603,
                                1854461146, 2126586758, 2030732747, -390067893, 726879467, -1458326037, -2011240834,
                                514046346, -1366906616, 635236211, 2039785865 }, 32).intern());
            }
        }

        if (protocolVersion >= 5) {
            if (secret.stringLength() < 6
                    || secret.stringLength() > 32) {
                throw new IllegalArgumentException(
                        decodeString(new int[] { 1718433318, -1585148815, -1506334129, -293253221, 709121603,
                                1854461146, 2126586758, 2030732747, -390067893, 726879467, -1458326037, -2011240834,
                                514046346, -1366906616, 635236211, 2039785865 }, 32).intern());
            }

            // TextUtils.isEmpty treats both null and an empty user ID as missing.
            if (TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException(
                        decodeString(new int[] { 69983172, -1817570685, 1511019387, -1020239309, -1930531815,
                                955304854, 1917645150, -812874578, -1278218453, -64356572, -1367184619, -1393089653,
                                -1742870193, 1182813705, 797797599, 1664974827, -383811231, 700032040, -58524303,
                                189881210, 1369877614, -261556580, -1021439987, 1685817875, -812672362, 960771616,
                                53989835, -1125084296, 1148417227, -1923295202, 1048413438, -564597804, 2053392764,
                                660269749, -1650856466, -104243803, -1754922138, -1799409513, -2143887055, 348255761,
                                -1344398034, 210821471, -1338850513, -938953598, -432301553, 256364237 }, 92).intern());
            }
        }

        // The session keeps its own clone of the secret, and wipe acts on this clone.
        this.secret = secret.clone();
        // The URL and strings are kept as given; userId may be null below version 5.
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.challenge = challenge;

    }

    // Minimum modulus key bits for each supported protocol version.
    private static final Map<Integer, Integer> minKeyBits;



    /**
     * Checks that the protocol version is supported and that the modulus has at least the bit
     * length this protocol version requires.
     */
    private void checkModulusSize() {
        int next = flowCounter + 101;
        lastFlowState = next % 128;

        // The version is looked up before the size check, so an unknown version fails with its own
        // message instead of a null from minKeyBits.get being unboxed.
        boolean supported = minKeyBits.containsKey(provisioningProtocol);
        if (next % 2 != 0) {
            invokeDecoy();
        }
        if (!supported) {
            throw new IllegalArgumentException(
                    decodeString(new int[] { 1718433318, -1585148815, -1506334129, -293253221, -1157169534,
                            -1408200701, -760013530, -98317470, -1811218794, -1124017418, -247160211, 977727251,
                            -206061524, 1881747671, 231038932, 116413228 }, 29).intern());
        }
        // The modulus bytes are read as an unsigned big-endian number, so leading zero bytes lower
        // the count. For example, 256 bytes with the top bit set give 2048 bits and pass for V3,
        // while 256 bytes starting with 0x00 give at most 2040 and are rejected.
        if (new BigInteger(1, modulus).bitLength() < minKeyBits.get(provisioningProtocol)) {
            throw new IllegalArgumentException(
                    decodeString(new int[] { -441306530, 1772758535, -2079004596, 962436333, 1389660459,
                            428402682, -412481349, 1352043155, -1196357083, -1459218874, 1234327715, 1962013329,
                            1742034360, 1613627037, 540706532, -1918167475, -986658378, -99068433, -1911435116,
                            1704171981, 1611247261, 1774906514, -1273316625, 92892823, -294480661, 1004635799,
                            -839188366, 2123492053 }, 56).intern());
        }

        lastFlowState = (flowCounter + 103) % 128;

    }

    /**
     * Returns the session's own SecureString rather than a copy, so a later wipe also clears what
     * callers hold.
     */
    public SecureString getSecret() {
        flowCounter = (lastFlowState + 25) % 128;
        SecureString value = secret;
        flowCounter = (lastFlowState + 61) % 128;
        return value;
    }

    public URL getServerUrl() {
        int next = flowCounter + 95;
        lastFlowState = next % 128;
        URL url = serverUrl;
        if (next % 2 != 0) {
            invokeDecoy();
        }
        lastFlowState = (flowCounter + 93) % 128;
        return url;
    }

    /**
     * Returns the user ID stored by the constructor, which can be null or empty below version 5.
     */
    public String getParameters() {
        int next = lastFlowState + 97;
        flowCounter = next % 128;
        String value = userId;
        if (next % 2 == 0) {
            int quotient = 7 / 0;
        }
        flowCounter = (lastFlowState + 53) % 128;
        return value;
    }

    public String getChallenge() {
        int next = flowCounter + 87;
        lastFlowState = next % 128;
        String value = challenge;
        if (next % 2 != 0) {
            int quotient = 91 / 0;
        }
        next = lastFlowState + 59;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            invokeDecoy();
        }
        return value;
    }

    /**
     * Returns the internal array, not a clone, so callers see the scrambled bytes after wipe and
     * their writes change the session's key.
     */
    public byte[] getPublicKey() {
        lastFlowState = (flowCounter + 85) % 128;
        byte[] value = publicKey;
        lastFlowState = (flowCounter + 121) % 128;
        return value;
    }

    /**
     * Like getPublicKey, this hands out the internal modulus array itself.
     */
    public byte[] getModulus() {
        int next = lastFlowState + 51;
        flowCounter = next % 128;
        byte[] value = modulus;
        if (next % 2 == 0) {
            invokeDecoy();
        }
        return value;
    }

    /**
     * Returns the stored configuration, which is a default TlsConfiguration unless
     * setTlsConfiguration replaced it.
     */
    public TlsConfiguration getTlsConfiguration() {
        lastFlowState = (flowCounter + 45) % 128;
        TlsConfiguration configuration = tlsConfig;
        int next = flowCounter + 107;
        lastFlowState = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return configuration;
    }

    /**
     * Null is rejected so that openSession always has a configuration to pass to AppContext.
     */
    public void setTlsConfiguration(TlsConfiguration tlsConfig) {
        lastFlowState = (flowCounter + 123) % 128;
        if (tlsConfig == null) {
            throw new IllegalArgumentException(
                    decodeString(new int[] { 1056612479, -1279684292, 1642257002, 2121984128, -672948135,
                            848396591, -180929368, 1337425167, -1270061302, 234316997, 376389241, 43605335,
                            802025212, -151596292, -807244526, 326285113, -1982834940, -1275568532 }, 34).intern());
        }

        this.tlsConfig = tlsConfig;

        int next = lastFlowState + 113;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int quotient = 82 / 0;
        }
    }

    /**
     * The map is validated and then stored by reference, not copied, so wipe and openSession act
     * on the caller's own map.
     */
    public void setParameters(Map<String, SecureString> parameters) {
        int next = flowCounter + 113;
        lastFlowState = next % 128;
        if (next % 2 != 0) {
            invokeDecoy();
        }
        if (parameters == null) {
            throw new IllegalArgumentException(
                    decodeString(new int[] { 626954035, 1091956014, -617893426, 2072131099, -1419295195,
                            959393567, -1374217767, 1287870730, 381227959, 287154548, 2081564500, 184384006,
                            -1790416589, -1487387574, 1720619947, 482946934 }, 29).intern());
        }

        // If validate throws, the previous parameters stay in place because the assignment has not
        // happened yet.
        MapValidator.validate(parameters);

        this.parameters = parameters;
        flowCounter = (lastFlowState + 5) % 128;
    }

    /**
     * Returns the live parameter map; openSession writes into it.
     */
    public Map<String, SecureString> getParameters2() {
        int next = flowCounter + 33;
        lastFlowState = next % 128;
        Map<String, SecureString> map = parameters;
        if (next % 2 != 0) {
            invokeDecoy();
        }
        return map;
    }

    private SecureString secret;
    private URL serverUrl;
    private String userId;
    private String challenge;
    private byte[] publicKey;
    private byte[] modulus;
    /**
     * Starts empty so that wipe and openSession work before setParameters is ever called.
     */
    private Map<String, SecureString> parameters = new HashMap<>();
    /**
     * Default TLS settings used until setTlsConfiguration supplies others.
     */
    private TlsConfiguration tlsConfig = new TlsConfiguration();

    @Override
    public void wipe() {
        // The object is not reset afterwards, so the accessors keep returning the same, now wiped,
        // objects.
        flowCounter = (lastFlowState + 103) % 128;
        parameters.clear();
        secret.wipe();
        CodecUtil.scrambleBytes(publicKey);
        CodecUtil.scrambleBytes(modulus);
        flowCounter = (lastFlowState + 111) % 128;
    }

    @Override
    public ProvisioningSession2 openSession(String sessionKey) {
        lastFlowState = (flowCounter + 19) % 128;

        // This is the stored map itself, so the entry added below stays in the session's
        // parameters after this call.
        Map<String, SecureString> aParameters = getParameters2();
        // Only an exact V5 match adds the extra entry, not every version of 5 or above. A second
        // call puts the same key again, replacing the earlier value.
        if (getProtocolVersion() == MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
            // Protocol V5 needs one extra parameter.
            aParameters.put(
                decodeString(new int[] { 1052821551, -502018316, -1823198255, -859689304, 1981622056, 757126364 },
                        12).intern(),
                new SecureStringImpl(decodeString(new int[] { -2109111282, -652589892, -1899312250, 1993590994,
                        -1680211983, 1899704854, 1832291521, 1560701564, -1231522361, 778204301, 1162300441,
                        842847021, -1675947749, -1596915205, 1965531386, -124057802, 1515703193, -143955060,
                        -1378695363, 557718890, -883749981, -466357582, 898739426, -1026560112 }, 47).intern()));

            flowCounter = (lastFlowState + 123) % 128;
        }

        TlsConfiguration conf = getTlsConfiguration();

        AppContext context = new AppContext(aParameters, conf);

        // The provisioner gets this session, the context, a fresh RandomSource and the caller's
        // sessionKey, and it is returned as a ProvisioningSession2.
        DskppProvisioner provisioner = new DskppProvisioner(this, context, new RandomSource(), sessionKey);

        int next = flowCounter + 47;
        lastFlowState = next % 128;
        if (next % 2 != 0) {
            int quotient = 77 / 0;
        }
        return provisioner;
    }

    /**
     * Key table used with BlockCipher in decodeString; initCipherKey sets it from the static
     * block.
     */
    private static int[] INT_TABLE ;

    /** Decodes the given data into a String. */
    static private String decodeString(final int[] data, final int length) {
        // Each pair of ints yields four chars, the high and low 16 bits of each int. They are run
        // through BlockCipher.process with the key copy and written to the output in order, and
        // only the first length chars are kept. For example, 16 ints give 32 chars and length 32
        // keeps them all, while 18 ints give 36 and length 34 drops two. data.length must be even
        // and length at most twice it.
        final char decoded[] = new char[4];
        final char[] values = new char[data.length << 1];
        // Each call works on its own clone of the table.
        int[] intKey = INT_TABLE.clone();

        lastFlowState = (flowCounter + 85) % 128;

        for (int x = 0; x < data.length; x += 2) {
            lastFlowState = (flowCounter + 123) % 128;

            decoded[0] = (char) (data[x] >> 0x10);
            decoded[1] = (char) ( data[x]);
            decoded[2] = (char) (data[1 + x] >> 0x10);
            decoded[3] = (char) (data[1 + x]);
            BlockCipher.process(decoded, intKey, false);
            values[x << 1] = decoded[0];
            values[1 + (x << 1)] = decoded[1];
            values[2 + (x << 1)] = decoded[2];
            values[3 + (x << 1)] = decoded[3];
        }
        return new String(values, 0x00, length);
    }

    static void initCipherKey() {
        INT_TABLE = new int[]{2067427573, -2085894957, -58449403, 1467513416, 1060459000, -673928894,
                -1046928502, -1364288737, 409843396, -1300036987, 159742992, -300139237, 637625218, 1500634369,
                -1161751126, 646209417, -1424652016, 1682934177};

    }

    /** Decodes a name from the byte key, starting at the given offsets. */
    static private String decodeName(short seed, int offset, byte sizeAdjust) {
        // The buffer holds 8 minus 4 times sizeAdjust bytes, so 0 gives eight bytes and 1 gives
        // four. The first byte is 3 times seed plus 104. Each later byte is the previous one minus
        // the next key byte plus 3, with key reads starting at index 4 minus 3 times offset.
        int last = 8 - 4 * sizeAdjust;
        int value = 3 * seed;
        value += 104;
        int pos = -1;
        byte[] key = byteKey;
        int keyIdx = 3 - 3 * offset;
        byte[] buffer = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (key == null) {
            previous = value;
            delta = keyIdx;
            emit = false;
        } else {
            emit = true;
        }
        // The loop alternates between storing value and computing the next one from previous and
        // delta, returning once the last slot is filled. The String(byte[], int) constructor
        // widens each byte with a zero high byte.
        while (true) {
            if (emit) {
                pos++;
                buffer[pos] = (byte) value;
                if (pos == last) {
                    return new String(buffer, 0);
                }
                previous = value;
                keyIdx++;
                delta = key[keyIdx];
                emit = false;
                continue;
            }
            value = previous - delta + 3;
            emit = true;
        }
    }

    /** Reflective call on Object.class by a decoded name; rethrows the underlying cause. */
    private static void invokeDecoy() {
        // Looks up a no-argument public method on Object by the name from decodeName and invokes
        // it with a null target. Any exception, or its cause when it wraps one such as the
        // InvocationTargetException from Method.invoke, is passed to rethrow.
        try {
            try {
                ((Integer) Object.class.getMethod(decodeName((short) 0, 0, (byte) 0), (Class<?>[]) null)
                        .invoke(null, (Object[]) null)).intValue();
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable, checked or not, leaves unchanged without
     * a throws clause. The RuntimeException return type only lets callers write throw
     * rethrow(...), and the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Key bytes read by decodeName, set by initByteKey.
     */
    private static byte[] byteKey;
    private static int stringKeyLength;

    /**
     * Called first in the static block, so byteKey is ready before any decodeName call.
     */
    private static void initByteKey() {
        byteKey = new byte[]{0x2,-47,-39,0x26,0xA,-15,0xE,0x28,-41,0xE,0x2};
        stringKeyLength = 76;
    }
}
