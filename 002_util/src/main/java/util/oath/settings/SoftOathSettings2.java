/*
 * Holds the OTP length and maximum challenge-question length for a soft OATH token and checks new
 * values against fixed tables of permitted lengths. Getters return the stored fields, and setters
 * look the value up by binary search and throw IllegalArgumentException when it is absent.
 * decodeString builds the exception messages. Every method also rewrites the static branchCounter
 * and branchSeed, so calls on any instance change the values the next call starts from.
 */
package util.oath.settings;

import com.welrotec.idp.mobile.otp.oath.soft.SoftWelrotecOathSettings;

import java.util.Arrays;

public class SoftOathSettings2 implements SoftWelrotecOathSettings {
    /**
     * Sorted ascending, which Arrays.binarySearch in setOtpLength relies on.
     */
    private static final int[] allowedOtpLengths;
    private static final int[] allowedChallengeLengths;
    /**
     * Both lengths default to 8, a member of each permitted table, so an unset instance is valid.
     */
    protected int otpLength = 8;
    protected int maxChallengeLength = 8;

    /**
     * Set by initKey from the static block before any decodeString call, and mixed into every
     * decoded char.
     */
    private static long cipherKey;
    // Opaque branch state; the arithmetic around it only updates it.
    private static int branchCounter = 0;
    private static int branchSeed = 1;

    public SoftOathSettings2() {
    }

