/*
 * Converts values between the fasttrack-layer types (MobileProtector, OathMobileProtector,
 * MobileTlsConfiguration, TransactionSignatureKey) and the core, otp and msp SDK types, with one
 * static method per mapping and no shared mutable state among those mappers. Most enum mappers
 * return null for null input and for any constant without a counterpart, while the find methods
 * look an enum constant up by its ordinal. mapErrorCode and formatMessage turn numeric messenger
 * codes into FastTrackException codes and message text. The message text comes from the two
 * private decoders, which read the static fields that the static initializer sets once at class
 * load.
 */
package util.fasttrack.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import util.sdk.fasttrack.crypto.ArrayMixer;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * All members are static and the class keeps no per-instance state, so every method can be called
 * from anywhere without setup beyond class initialization.
 */
public final class FastTrackMapper {

    // Masks and table used to decode the obfuscated string constants
    private static long longMask;
    /**
     * XORed into every output character of decodeString together with longMask and charMask; the
     * combined long is cast to char, so only its low 16 bits affect the result.
     */
    private static int intMask;
    private static char charMask;
    /**
     * Source characters for buildKeyString, read as a contiguous slice starting at the caller's
     * offset.
     */
    private static char[] charTable;
    /**
     * Multiplied by the character index in buildKeyString, so each position is XORed with a
     * different value; only the low 16 bits of each product survive the char cast.
     */
    private static long tableMask;

    static {
        // These values are assigned once during class initialization, which the JVM completes
        // before any static method runs, so both decoders always see them set.
        charMask = '\0';
        longMask = 2577900606162404853L;
        intMask = 0;
        charTable = new char[]{};
        tableMask = -8105942699025020555L;
    }

    /**
     * Maps each constant by name through an explicit switch, so adding a constant to
     * OathMobileProtector.HashAlgorithm without a case here makes it map to null through the
     * default branch; null input also yields null.
     */
    public static SoftOathSettings.OathHashAlgorithm toHashAlgorithm(final OathMobileProtector.HashAlgorithm algorithm) {
        if (algorithm == null) {
            return null;
        }
        switch (algorithm) {
            case SHA1:
                return SoftOathSettings.OathHashAlgorithm.SHA1;
            case SHA256:
                return SoftOathSettings.OathHashAlgorithm.SHA256;
            case SHA512:
                return SoftOathSettings.OathHashAlgorithm.SHA512;
            default:
                return null;
        }
    }

    /**
     * Linear search over SoftOathSettings.OathHashAlgorithm.values() comparing ordinals, so the
     * result depends on the declaration order of that enum; for example, n = 0 returns the first
     * declared constant. A negative or too-large n matches nothing and returns null.
     */
    public static SoftOathSettings.OathHashAlgorithm findHashAlgorithm(final int n) {
        SoftOathSettings.OathHashAlgorithm hashAlgorithm = null;
        for (final SoftOathSettings.OathHashAlgorithm oathHashAlgorithm : SoftOathSettings.OathHashAlgorithm.values()) {
            if (oathHashAlgorithm.ordinal() == n) {
                hashAlgorithm = oathHashAlgorithm;
                break;
            }
        }
        return hashAlgorithm;
    }

    /**
     * Same pattern as toHashAlgorithm: a one-to-one switch by name, with null returned for null
     * input or any unlisted constant.
     */
    public static SoftOathSettings.OathTimestepType toTimestepType(final OathMobileProtector.TimeStepType timeStepType) {
        if (timeStepType == null) {
            return null;
        }
        switch (timeStepType) {
            case NONE:
                return SoftOathSettings.OathTimestepType.NONE;
            case SECONDS:
                return SoftOathSettings.OathTimestepType.SECONDS;
            case MINUTES:
                return SoftOathSettings.OathTimestepType.MINUTES;
            case HOURS:
                return SoftOathSettings.OathTimestepType.HOURS;
            default:
                return null;
        }
    }

    /**
     * Looks a constant up by ordinal in declaration order; any n outside 0 to values().length - 1
     * returns null.
     */
    public static SoftOathSettings.OathTimestepType findTimestepType(final int n) {
        SoftOathSettings.OathTimestepType oathTimestepType = null;
        for (final SoftOathSettings.OathTimestepType oathTimestepType2 : SoftOathSettings.OathTimestepType.values()) {
            if (oathTimestepType2.ordinal() == n) {
                oathTimestepType = oathTimestepType2;
                break;
            }
        }
        return oathTimestepType;
    }

