/*
 * Encrypts a secret for provisioning under a PIN and hands the result out through package-private
 * getters. The constructor checks the protocol version and reads the PIN text from the native
 * input. It draws a 16-byte salt and passes the secret and PIN bytes to CbcCipher.transform. It
 * then scrambles its temporary arrays, wipes the caller's inputs on request, and only afterwards
 * validates tag, flags and level. Every getter and wipe also update the static counters opCounter
 * and phase, which all instances share, and the parity of the computed value picks a branch.
 */
package util.provisioning;

import static util.device.probe.CodecUtil.requireAllNonNull;
import static util.device.probe.CodecUtil.scrambleBytes;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.device.bridge.NativePinAuthInput;
import util.crypto.cipher.CbcCipher;
import util.crypto.codec2.RandomSource;
import util.idp.core.CodedException;

/*
    Holds the protected PIN credential used during provisioning
 */
public final class PinPayload {
    /**
     * The only tag the constructor accepts is 2.
     */
    private final byte tag;

    /**
     * The only flags value the constructor accepts is 255.
     */
    private final int flags;

    /**
     * Must lie in 0..255 inclusive, or construction fails.
     */
    private final int level;
    private final int protocolVersion;

    /**
     * Recorded from data.length() at the end of the constructor.
     */
    private final int length;

    /**
     * Starts empty and is replaced by the random salt. wipe scrambles it in place.
     */
    private byte[] salt = new byte[0];

    /**
     * Starts empty and is replaced by the cipher output. getCipherText returns this same array, so
     * wipe also affects any array already handed out.
     */
    private byte[] cipherText = new byte[0];

    /**
     * The source characters decode copies from. It is set once in the static block.
     */
    private static char[] charTable;

    // state counters updated on every access
    private static int opCounter = 0;

    /**
     * Together with opCounter, stored modulo 128 after each access. Each method derives the next
     * value from the other counter plus a constant.
     */
    private static int phase = 1;

    static {
        charTable = new char[]{};
    }

    /**
     * Order matters: the version is checked first, then encryption and cleanup run, and tag, flags
     * and level are checked last. An invalid tag, flags or level therefore throws only after the
     * inputs have already been wiped, when scrambleSource is true.
     */
    public PinPayload(byte tag, int flags, int level, int protoVersion
            , PinAuthInput pinInput, SecureByteArray data, boolean scrambleSource ) throws CodedException {

        requireAllNonNull(pinInput);
        requireAllNonNull(data);
        requireAllNonNull(protoVersion);

        // Any version other than PROVISIONING_PROTOCOL_V3 is rejected with
        // IllegalArgumentException before any input is read.
        if (protoVersion != MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion())
            throw new IllegalArgumentException(decode(false, "", new int[]{}).intern());

        // Random source handed to the cipher
        RandomSource random = new RandomSource();

        // Call `buildResult` to get the credential provided by the end-user
        byte[] secretBytes = ((NativePinAuthInput) pinInput).buildResult().toString().getBytes();

        // Assemble target secret byte array
        byte[] targetSecret = data.toByteArray();

        // The finally block scrambles the temporary PIN and secret arrays even when salt
        // generation or the cipher throws.
        try {
            // Generate a random 16-byte salt
            salt = new RandomSource().nextBytes(16);

            // Protect the secret with the credential
            cipherText = new CbcCipher(salt, random, protoVersion, data.length()).transform(targetSecret, secretBytes);
        } finally {
            scrambleBytes(secretBytes);
            scrambleBytes(targetSecret);

            // The caller-owned data and PIN input are wiped only on request. Otherwise the caller
            // keeps responsibility for them.
            if (scrambleSource) {
                data.wipe();
                pinInput.wipe();
            }
        }

        if (tag != 2) throw new IllegalArgumentException(decode(false, "", new int[]{}).intern());
        if (flags != 255) throw new IllegalArgumentException(decode(false, "", new int[]{}).intern());
        if (level < 0 || level > 255) throw new IllegalArgumentException(decode(false, "", new int[]{}).intern());

        this.tag = tag;
        this.flags = flags;
        this.level = level;
        this.protocolVersion = protoVersion;
        this.length = data.length();
    }

