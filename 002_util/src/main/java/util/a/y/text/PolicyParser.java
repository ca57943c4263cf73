/*
 * Turns a policy string into a DskppPolicy. parse wraps the string in a ChannelParser, and
 * buildPolicy copies each of its accessor results into a PolicyValues instance under a fixed
 * parameter type. Any failure is logged and reported as null instead of being thrown. Log tags and
 * messages are rebuilt at run time by the two getPolicyData overloads, which share the static seed
 * fields and TABLE.
 */
package util.a.y.text;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy;

import util.app.error.CodedException;
import util.codec3.DebugLog;
import util.a.y.dq.ArrayMixer;
import util.dskpp.policy.PolicyValues;

public class PolicyParser
{
    /**
     * Callers must check for null, because any exception from building the parser or the policy is
     * caught here.
     */
    public static DskppPolicy parse(final String dskppPolicy)
    {
        try
        {
            return buildPolicy(new ChannelParser(dskppPolicy));
        }
        catch (final Exception e)
        {
            // The tag and message prefix are rebuilt on each failure, and the exception's message
            // is appended to the prefix.
            final String tag = getPolicyData(1355754398, "", '\0', "", "").intern();
            final StringBuilder message = new StringBuilder()
                    .append(getPolicyData(-87235147, "", '\0', "", "").intern());
            DebugLog.logMessage(true, tag, message.append(getExceptionMessage(e)).toString());
            return null;
        }
    }

    // copy every policy parameter into a PolicyValues instance; flags are stored as 1 or 0
    private static DskppPolicy buildPolicy(final ChannelParser m)
    {
        // The PolicyValues instance is returned as the DskppPolicy result, so it carries every
        // parameter set below.
        final PolicyValues pv = new PolicyValues();
        try
        {
            // Accessors are called strictly in this order; if one throws, the rest are skipped and
            // null is returned.
            pv.setValue(DskppPolicy.PolicyParamType.ATTACK_DELAY, m.getDepth());
            pv.setValue(DskppPolicy.PolicyParamType.CHALLENGE_LEN, m.getHeight());
            pv.setValue(DskppPolicy.PolicyParamType.MAX_ATTACKS, m.getWidth());
            pv.setValue(DskppPolicy.PolicyParamType.MODE, m.dispatch());
            pv.setValue(DskppPolicy.PolicyParamType.OTP_PROTECTIVE_SUSPEND, m.readSize());
            pv.setValue(DskppPolicy.PolicyParamType.PIN_LEN, m.readNext());
            // Boolean accessors are stored as numbers: true becomes 1 and false becomes 0.
            pv.setValue(DskppPolicy.PolicyParamType.PIN_USE_CHANGES, m.matchesPrefix() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.PASS_CODE_LEN, m.getLimit());
            pv.setValue(DskppPolicy.PolicyParamType.SECURE_MODE, m.isEmpty() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.TOTP_TIME_INTERVAL, m.getOffset());
            pv.setValue(DskppPolicy.PolicyParamType.POLICY_LEVEL, m.getStatus());
            pv.setValue(DskppPolicy.PolicyParamType.TRANSACTION_SIGN, m.isClosed() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.TRIVIAL_PIN_ALLOWED, m.isReady() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.NUMERIC_ONLY_PIN_ALLOWED, m.hasMore() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.PIN_VERIFICATION_ACTIVE, m.isEnabled() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.PIN_CACHING, m.isValid() ? 1 : 0);
            pv.setValue(DskppPolicy.PolicyParamType.OTP_COMPLEXITY, m.getIndex());

            return pv;
        }
        catch (final CodedException e)
        {
            // A CodedException is logged with its numeric code appended, rather than with a
            // message.
            DebugLog.logMessage(true,
                    getPolicyData(1355754398, "", '\0', "", "").intern(),
                    getPolicyData(-87235147, "", '\0', "", "").intern() + e.getCode());
        }
        catch (final Exception e)
        {
            final String tag = getPolicyData(1355754398, "", '\0', "", "").intern();
            final StringBuilder message = new StringBuilder()
                    .append(getPolicyData(-87235147, "", '\0', "", "").intern());
            DebugLog.logMessage(true, tag, message.append(getExceptionMessage(e)).toString());
        }
        return null;
    }