    /**
     * Builds a core fingerprint source from the types that are active on the input, carrying its
     * custom data across unchanged. Null input gives null. A non-null input with no active
     * mappable type still yields a non-null DeviceFingerprintSource with an empty type array.
     */
    public static DeviceFingerprintSource toFingerprintSource(final MobileFingerprintSource mobileFingerprintSource) {
        DeviceFingerprintSource deviceFingerprintSource = null;
        if (mobileFingerprintSource != null) {
            final ArrayList<DeviceFingerprintSource.Type> list = new ArrayList<>();
            // Iterating the enum values rather than the input keeps the output in
            // MobileFingerprintSource.Type declaration order; active types other than SOFT and
            // HARDWARE_KEY fall through the default branch and are dropped.
            for (final MobileFingerprintSource.Type type : MobileFingerprintSource.Type.values()) {
                if (!mobileFingerprintSource.isActive(type)) {
                    continue;
                }
                switch (type) {
                    case SOFT:
                        list.add(DeviceFingerprintSource.Type.SOFT);
                        break;
                    case HARDWARE_KEY:
                        list.add(DeviceFingerprintSource.Type.HARDWARE_KEY);
                        break;
                    default:
                        break;
                }
            }
            // The array is sized to the list so that toArray fills it in place and returns that
            // same array, which is then passed to the constructor.
            final DeviceFingerprintSource.Type[] array = new DeviceFingerprintSource.Type[list.size()];
            list.toArray(array);
            deviceFingerprintSource = new DeviceFingerprintSource(mobileFingerprintSource.getCustomData(), array);
        }
        return deviceFingerprintSource;
    }

    /**
     * Each listed policy maps by name; null input or a constant with no case leaves the result
     * null.
     */
    public static OtpConfiguration.TokenRootPolicy toTokenRootPolicy(final MobileProtector.RootPolicy rootPolicy) {
        OtpConfiguration.TokenRootPolicy tokenRootPolicy = null;
        if (rootPolicy != null) {
            switch (rootPolicy) {
                case FAIL:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.FAIL;
                    break;
                case IGNORE:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.IGNORE;
                    break;
                case REMOVE_ALL_TOKENS:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.REMOVE_ALL_TOKENS;
                    break;
                case REMOVE_TOKEN:
                    tokenRootPolicy = OtpConfiguration.TokenRootPolicy.REMOVE_TOKEN;
                    break;
                default:
                    break;
            }
        }
        return tokenRootPolicy;
    }

    /**
     * Only PROTOCOL_V3 and PROTOCOL_V5 have counterparts; any other constant, like null input,
     * yields null.
     */
    public static MobileProvisioningProtocol toProvisioningProtocol(final MobileProtector.ProvisioningProtocol provisioningProtocol) {
        MobileProvisioningProtocol protocol = null;
        if (provisioningProtocol != null) {
            switch (provisioningProtocol) {
                case PROTOCOL_V3:
                    protocol = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3;
                    break;
                case PROTOCOL_V5:
                    protocol = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5;
                    break;
                default:
                    break;
            }
        }
        return protocol;
    }