    /**
     * Worked trace with opCounter 0: val1 = 61<<1 = 122 and val2 = 61, so count = 122 - 60 - 1 =
     * 61. phase becomes 61, which is odd. Next, count2 = (61|27)<<1 = 126 and val3 = 61^27 = 38,
     * so count3 = 88. opCounter becomes 88, which is even, and the method returns the tag.
     */
    byte getTag() {
        try {
            int temp = opCounter;
            int desired = -61;
            int val1 = (temp ^ -desired | temp & -desired) << 1 ;
            int val2 = (temp & ~(-desired)) | (-desired & ~temp);
            int count = val1 - ~-val2 - 1;
            phase = count % 128;
            byte temp2;
            if (count % 2 == 0) {
                temp2 = this.tag;
                int length = ((Object[]) null).length;
            } else {
                temp2 = this.tag;
            }
            int temp3 = phase;
            int desired2 = -27;
            int count2 = (temp3 | -desired2) << 1 ;
            int val3 = (temp3 & ~(-desired2)) | (-desired2 & ~temp3);
            int count3 = count2 - val3 ;
            opCounter = count3 % 128;
            if (count3 % 2 != 0) {
                int trap = 10 / 0;
                return temp2;
            } else {
                return temp2;
            }
        } finally {

        }
    }

    /**
     * The xor plus shifted-and expression equals opCounter + 55. With opCounter 0, count is 55,
     * which is odd, so flags is returned directly.
     */
    int getFlags() {
        try {
            int temp = opCounter;
            int desired = -55;
            int count = (temp ^ -desired) + ((temp & -desired) << 1) ;

            phase = count % 128;

            int result = flags;
            if (count % 2 == 0) {
                ((PinPayload) null).hashCode();
            }
            return result;
        } finally {

        }
    }

    /**
     * count works out to phase + 67, which goes to opCounter, and phase then becomes opCounter +
     * 1, both modulo 128. With phase 1, count is 68 (even), level is returned, opCounter becomes
     * 68 and phase becomes 69.
     */
    int getLevel() {
        try {
            int temp = phase;
            int desired = -67;
            int val1 = temp & -desired;
            int val2 = -(temp ^ -desired | temp & -desired);
            int count = (val1 ^ -val2) + ((val1 & -val2) << 1) ;

            opCounter = count % 128;

            int result = level;
            if (count % 2 != 0) {
                ((PinPayload) null).hashCode();
            }

            int temp2 = opCounter;
            int count2 = (temp2 ^ 1) + ((temp2 & 1) << 1);
            phase = count2 % 128;

            return result;
        } finally {

        }
    }

    /**
     * count is opCounter + 45, because (a&b)+(a|b) equals a+b. The value returned is the length
     * field in both branches.
     */
    int getProtocolVersion() {
        try {
            int temp = opCounter;
            int desired = 0x2d;
            int val1 = temp & ~desired | desired & ~temp;
            int val2 = (temp & desired) << 1;
            int count = (val1 & val2) + (val1 | val2);

            phase = count % 128;

            if (count % 2 != 0) {
                return length;
            } else {
                int trap = 74 / 0;
                return length;
            }
        } finally {

        }
    }

    /**
     * opCounter becomes phase + 43 modulo 128. The stored array is returned itself, not a copy.
     */
    byte[] getCipherText() {
        try {
            int count = phase + 43;

            opCounter = count % 128;

            switch (count % 2 == 0 ? 'L' : '7') {
                case '7':
                    int trap = 67 / 0;
                    return cipherText;
                default:
                    return cipherText;
            }
        } finally {

        }
    }

