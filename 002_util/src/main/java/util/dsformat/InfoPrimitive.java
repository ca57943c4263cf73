/*
 * Describes a data item of type IMD that yields no bytes: toBytes always throws
 * IllegalStateException. Both the description prefix and that exception's message come from
 * buildText. buildText splits packed ints into chars and passes them through BlockCipher.transform
 * with a copy of keyTable. getType, getDescription and buildText update the static counters
 * callCount and phaseIndex, each derived from the other modulo 128.
 */
package util.dsformat;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.InformationPrimitive;

import util.app.otp.codec.BlockCipher;
import util.dsformatting.BasePrimitive;

public class InfoPrimitive extends BasePrimitive implements InformationPrimitive {
    /**
     * Key material for BlockCipher.transform. buildText clones it on each call, so any change the
     * transform makes to its key argument stays off this shared table.
     */
    private static int[] keyTable;
    private static int callCount;
    private static int phaseIndex;

    static {
        callCount = 0;
        phaseIndex = 1;
    }

    static {
        keyTable = new int[]{};
    }

    public InfoPrimitive(int number, String tag) {
        super(number, tag);
    }

    @Override
    public Primitive.PrimitiveType getType() {
        int v = 2 % 2;
        int seed = phaseIndex;
        int mixed = seed ^ ~93;
        int low = seed & 0x5d;
        int negHigh = -(seed ^ 0x5d | seed & 0x5d);
        // r equals phaseIndex + 93, so callCount becomes (phaseIndex + 93) % 128; from the initial
        // phaseIndex of 1 that gives 94.
        int r = ((low | -negHigh) << 1) - (low ^ -negHigh);
        callCount = r % 128;
        Primitive.PrimitiveType output;
        if (r % 2 != 0) {
            output = Primitive.PrimitiveType.IMD;
            int dummy = 24 / 0;
        } else {
            output = Primitive.PrimitiveType.IMD;
        }
        int count = callCount;
        int both = count & 0x11;
        int either = count ^ 0x11 | count & 0x11;
        // The sum equals callCount + 17, since (c & 17) + (c | 17) is c + 17.
        int sum = (both & either) + (both | either);
        phaseIndex = sum % 128;
        if (sum % 2 == 0) {
        }
        return output;
    }

    @Override
    public String getDescription() {
        int marker = 2 % 2;
        int[] sample = new int[]{};
        // The decoded prefix from buildText goes in front of the inherited description.
        String out = buildText(sample, 23).intern() + super.getDescription();
        int flag = phaseIndex;
        int negBase = -(-93);
        int res = flag - (~(negBase & ~0) & (negBase | 0xffffffff)) - 1;
        callCount = res % 128;
        if (res % 2 != 0) {
        }
        return out;
    }

    /**
     * This primitive has no byte form: every call throws, with the message taken from buildText.
     */
    @Override
    public final byte[] toBytes(SecureString imf) {
        int dummy = 2 % 2;
        int[] payload = new int[]{};
        throw new IllegalStateException(buildText(payload, 57).intern());
    }

    private static String buildText(int[] order, int capacity) {
        int base = 2 % 2;
        int p = phaseIndex + 7;
        callCount = p % 128;
        if (p % 2 != 0) {
        }
        int[] block = order;
        int totalCap = capacity;
        char[] fragment = new char[4];
        char[] result = new char[block.length << 1];
        int[] keysCopy = keyTable.clone();
        int pos = 0;
        int phase2 = callCount + 15;
        phaseIndex = phase2 % 128;
        int pass = (phase2 % 2 == 0) ? 1 : 0;
        // Both cases only assign a local, so the switch has no effect on the result.
        switch (pass) {
            case 0: {
                int im = 2 % 2;
                break;
            }
            default: {
                int im = 2 + 2;
                break;
            }
        }
        // Reads two ints per pass, so order must have an even length. Each int splits into its
        // high and low 16 bits; for example, 0x00010002 becomes the chars 0x0001 and 0x0002.
        while (!(pos >= block.length)) {
            int firstHi = block[pos];
            fragment[0] = (char) (firstHi >> 16);
            fragment[1] = (char) firstHi;
            int nextHi = block[pos + 1];
            fragment[2] = (char) (nextHi >> 16);
            fragment[3] = (char) nextHi;
            // fragment is reused for every pair and transformed in place. Its four chars are then
            // copied to positions 2 * pos through 2 * pos + 3.
            BlockCipher.transform(fragment, keysCopy, false);
            int outIndex = pos << 1;
            result[outIndex] = fragment[0];
            result[outIndex + 1] = fragment[1];
            result[outIndex + 2] = fragment[2];
            result[outIndex + 3] = fragment[3];
            pos += 2;
            int dummy = 2 % 2;
        }
        // Only the first capacity chars are kept, so capacity must not exceed twice the length of
        // order.
        return new String(result, 0, totalCap);
    }
}