    /**
     * Translates permits, timeout and pinned certificates into a core TlsConfiguration, choosing
     * the constructor by which values are present. A positive timeout always produces a
     * configuration, with or without certificates. A timeout of zero or less produces one only
     * when certificates are set. For example, timeout 0, null certificates and permits
     * {HOSTNAME_MISMATCH} returns null, and the permits are not carried anywhere.
     */
    public static TlsConfiguration toTlsConfiguration(final MobileTlsConfiguration mobileTlsConfiguration) {
        TlsConfiguration tlsConfiguration = null;
        if (mobileTlsConfiguration == null) {
            return tlsConfiguration;
        }
        // A set collapses repeated permits, so an input of two HOSTNAME_MISMATCH entries yields
        // one. The resulting array follows HashSet iteration order, not input order.
        final Set<TlsConfiguration.Permit> set = new HashSet<>();
        final MobileTlsConfiguration.Permit[] permits = mobileTlsConfiguration.getPermits();
        // A null permit array is treated like an empty one, so the configuration is still built
        // with zero permits.
        if (permits != null) {
            for (final MobileTlsConfiguration.Permit permit : permits) {
                switch (permit) {
                    case HOSTNAME_MISMATCH:
                        set.add(TlsConfiguration.Permit.HOSTNAME_MISMATCH);
                        break;
                    case INSECURE_CONNECTIONS:
                        set.add(TlsConfiguration.Permit.INSECURE_CONNECTIONS);
                        break;
                    case SELF_SIGNED_CERTIFICATES:
                        set.add(TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                        break;
                    default:
                        break;
                }
            }
        }
        final TlsConfiguration.Permit[] tlsPermits = new TlsConfiguration.Permit[set.size()];
        set.toArray(tlsPermits);
        final int timeout = mobileTlsConfiguration.getTimeout();
        final X509Certificate[] certificates = mobileTlsConfiguration.getCertificates();
        // Decision order: a positive timeout is checked first, then certificates decide between
        // the timeout-only and the timeout-plus-certificates constructors.
        if (timeout > 0) {
            if (certificates == null) {
                tlsConfiguration = new TlsConfiguration(timeout, tlsPermits);
            } else {
                tlsConfiguration = new TlsConfiguration(timeout, certificates, tlsPermits);
            }
        } else if (certificates != null) {
            tlsConfiguration = new TlsConfiguration(mobileTlsConfiguration.getCertificates(), tlsPermits);
        }
        return tlsConfiguration;
    }

    /**
     * Ordinal lookup over SoftOathSettings.OcraPasswordHashAlgorithm in declaration order;
     * unmatched n returns null.
     */
    public static SoftOathSettings.OcraPasswordHashAlgorithm findOcraPasswordHash(final int n) {
        SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHashAlgorithm = null;
        for (final SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHashAlgorithm2 : SoftOathSettings.OcraPasswordHashAlgorithm.values()) {
            if (ocraPasswordHashAlgorithm2.ordinal() == n) {
                ocraPasswordHashAlgorithm = ocraPasswordHashAlgorithm2;
                break;
            }
        }
        return ocraPasswordHashAlgorithm;
    }

    /**
     * Ordinal lookup over SoftOathSettings.OcraChallengeQuestionFormat; the comparison order in
     * the condition does not change the result, and unmatched n returns null.
     */
    public static SoftOathSettings.OcraChallengeQuestionFormat findChallengeFormat(final int n) {
        SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeQuestionFormat = null;
        for (final SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeQuestionFormat2 : SoftOathSettings.OcraChallengeQuestionFormat.values()) {
            if (n == ocraChallengeQuestionFormat2.ordinal()) {
                ocraChallengeQuestionFormat = ocraChallengeQuestionFormat2;
                break;
            }
        }
        return ocraChallengeQuestionFormat;
    }

    /**
     * Element-wise conversion from core to fasttrack permits. A null array returns null, while an
     * empty array returns an empty array, so callers can tell "absent" from "none". Null elements
     * are skipped, and duplicates are kept in input order, unlike the set used in
     * toTlsConfiguration.
     */
    public static MobileTlsConfiguration.Permit[] toMobilePermits(final TlsConfiguration.Permit[] array) {
        ArrayList<MobileTlsConfiguration.Permit> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (final TlsConfiguration.Permit permit : array) {
                // Skipping nulls here matters because a switch on a null enum reference throws
                // NullPointerException.
                if (permit == null) {
                    continue;
                }
                switch (permit) {
                    case HOSTNAME_MISMATCH:
                        list.add(MobileTlsConfiguration.Permit.HOSTNAME_MISMATCH);
                        break;
                    case INSECURE_CONNECTIONS:
                        list.add(MobileTlsConfiguration.Permit.INSECURE_CONNECTIONS);
                        break;
                    case SELF_SIGNED_CERTIFICATES:
                        list.add(MobileTlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                        break;
                    default:
                        break;
                }
            }
        }
        MobileTlsConfiguration.Permit[] permits = null;
        if (list != null) {
            permits = new MobileTlsConfiguration.Permit[list.size()];
            list.toArray(permits);
        }
        return permits;
    }

    /**
     * Mirror of toMobilePermits in the other direction, with the same rules: null array gives
     * null, null elements are skipped, and order and duplicates are preserved.
     */
    public static TlsConfiguration.Permit[] toTlsPermits(final MobileTlsConfiguration.Permit[] array) {
        ArrayList<TlsConfiguration.Permit> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (final MobileTlsConfiguration.Permit permit : array) {
                if (permit == null) {
                    continue;
                }
                switch (permit) {
                    case HOSTNAME_MISMATCH:
                        list.add(TlsConfiguration.Permit.HOSTNAME_MISMATCH);
                        break;
                    case INSECURE_CONNECTIONS:
                        list.add(TlsConfiguration.Permit.INSECURE_CONNECTIONS);
                        break;
                    case SELF_SIGNED_CERTIFICATES:
                        list.add(TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
                        break;
                    default:
                        break;
                }
            }
        }
        TlsConfiguration.Permit[] permits = null;
        if (list != null) {
            permits = new TlsConfiguration.Permit[list.size()];
            list.toArray(permits);
        }
        return permits;
    }

    /**
     * Groups messenger numeric codes into four FastTrackException categories. Any code not listed,
     * including 5005 to 5007, falls back to INTERNAL_ERROR. For example, 5008 maps to
     * MESSENGER_NETWORK_FAILURE, 5002 to MESSENGER_INVALID_REGISTRATION_CODE, and 5015 to the
     * literal -404 rather than a named constant.
     */
    public static int mapErrorCode(final int code) {
        int fastTrackCode = FastTrackException.INTERNAL_ERROR;
        switch (code) {
            case 5001:
            case 5010:
            case 5011:
            case 5012:
            case 5013:
            case 5014:
                fastTrackCode = FastTrackException.MESSENGER_INVALID_REQUEST_PARAMETER;
                break;
            case 5002:
            case 5003:
                fastTrackCode = FastTrackException.MESSENGER_INVALID_REGISTRATION_CODE;
                break;
            case 5004:
            case 5008:
            case 5009:
            case 5017:
                fastTrackCode = FastTrackException.MESSENGER_NETWORK_FAILURE;
                break;
            case 5015:
            case 5016:
                fastTrackCode = -404;
                break;
            default:
                break;
        }
        return fastTrackCode;
    }

    /**
     * Produces the message text for a messenger code. Each code from 5001 to 5017 returns fixed
     * text produced by decodeString or buildKeyString and ignores the message argument. Only the
     * default branch builds text that includes the code and the given message. Every result is
     * interned, so equal texts share one String instance.
     */
    public static String formatMessage(final int code, final String message) {
        String formatted;
        switch (code) {
            case 5001: {
                // For decodeString calls in this switch, the third argument is added to
                // stateCopy[2] and the fourth is XORed into keyCopy[0]. Both are computed here at
                // call time from constants combined with Android API results.
                int cacheSize = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
                int tapTimeout = -(ViewConfiguration.getDoubleTapTimeout() >> 16);
                int tapAnd = 0xdb4 & tapTimeout;
                int tapOr = -(0xdb4 ^ tapTimeout | 0xdb4 & tapTimeout);
                formatted = decodeString("",
                        "",
                        cacheSize, (char) ((tapAnd & -tapOr) + (tapAnd | -tapOr)), "").intern();
                break;
            }
            case 5002: {
                int negGreen = -Color.green(0);
                int green = -negGreen;
                int negAlpha = -Color.alpha(0);
                int alpha = -negAlpha;
                int lastIndexOf = TextUtils.lastIndexOf("", '0', 0, 0);
                int negIndex = -lastIndexOf;
                int indexAnd = 0xfa48 & negIndex;
                int indexOr = 0xfa48 ^ negIndex | 0xfa48 & negIndex;
                // For buildKeyString calls, the first argument is the output length, the second
                // the start index into charTable, and the third the char XORed into every
                // position. All three are computed before the call from the locals above.
                formatted = buildKeyString((0x19 ^ -negGreen) - ~-(-((0x19 & green) << 1)) - 1,
                        (~(0x13 & alpha) & (0x13 | alpha)) + ((0x13 & alpha) << 1),
                        (char) ((indexAnd ^ indexOr) + ((indexAnd & indexOr) << 1))).intern();
                break;
            }
            case 5003: {
                int negArgb = -Color.argb(0, 0, 0, 0);
                long uptimeMillis = SystemClock.uptimeMillis();
                // Reduces the uptime to its sign before it is used, so the argument depends only
                // on whether uptimeMillis is negative, zero or positive, not on its magnitude.
                int uptimeSign = -(uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                formatted = decodeString("",
                        "",
                        1058758881 - (negArgb & ~-1 | ~0 & ~negArgb) - 1,
                        (char) ((~0 & -uptimeSign) + (0xffffffff | -uptimeSign)),
                        "").intern();
                break;
            }
            case 5004: {
                int indexOf = TextUtils.indexOf("", "", 0);
                int indexAnd = 0xeaea1938 & -indexOf;
                int indexOr = -(0xeaea1938 | -indexOf);
                formatted = decodeString("",
                        "",
                        (indexAnd ^ -indexOr) + ((indexAnd & -indexOr) << 1),
                        (char) (1 - ~-~-(-TextUtils.lastIndexOf("", '0', 0, 0)) - 1 - 1),
                        "").intern();
                break;
            }
            case 5005: {
                int argb = Color.argb(0, 0, 0, 0);
                int negArgb = -argb;
                int negRed = -Color.red(0);
                formatted = decodeString("",
                        "",
                        ((0xa44fe459 | -argb) << 1) - ~-(~(0xa44fe459 & negArgb) & (0xa44fe459 | negArgb)) - 1,
                        (char) (((0xf55d ^ negRed | 0xf55d & negRed) << 1) - (~(0xf55d & negRed) & (0xf55d | negRed))),
                        "").intern();
                break;
            }
            case 5006: {
                int lastIndex = -TextUtils.lastIndexOf("", '0', 0);
                int edgeSlop = ViewConfiguration.getEdgeSlop() >> 16;
                int negEdgeSlop = -edgeSlop;
                formatted = decodeString("",
                        "",
                        (0xb08470 ^ lastIndex) + ((0xb08470 & lastIndex) << 1),
                        (char) (((0x5382 ^ negEdgeSlop | 0x5382 & negEdgeSlop) << 1)
                                - (~(0x5382 & negEdgeSlop) & (0x5382 | negEdgeSlop))), "").intern();
                break;
            }
            case 5007: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Only the sign of elapsedRealtime feeds signOr and signXor, so the offset below
                // does not vary with how long the device has been running.
                int elapsedSign = -(elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                int signOr = (1 | elapsedSign) << 1;
                int signXor = 1 & ~elapsedSign | elapsedSign & ~1;
                int gidForName = android.os.Process.getGidForName("");
                formatted = decodeString("",
                        "",
                        (signOr & -signXor) + (signOr | -signXor),
                        (char) ((0xa185 ^ -gidForName) - ~((0xa185 & -gidForName) << 1) - 1),
                        "").intern();
                break;
            }
            case 5008: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // The comparison is against -1 rather than 0, so the sign is taken relative to -1
                // and then negated twice, which leaves it unchanged.
                int threadSign = -(-(currentThreadTimeMillis < -1L ? -1
                        : currentThreadTimeMillis == -1L ? 0 : 1));
                formatted = decodeString("",
                        "",
                        -353756873 - ~-(threadSign & ~-1 | ~0 & ~threadSign) - 1 - 1,
                        (char) TextUtils.getCapsMode("", 0, 0), "")
                        .intern();
                break;
            }
            case 5009: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // Both the timeout and the minimum volume are reduced to a sign in -1, 0 or 1
                // before being combined with their constants, so only that sign affects the length
                // and start index.
                int timeoutSign = globalActionKeyTimeout < 0L ? -1
                        : globalActionKeyTimeout == 0L ? 0 : 1;
                int timeoutOr = (0x18 ^ timeoutSign | 0x18 & timeoutSign) << 1;
                int timeoutXor = 0x18 & ~timeoutSign | timeoutSign & ~24;
                float minVolume = AudioTrack.getMinVolume();
                int volumeSign = minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1;
                int volumeOr = (0x9c ^ volumeSign | 0x9c & volumeSign) << 1;
                int volumeXor = ~(0x9c & volumeSign) & (0x9c | volumeSign);
                formatted = buildKeyString((timeoutOr & -timeoutXor) + (timeoutOr | -timeoutXor),
                        (volumeOr ^ -volumeXor) + ((volumeOr & -volumeXor) << 1),
                        (char) (android.os.Process.myPid() >> 22)).intern();
                break;
            }
            case 5010: {
                formatted = decodeString("",
                        "",
                        543251827 - ~-TextUtils.indexOf("", '0', 0, 0) - 1,
                        (char) (-1 - ~-TextUtils.indexOf("", '0', 0) - 1),
                        "").intern();
                break;
            }
            case 5011: {
                int indexOf = TextUtils.indexOf("", "");
                int indexOr = (0x13 ^ indexOf | 0x13 & indexOf) << 1;
                int indexXor = 0x13 & ~indexOf | indexOf & ~19;
                int length = ((indexOr | -indexXor) << 1) - (indexOr ^ -indexXor);
                int touchSlop = ViewConfiguration.getTouchSlop() >> 8;
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                // Here the length is precomputed into a local and the start index comes straight
                // from the touch slop shifted right by 8, while the mask derives from the sign of
                // the zoom controls timeout.
                formatted = buildKeyString(length, touchSlop,
                        (char) (1 - ~-(zoomControlsTimeout < 0L ? -1
                                : zoomControlsTimeout == 0L ? 0 : 1) - 1)).intern();
                break;
            }
            case 5012: {
                int negAlpha = -Color.alpha(0);
                int alphaXor = ~(0xefaf3cc0 & negAlpha) & (0xefaf3cc0 | negAlpha);
                int alphaAnd = (0xefaf3cc0 & negAlpha) << 1;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                int fractionSign = -(complexToFraction > 0.0F ? 1
                        : complexToFraction == 0.0F ? 0 : -1);
                int negFractionSign = -fractionSign;
                formatted = decodeString("",
                        "",
                        (alphaXor ^ alphaAnd) + ((alphaXor & alphaAnd) << 1),
                        (char) ((0x6b0a & negFractionSign) + (0x6b0a ^ negFractionSign | 0x6b0a & negFractionSign)),
                        "").intern();
                break;
            }
            case 5013: {
                // The offset and the mask come from the same shifted fading edge length, so the
                // two arguments are always equal in this case.
                formatted = decodeString("",
                        "",
                        ViewConfiguration.getFadingEdgeLength() >> 16,
                        (char) (ViewConfiguration.getFadingEdgeLength() >> 16), "").intern();
                break;
            }
            case 5014: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int elapsedSign = -(elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                int signAnd = 1 & elapsedSign;
                int signOr = 1 ^ elapsedSign | 1 & elapsedSign;
                float length = PointF.length(0.0F, 0.0F);
                formatted = decodeString("",
                        "",
                        (signAnd ^ signOr) + ((signAnd & signOr) << 1),
                        (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                        "").intern();
                break;
            }
            case 5015: {
                int negMode = -View.MeasureSpec.getMode(0);
                int modeAnd = 0x2a & -negMode;
                int modeOr = -(0x2a | -negMode);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                int fractionSign = -(complexToFraction > 0.0F ? 1
                        : complexToFraction == 0.0F ? 0 : -1);
                int negFractionSign = -fractionSign;
                int fractionAnd = 0x56 & negFractionSign;
                int fractionOr = -(0x56 ^ negFractionSign | 0x56 & negFractionSign);
                int negToa = -PhoneNumberUtils.toaFromString("");
                formatted = buildKeyString(((modeAnd | -modeOr) << 1) - (modeAnd ^ -modeOr),
                        (fractionAnd & -fractionOr) + (fractionAnd | -fractionOr),
                        (char) ((0xe8d7 & -negToa) + (0xe8d7 | -negToa))).intern();
                break;
            }
            case 5016: {
                // The length combines the constant 42 with the process id shifted right by 22, so
                // it depends on the pid's high bits at call time.
                int length = 42 - ~-(android.os.Process.myPid() >> 22) - 1;
                int resolveSize = View.resolveSize(0, 0);
                int sizeAnd = 0x2c & resolveSize;
                int sizeOr = -(0x2c ^ resolveSize | 0x2c & resolveSize);
                int lastIndexOf = TextUtils.lastIndexOf("", '0', 0, 0);
                int negIndex = -lastIndexOf;
                int indexAnd = ~0 & negIndex;
                int indexOr = -(0xffffffff ^ negIndex | ~0 & negIndex);
                formatted = buildKeyString(length, (sizeAnd ^ -sizeOr) + ((sizeAnd & -sizeOr) << 1),
                        (char) (((indexAnd | -indexOr) << 1) - (indexAnd ^ -indexOr))).intern();
                break;
            }
            case 5017: {
                int measureSpec = -View.MeasureSpec.makeMeasureSpec(0, 0);
                float complexToFloat = TypedValue.complexToFloat(0);
                int floatSign = -(complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                formatted = buildKeyString(((0x1c ^ measureSpec | 0x1c & measureSpec) << 1)
                                - (0x1c & ~measureSpec | measureSpec & ~28),
                        (0x80 & floatSign) + (0x80 | floatSign),
                        (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern();
                break;
            }
            default: {
                // Locale.US fixes number formatting, so the code is rendered with ASCII digits and
                // no locale-specific grouping whatever the device locale. The decoded text is used
                // as the format pattern, with the code as an Integer and the message as the
                // following arguments.
                Locale locale = Locale.US;
                long uptimeMillis = SystemClock.uptimeMillis();
                int uptimeSign = -(uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                int jumpTapTimeout = ViewConfiguration.getJumpTapTimeout() >> 16;
                formatted = String.format(locale,
                        decodeString("",
                                "",
                                ((0xffffffff | -uptimeSign) << 1) - (0xffffffff ^ -uptimeSign),
                                (char) (((0x9c63 | jumpTapTimeout) << 1) - (0x9c63 ^ jumpTapTimeout)),
                                "").intern(),
                        Integer.valueOf(code), message);
                break;
            }
        }
        return formatted;
    }

    /**
     * Wraps every value of the given map with secureContainerFactory.fromString, keeping the same
     * keys, into a new HashMap; the input map is only read. The map argument must be non-null,
     * since entrySet is called on it directly.
     */
    public static Map<String, SecureString> convertSecureStrings(final SecureContainerFactory secureContainerFactory, final Map<String, String> map) {
        final HashMap<String, SecureString> hashMap = new HashMap<>();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            hashMap.put(entry.getKey(), secureContainerFactory.fromString(entry.getValue()));
        }
        return hashMap;
    }

    /**
     * Null input gives null. Otherwise the four components are read from the transaction key and
     * passed positionally in the order Y, P, Q, G, so that order must match the MspSignatureKey
     * constructor's parameters.
     */
    public static MspSignatureKey toMspSignatureKey(final TransactionSignatureKey transactionSignatureKey) {
        MspSignatureKey mspSignatureKey = null;
        if (transactionSignatureKey != null) {
            mspSignatureKey = new MspSignatureKey(transactionSignatureKey.getY(), transactionSignatureKey.getP(),
                    transactionSignatureKey.getQ(), transactionSignatureKey.getG());
        }
        return mspSignatureKey;
    }

    // Decodes an obfuscated string constant from its state, data and key parts
    private static String decodeString(final String state, final String data, final int offset, final char mask, final String key) {
        // Each part is turned into its own char array and then cloned, so the in-place edits below
        // touch only local copies.
        final char[] keyChars = key != null ? key.toCharArray() : null;
        final char[] dataChars = data != null ? data.toCharArray() : null;
        final char[] stateChars = state != null ? state.toCharArray() : null;
        final char[] keyCopy = keyChars.clone();
        final char[] stateCopy = stateChars.clone();
        // The key is perturbed by the mask and the state by the offset before mixing starts, so
        // the same data decodes differently for different mask and offset pairs. The state must
        // have at least three characters for index 2 to exist.
        keyCopy[0] ^= mask;
        stateCopy[2] += (char) offset;
        // The output has exactly as many characters as the data part; each data character produces
        // one output character.
        final int length = dataChars.length;
        final char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            // ArrayMixer.mix runs on the key and state copies before the key is read for index i,
            // so each output character uses the key as it stands after that step. Calling it in a
            // different order or skipping it would change every character.
            ArrayMixer.mix(keyCopy, stateCopy, i);
            // Reads key slot (i + 3) % 4, so the key needs at least four characters; for example,
            // i = 0 reads slot 3, i = 1 reads slot 0, and i = 5 reads slot 0 again. The long XOR
            // result is cast to char, keeping its low 16 bits.
            array[i] = (char) (dataChars[i] ^ keyCopy[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(array);
    }

    // Decodes a string constant stored in the character table
    private static String buildKeyString(final int n, final int n2, final char c) {
        // Reads charTable[n2] through charTable[n2 + n - 1], so the caller must keep n2
        // non-negative and n2 + n within the table length; n = 0 returns an empty string without
        // touching the table.
        final char[] array = new char[n];
        for (int i = 0; i < n; i++) {
            // Each character is the table entry XORed with i * tableMask and with c, computed in
            // long arithmetic and cast to char. At i = 0 the product is zero, so the first
            // character is simply charTable[n2] ^ c.
            array[i] = (char) (charTable[n2 + i] ^ i * tableMask ^ c);
        }
        return new String(array);
    }
}
