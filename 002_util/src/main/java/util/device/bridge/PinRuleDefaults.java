/*
 * Holds one process-wide, changeable list of PIN rules, filled from
 * PinAuthService.DEFAULT_PIN_RULES when the class loads. setRules replaces the list's contents in
 * place, and getRules hands out a fresh ArrayList copy, so callers never hold the shared list
 * itself. Each method also moves the two static counters forward, setting one to the other plus a
 * constant, modulo 128, and branches on whether the result is even. decode builds the exception
 * message from shifted character codes using charShift, which the static initializer sets before
 * the list exists.
 */
package util.device.bridge;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;

import java.util.ArrayList;
import java.util.List;

public class PinRuleDefaults {

    /**
     * The one shared rule list; final fixes only the reference, and its contents change whenever
     * setRules runs, so every reader sees the latest set.
     */
    protected static final List<PinRule> rules;

    /**
     * Subtracted from every character that decode produces; initCharShift gives it its value
     * during class loading.
     */
    private static int charShift;

    /**
     * Stays in 0..127: each update is flowIndex plus a positive constant, modulo 128, and only the
     * parity of that sum picks a branch.
     */
    private static int flowCounter = 0;

    /**
     * Paired with flowCounter and updated the same way, as flowCounter plus a positive constant,
     * modulo 128.
     */
    private static int flowIndex;

    static {
        flowIndex = 1;
        // charShift must be set before decode can run, so it is initialized ahead of the rule
        // list.
        initCharShift();
        // Copied into a new ArrayList so that the clear and addAll calls in setRules change this
        // list and never DEFAULT_PIN_RULES.
        rules = new ArrayList<>(PinAuthService.DEFAULT_PIN_RULES);
        int counter = flowCounter;
        int negated = -101;
        // (a & b) + (a | b) equals a + b, so next is flowCounter + 101; with flowCounter still 0
        // at class load this gives 101, which is odd and selects case 40.
        int next = (counter & -negated) + (counter | -negated);
        flowIndex = next % 128;
        switch (next % 2 == 0 ? 0 : 40) {
            case 40:
                break;
            default:
                try {
                    int trap = 73 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    public static void setRules(List<PinRule> ruleList) {
        int zero = 2 % 2;
        int index = flowIndex;
        int negated = -25;
        int step = -negated;
        int xorNot = index ^ ~step;
        int both = index & step;
        int negOr = -(index | -negated);
        // Works out to flowIndex + 25: both is index & 25 and -negOr is index | 25, and twice
        // their OR minus their XOR is their sum; from the initial flowIndex of 101 the first call
        // gets 126.
        int next = ((both | -negOr) << 1) - (both ^ -negOr);
        flowCounter = next % 128;
        check: {
            switch (next % 2 != 0 ? 1 : 0) {
                case 0:
                    if (ruleList == null) {
                        break;
                    }
                    break check;
                default:
                    try {
                        ((PinRuleDefaults) null).superHashCode();
                        if (ruleList == null) {
                            break;
                        }
                        break check;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
            // Reached only when ruleList is null; the throw comes before clear(), so the previous
            // rules stay in place.
            throw new IllegalArgumentException(decode(16, 255,
                    "", 2, true)
                    .intern());
        }
        // Clearing and refilling keeps the same list object, so anything holding rules sees the
        // new contents.
        rules.clear();
        rules.addAll(ruleList);
        int counter = flowCounter;
        int mask = 0x2f & ~-1 | ~0 & ~47;
        // mask is ~47, that is -48, so after is flowCounter + 48 - 1 = flowCounter + 47.
        int after = (counter & -mask) + (counter | -mask) - 1;
        flowIndex = after % 128;
        if (after % 2 == 0) {}
    }

    public static List<PinRule> getRules() {
        int zero = 2 % 2;
        // A caller may add to or remove from the copy without touching the shared list, though the
        // PinRule objects themselves are shared.
        List<PinRule> rulesCopy = new ArrayList(rules);
        int counter = flowCounter;
        // Twice (c | 27) minus (c ^ 27) is c + 27.
        int next = ((counter | 0x1b) << 1) - (counter ^ 0x1b);
        flowIndex = next % 128;
        if (next % 2 == 0) {}
        return rulesCopy;
    }

    /**
     * Produces length characters, each being offset plus the input code minus charShift, then
     * rotates the array left by rotation and reverses it when reverse is true; encoded must hold
     * at least length characters.
     */
    private static String decode(int length, int offset, String encoded, int rotation, boolean reverse) {
        Object source = encoded;
        int zero = 2 % 2;
        int next = flowCounter + 15;
        flowIndex = next % 128;
        if (next % 2 == 0) {}
        switch (source != null ? 1 : 0) {
            case 1:
                {
                    int step = flowIndex + 89;
                    flowCounter = step % 128;
                    if (step % 2 != 0) {}
                    source = ((String) source).toCharArray();
                    break;
                }
            default:
                break;
        }
        char[] chars = (char[]) source;
        int size = length;
        int shift = offset;
        char[] input = chars;
        int rotate = rotation;
        boolean reversed = reverse;
        int count = size;
        char[] output = new char[size];
        int index = 0;
        while (true) {
            switch (index < count ? 1 : 0) {
                case 0:
                    switch (rotate > 0 ? 1 : 0) {
                        case 0:
                            break;
                        default:
                            {
                                int amount = rotate;
                                char[] copy = new char[count];
                                System.arraycopy(output, 0, copy, 0, count);
                                // The first amount characters move to the end and the rest to the
                                // front, a left rotation: "abcde" with amount 2 becomes "cdeab";
                                // an amount above count makes arraycopy throw.
                                System.arraycopy(copy, 0, output, count - amount, amount);
                                System.arraycopy(copy, amount, output, 0, count - amount);
                                break;
                            }
                    }
                    if (reversed) {
                        char[] flipped = new char[count];
                        int parity = 2 % 2;
                        for (int pos = 0; pos < count; pos++) {
                            // Mirrors positions, so position 0 takes the last character.
                            flipped[pos] = output[count - pos - 1];
                        }
                        output = flipped;
                        int parityAfter = 2 % 2;
                    }
                    return new String(output);
                default:
                    output[index] = (char) (shift + input[index]);
                    output[index] -= charShift;
                    index++;
                    continue;
            }
        }
    }

    static void initCharShift() {
        charShift = 162;
    }

    /**
     * Returns Object's identity hash for this instance, so no subclass override of hashCode is
     * used.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