    public int currentOtpLength() {
        int zero = 2 % 2;
        int seed = branchSeed;
        int mixed = seed ^ ~67;
        // The xor term plus the doubled and-term equals seed + 67, so after class initialisation
        // (seed 45) next is 112, which is even.
        int next = (~(seed & 0x43) & (seed | 0x43)) + ((seed & 0x43) << 1);
        branchCounter = next % 128;
        final int length;
        if (next % 2 != 0) {
            length = otpLength;
            try {
                Object[] nothing = null;
                int size = nothing.length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            length = otpLength;
        }
        return length;
    }

    public int currentMaxChallengeLength() {
        int zero = 2 % 2;
        int seed = branchSeed;
        int negated = -101;
        // (a | b) << 1 minus (a ^ b) equals a + b, so next is seed + 101; with seed 45 that is
        // 146, and branchCounter becomes 18.
        int next = ((seed | -negated) << 1) - (seed ^ -negated);
        branchCounter = next % 128;
        final int length;
        if (next % 2 != 0) {
            length = maxChallengeLength;
            try {
                int crash = 46 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            length = maxChallengeLength;
        }
        int seedAfter = branchSeed;
        int inverted = ~67;
        int sum = ((seedAfter | -inverted) << 1) - (seedAfter ^ -inverted);
        int minusOne = -1;
        // Adding (sum & -1) to (sum | -1) gives sum - 1, so nextAfter is seed + 67.
        int nextAfter = (sum & minusOne) + (sum | minusOne);
        branchCounter = nextAfter % 128;
        if (nextAfter % 2 != 0) {
        }
        return length;
    }

    @Override
    public void setOtpLength(int otpLength) {
        int zero = 2 % 2;
        int seed = branchSeed;
        int mixed = seed ^ ~117;
        int common = seed & 0x75;
        int negated = -(seed ^ 0x75 | seed & 0x75);
        // common plus (seed | 117) equals seed + 117; seed 45 gives 162, which takes the even
        // branch.
        int next = (common & -negated) + (common | -negated);
        branchCounter = next % 128;
        if (next % 2 != 0) {
            int position = Arrays.binarySearch(allowedOtpLengths, otpLength);
            try {
                Object[] nothing = null;
                int size = nothing.length;
            } catch (Throwable e) {
                throw e;
            }
            // binarySearch returns a negative insertion code for a missing value, for example -2
            // for 7 in {6, 8}, which triggers the exception.
            if (position < 0) {
                throw new IllegalArgumentException(decodeString("").intern() + otpLength + decodeString("").intern());
            }
        } else {
            int position = Arrays.binarySearch(allowedOtpLengths, otpLength);
            if (position < 0) {
                throw new IllegalArgumentException(decodeString("").intern() + otpLength + decodeString("").intern());
            }
        }
        this.otpLength = otpLength;
        int seedAfter = branchSeed;
        // offset works out to 24, and the next two lines subtract 1, so nextAfter is seed + 23.
        int offset = -(0x17 & ~-1 | ~0 & ~23);
        int sum = (seedAfter & offset) + (seedAfter | offset);
        int nextAfter = ((sum | -1) << 1) - (sum ^ -1);
        branchCounter = nextAfter % 128;
        if (nextAfter % 2 != 0) {
            try {
                int crash = 76 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    public void setMaximumChallengeQuestionLength(int maxChallengeLength) {
        int zero = 2 % 2;
        int seed = branchSeed;
        int negated = -15;
        int amount = -negated;
        int xor = ~(seed & amount) & (seed | amount);
        int amountAgain = -negated;
        int mixed = seed ^ ~amountAgain;
        int negCarry = -((seed & amountAgain) << 1);
        // The xor plus the doubled and-term gives seed + 15.
        int next = (xor & -negCarry) + (xor | -negCarry);
        branchCounter = next % 128;
        if (next % 2 != 0) {

        }
        // Validation runs before assignment, so a rejected length leaves the previous
        // maxChallengeLength in place.
        int position = Arrays.binarySearch(allowedChallengeLengths, maxChallengeLength);
        if (position < 0) {
            throw new IllegalArgumentException(decodeString("").intern() + maxChallengeLength + decodeString("").intern());
        }
        else {
            this.maxChallengeLength = maxChallengeLength;
        }
        int counter = branchCounter;
        int negatedAfter = -33;
        int amountAfter = -negatedAfter;
        int xorAfter = counter & ~amountAfter | amountAfter & ~counter;
        int amountAfterAgain = -negatedAfter;
        int mixedAfter = counter ^ ~amountAfterAgain;
        int carry = (counter & amountAfterAgain) << 1;
        // xorAfter plus carry gives branchCounter + 33. This setter stores the result in
        // branchSeed, which the getters read next.
        int nextAfter = ((xorAfter | carry) << 1) - (xorAfter ^ carry);
        branchSeed = nextAfter % 128;
        if (nextAfter % 2 == 0) {

        }
    }

    /**
     * Treats the first char of the input as a key. Each later char at position i is XORed with i
     * times that key and with cipherKey, and the cast keeps the low 16 bits. The output is one
     * char shorter than the input.
     */
    private static String decodeString(String encoded) {
        Object value = encoded;
        int zero = 2 % 2;
        if (value != null) {
            int next = branchCounter + 55;
            branchSeed = next % 128;
            if (next % 2 == 0) {
            }
            value = ((String) value).toCharArray();
            int zeroAgain = 2 % 2;
        }
        char[] chars = (char[]) value;
        char first = chars[0];
        char[] decoded = new char[chars.length - 1];

        for (int index = 1; index < chars.length; ++index) {
            int step = branchCounter + 107;
            branchSeed = step % 128;
            if (step % 2 == 0) {
            }
            decoded[index - 1] = (char) (chars[index] ^ index * first ^ cipherKey);
            int zeroLoop = 2 % 2;
        }

        return new String(decoded);
    }

    static void initKey() {
        cipherKey = -4259080762427712256L;
    }

    static {
        initKey();
        // Both tables must stay sorted for the binary searches in the setters.
        allowedOtpLengths = new int[]{6, 8};
        allowedChallengeLengths = new int[]{6, 8};
        // branchCounter is still 0 here, so branchSeed starts at 45 (odd) once the class is
        // loaded.
        int next = branchCounter + 45;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            try {
                int crash = 33 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
}