    /**
     * count equals opCounter + 11, stored in phase. The stored salt array is returned in both
     * branches.
     */
    byte[] getSalt() {
        try {
            int temp = opCounter;
            int desired = 0xb;
            int count = (temp & desired) + (temp ^ desired | temp & desired);

            phase = count % 128;

            if (count % 2 != 0) {
                return salt;
            } else {
                ((PinPayload) null).hashCode();
                return salt;
            }
        } finally {

        }
    }

    /**
     * phase is set to opCounter + 11 and then overwritten with opCounter + 59. Scrambling the
     * arrays themselves means every reference obtained from getSalt or getCipherText sees the
     * scrambled bytes too.
     */
    public void wipe() {
        try {
            int count = opCounter - ~11 - 1;

            phase = count % 128;

            scrambleBytes(this.salt);
            scrambleBytes(this.cipherText);

            int temp2 = opCounter;
            int desired2 = -59;
            int count2 = (temp2 & -desired2) + (temp2 ^ -desired2 | temp2 & -desired2);

            phase = count2 % 128;
        } finally {

        }
    }

    /**
     * Builds a string from charTable. params[0] is the offset and params[1] the count of
     * characters copied. params[2] is the amount subtracted per character, params[3] the left
     * rotation, and params[4] a second subtraction amount. Any Throwable is rethrown unchanged
     * through sneakyThrow.
     */
    private static String decode(boolean reverse, String toDecode, int[] params) {
        try {
            byte[] input = null;
            if (toDecode != null) {
                int temp = phase + 11;
                opCounter = temp % 128;
                input = toDecode.getBytes("");
            }
            boolean reversed = reverse ;
            byte[] rot = input ; int offset = params[0];
            int tbl = params[1], shift = params[2], rotation = params[3];
            char[] tmp = new char[tbl]; System.arraycopy(charTable, offset, tmp, 0, tbl);
            // When input bytes are present, each output char is twice the table char minus the
            // previous output char, plus 1 where the input byte equals 1.
            if (rot != null) {
                char[] copy = new char[tbl];char nextChar = 0;
                for (int n = 0; n < tbl; n++) {
                    int temp = phase + 119;
                    opCounter = temp % 128;
                    switch (rot[n] == 1 ? 'V' : 'H') {
                        case 'V':
                            copy[n] = (char) (1 + (tmp[n] << 1) - nextChar);
                            int temp2 = opCounter + 67;
                            phase = temp2 % 128;
                            break;
                        default:
                            copy[n] = (char) ((tmp[n] << 1) - nextChar);
                            break;
                    }
                    nextChar = copy[n];
                }
                tmp = copy;
            }
            // Rotates left by rotation. For tbl 5 and "abcde" with rotation 2, copy[0..1] goes to
            // tmp[3..4] and copy[2..4] goes to tmp[0..2], giving "cdeab".
            if (rotation > 0) { 
                char[] copy = new char[tbl];
                System.arraycopy(tmp, 0, copy, 0, tbl);
                System.arraycopy(copy, 0, tmp, tbl - rotation, rotation);
                System.arraycopy(copy, rotation, tmp, 0, tbl - rotation);
            }
            if (reversed) { 
                char[] copy = new char[tbl];
                for (int s = 0; s < tbl; s++) {
                    copy[s] = tmp[tbl - s - 1] ;
                }
                tmp = copy;
            }
            // phase + 71 is the same on every pass, so its parity fixes the path. When odd,
            // params[4] is subtracted once and s jumps by 108. When even, params[2] is subtracted
            // from every char.
            if (shift > 0) {
                int s = 0;
                while (s < tbl) {
                    int temp = phase + 71;
                    opCounter = temp % 128;
                    if (temp % 2 != 0) {
                        tmp[s] -= params[4];
                        s += 108;
                    } else {
                        tmp[s] -= params[2];
                        s++;
                    }
                }
            }
            return new String(tmp);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The unchecked cast lets checked exceptions propagate from methods that do not declare them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