    // the accessor name is stored encoded and invoked reflectively on the exception
    private static String getExceptionMessage(final Exception e)
    {
        try
        {
            final byte zero = (byte) 0;
            // The method name comes from the byte overload of getPolicyData. It is looked up as a
            // no-argument public method on Exception and invoked reflectively on e.
            return (String) Exception.class
                    .getMethod(getPolicyData(zero, zero, zero), (Class<?>[]) null)
                    .invoke(e, (Object[]) null);
        }
        catch (final Throwable t)
        {
            // Reflective invocation wraps the callee's exception, so the cause, when present, is
            // unwrapped and rethrown unchecked.
            final Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
    }

    /**
     * The three seeds are XORed into every character that the String overload of getPolicyData
     * produces.
     */
    private static long seedLong = -2178113176310242305L;
    private static int seedInt = 0;
    private static char seedChar = '\0';

    private static byte[] TABLE = null;
    private static int tableMarker;

    /**
     * Runs once when the class loads, so TABLE is assigned before any static method reads it.
     */
    static
    {
        // Initialize the obfuscation seed key array
        initTable();
    }

    /**
     * Clones key and salt, XORs the first key char with keyMask and adds shift to the third salt
     * char. Each data char is then XORed with one mixed key char and the seeds. Key must have at
     * least four chars and salt at least three.
     */
    private static String getPolicyData(final int shift, final String key, final char keyMask,
            final String data, final String salt)
    {
        final char[] saltChars = (salt != null) ? salt.toCharArray() : null;
        final char[] dataChars = (data != null) ? data.toCharArray() : null;
        final char[] keyChars = (key != null) ? key.toCharArray() : null;

        final char[] obfKey = keyChars.clone();
        final char[] policyData = saltChars.clone();

        // XOR the obf string to create the real key
        obfKey[0] ^= keyMask;

        // add an int value to an obf string to create the real policy value
        policyData[2] += (char) shift;

        final char[] byteArray = new char[dataChars.length];
        for (int i = 0; i < dataChars.length; i++)
        {
            // stirs the key with values from the policy
            ArrayMixer.mix(obfKey, policyData, i);
            // The key index cycles through 3, 0, 1, 2, so i=0 uses obfKey[3] and i=4 uses
            // obfKey[3] again. The result is narrowed to char, which keeps the low 16 bits.
            byteArray[i] = (char) (dataChars[i] ^ obfKey[(i + 3) % 4]
                    ^ seedLong ^ seedInt ^ seedChar);
        }
        return new String(byteArray);
    }

    // decodes a short ASCII string from the seed table
    private static String getPolicyData(final byte x, final short y, final byte z)
    {
        final byte[] b = TABLE;
        // Each output byte is the previous output plus the next TABLE byte plus two, starting from
        // current.
        int pos = 3 * x + 4;
        int current = 116 - 4 * z;
        final int length = 8 - 3 * y;
        int written = 0;
        final byte[] out = new byte[length];
        int last = 0;
        int step = 0;
        boolean emit;
        if (b == null)
        {
            // With no table, the first emit is skipped and the loop starts by advancing pos.
            last = length;
            step = current;
            emit = false;
        }
        else
        {
            emit = true;
        }
        while (true)
        {
            if (emit)
            {
                out[written++] = (byte) current;
                if (written == length)
                {
                    // This String constructor sets each char's high byte to zero and its low byte
                    // to the array byte.
                    return new String(out, 0);
                }
                last = current;
                step = b[pos];
                emit = false;
                continue;
            }
            pos++;
            current = last + step + 2;
            emit = true;
        }
    }

    private static void initTable()
    {
        TABLE = new byte[]{};
        tableMarker = 244;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
