/*
 * Checks a proposed new PIN against a list of PinRule objects by making native calls through
 * NativeBridge.INSTANCE on JNA Pointer handles taken from getKey on the two inputs. The
 * constructor keeps the list by reference, so later changes to that list affect later validate
 * calls. validate passes the inputs and handles to CodecUtil.requireAllNonNull, requires both
 * handles to report isReady, then walks the rules in list order and throws a PinRuleException
 * carrying the first rule whose native check reports a violation. The static counters state and
 * counter move forward along the way, and decode builds the exception message from mixed key,
 * tweak and data characters.
 */
package util.device.bridge;

import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleIdentical;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleLength;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRulePalindrome;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleSeries;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleUniform;
import com.sun.jna.Pointer;

import java.util.Iterator;
import java.util.List;

import util.device.core.mixing.ArrayMixer;
import util.device.probe.CodecUtil;

public class PinRuleValidator {
    /**
     * Kept by reference, not copied; the list order is the check order, and the first violated
     * rule ends validation.
     */
    private List<PinRule> rules;
    /**
     * Folded into every character decode produces, together with offset and xorMask.
     */
    private static long mixKey;
    private static int offset;
    private static char xorMask;
    /**
     * Stays in 0..127: each update is counter plus a positive constant, modulo 128, and only its
     * parity picks a branch.
     */
    private static int state = 0;
    /**
     * Paired with state and updated the same way, as state plus a positive constant, modulo 128.
     */
    private static int counter = 1;

    static {
        xorMask = '\0';
        mixKey = -2696546875873070232L;
        offset = 0;
    }

    /**
     * An empty list makes validate accept any pair of ready handles without a native rule call.
     */
    public PinRuleValidator(List<PinRule> ruleList) {
        CodecUtil.requireAllNonNull(ruleList);
        this.rules = ruleList;
    }

    /**
     * currentPin's handle is used only by the identical-PIN rule; every other rule checks newPin's
     * handle alone.
     */
    public void validate(NativePinAuthInput currentPin, NativePinAuthInput newPin)
            throws PinRuleException {
        int zero = 2 % 2;
        int current = state;
        // ((c | 0x69) << 1) - (c ^ 0x69) equals c + 0x69, so from state 0 counter becomes 105.
        int next = ((current | 0x69) << 1) - (current ^ 0x69);
        counter = next % 128;
        if (next % 2 == 0) {}
        // Call the util  class to validate the objects for null.
        CodecUtil.requireAllNonNull(currentPin);
        CodecUtil.requireAllNonNull(newPin);
        // Only these two handles are taken from the inputs, and every native call below receives
        // one or both of them.
        Pointer oldHandle = currentPin.getKey();
        Pointer newHandle = newPin.getKey();
        CodecUtil.requireAllNonNull(oldHandle);
        CodecUtil.requireAllNonNull(newHandle);
        // Ensure that the objects are in the correct state, input and output to pass to the underlying native libraries.
        if (!NativeBridge.INSTANCE.isReady(oldHandle)) {
            // The message is built through decode and interned; both readiness checks use the same
            // arguments, so the text does not say which handle failed.
            throw new IllegalArgumentException(decode('\u0730', "",
                    "",
                    -17900764, "").intern());
        }
        if (!NativeBridge.INSTANCE.isReady(newHandle)) {
            throw new IllegalArgumentException(decode('\u0730', "",
                    "",
                    -17900764, "").intern());
        }
        // Iterate through the list of rules
        Iterator iterator = rules.iterator();
        int base = state;
        int negated = -27;
        int step = -negated;
        int stepCopy = -negated;
        // Twice (base | 27) minus (base ^ 27), which is base + 27; its parity only picks between
        // two cases that leave the fields unchanged.
        int mixed = ((base ^ step | base & step) << 1) - (~(base & stepCopy) & (base | stepCopy));
        counter = mixed % 128;
        switch (mixed % 2 == 0 ? 0 : 24) {
            case 24:
                {
                    int parity = 2 % 2;
                    break;
                }
            default:
                {
                    int product = 5 * 3;
                    break;
                }
        }
        // Repeats until the iterator is exhausted; the default case then updates state and returns
        // normally.
        while (true) {
            switch (iterator.hasNext() ? 0 : 1) {
                case 0:
                    {
                        int value = counter;
                        int doubled = (value ^ 0x67 | value & 0x67) << 1;
                        int diff = -(value & ~103 | 0x67 & ~value);
                        // Sums to value + 103: doubled is twice (value | 103) and diff is minus
                        // (value ^ 103).
                        int sum = (doubled & diff) + (doubled | diff);
                        state = sum % 128;
                        if (sum % 2 != 0) {}
                        PinRule rule = (PinRule) iterator.next();
                        // Check if the current entry is appropriate for the rule.
                        ruleCheck: switch (rule instanceof PinRuleIdentical ? 64 : 62) {
                            case 64:
                                {
                                    int seed = state;
                                    int negative = -119;
                                    int positive = -negative;
                                    int toggled = ~(seed & positive) & (seed | positive);
                                    int positiveCopy = -negative;
                                    int xorNot = seed ^ ~positiveCopy;
                                    int carry = -((seed & positiveCopy) << 1);
                                    // Works out to seed + 119, that is, the XOR plus twice the
                                    // AND.
                                    int result = ((toggled | -carry) << 1) - (toggled ^ -carry);
                                    counter = result % 128;
                                    if (result % 2 == 0) {}
                                    // This is the only check given both handles; a true result
                                    // rejects the new PIN with this rule.
                                    if (NativeBridge.INSTANCE.verifyHandle(oldHandle, newHandle)) {
                                        throw new PinRuleException(rule);
                                    }
                                    break;
                                }
                            default:
                                switch (rule instanceof PinRuleUniform ? 92 : 31) {
                                    case 31:
                                        switch (rule instanceof PinRulePalindrome ? 0 : 1) {
                                            case 0:
                                                {
                                                    int seed = counter;
                                                    int negative = -63;
                                                    int positive = -negative;
                                                    int toggled = ~(seed & positive) & (seed | positive);
                                                    int positiveCopy = -negative;
                                                    int xorNot = seed ^ ~positiveCopy;
                                                    int carry = (seed & positiveCopy) << 1;
                                                    // Adds the XOR and the shifted AND, giving seed +
                                                    // 63.
                                                    int result = (toggled ^ carry) + ((toggled & carry) << 1);
                                                    state = result % 128;
                                                    if (result % 2 != 0) {}
                                                    // Palindrome rule: a true isActive result on the new
                                                    // handle rejects it.
                                                    if (NativeBridge.INSTANCE.isActive(newHandle)) {
                                                        throw new PinRuleException(rule);
                                                    }
                                                    break;
                                                }
                                            default:
                                                switch (rule instanceof PinRuleLength ? 67 : 33) {
                                                    case 67:
                                                        {
                                                            int seed = counter;
                                                            int negative = -33;
                                                            int positive = -negative;
                                                            int toggled = seed & ~positive | positive & ~seed;
                                                            int positiveCopy = -negative;
                                                            int xorNot = seed ^ ~positiveCopy;
                                                            int carry = -((seed & positiveCopy) << 1);
                                                            // Evaluates to seed + 33, because -carry is twice
                                                            // (seed & 33) and is added to the XOR.
                                                            int result = (toggled ^ -carry) + ((toggled & -carry) << 1);
                                                            state = result % 128;
                                                            // Inside this labelled block a plain break leaves
                                                            // only the switch and lands on the throw at the
                                                            // block's end, while break lengthCheck jumps past
                                                            // that throw.
                                                            lengthCheck: {
                                                                switch (result % 2 != 0 ? 0 : 1) {
                                                                    case 1:
                                                                        {
                                                                            PinRuleLength length = (PinRuleLength) rule;
                                                                            // The rule's minimum and maximum lengths go to the
                                                                            // native side with the new handle; true means the
                                                                            // length is violated, so the code breaks to the
                                                                            // throw.
                                                                            if (NativeBridge.INSTANCE.applySetting(newHandle, length.getMinimumLength(),
                                                                                    length.getMaximumLength())) {
                                                                                break;
                                                                            }
                                                                            break lengthCheck;
                                                                        }
                                                                    default:
                                                                        {
                                                                            PinRuleLength length = (PinRuleLength) rule;
                                                                            boolean violated = NativeBridge.INSTANCE.applySetting(newHandle,
                                                                                    length.getMinimumLength(),
                                                                                    length.getMaximumLength());
                                                                            try {
                                                                                int trapLength = ((Object[]) null).length;
                                                                                if (violated) {
                                                                                    break;
                                                                                }
                                                                                break lengthCheck;
                                                                            } catch (Throwable thrown) {
                                                                                throw thrown;
                                                                            }
                                                                        }
                                                                }
                                                                throw new PinRuleException(rule);
                                                            }
                                                            // Reduces to counter + 0x73, that is counter + 115,
                                                            // because ~-1 is 0 and the masked term is ~0x73.
                                                            int checkValue = counter - ~-(~(0x73 & ~0) & (0x73 | 0xffffffff)) - 1
                                                                    - ~-1 - 1;
                                                            state = checkValue % 128;
                                                            switch (checkValue % 2 != 0 ? 0 : 1) {
                                                                case 0:
                                                                    {
                                                                        int negThree = -3;
                                                                        int posThree = -negThree;
                                                                        int xorThree = 3 ^ ~posThree;
                                                                        int andThree = 3 & posThree;
                                                                        int negOrThree = -(3 | -negThree);
                                                                        int sumThree = (andThree ^ -negOrThree) + ((andThree & -negOrThree) << 1);
                                                                        break;
                                                                    }
                                                                default:
                                                                    {
                                                                        int parityCheck = 2 % 2;
                                                                        break;
                                                                    }
                                                            }
                                                            break;
                                                        }
                                                    default:
                                                        // Series rule: isPresent on the new handle decides;
                                                        // case 87 is any rule not matched so far, which is
                                                        // let through.
                                                        switch (rule instanceof PinRuleSeries ? 22 : 87) {
                                                            case 87:
                                                                break;
                                                            default:
                                                                {
                                                                    int seed = counter;
                                                                    int xorNot = seed ^ ~43;
                                                                    // (seed & 43) + (seed | 43) is seed + 43.
                                                                    int result = (seed & 0x2b) + (seed | 0x2b);
                                                                    state = result % 128;
                                                                    if (result % 2 != 0) {}
                                                                    if (NativeBridge.INSTANCE.isPresent(newHandle)) {
                                                                        throw new PinRuleException(rule);
                                                                    }
                                                                    break;
                                                                }
                                                        }
                                                        break;
                                                }
                                                break;
                                        }
                                        break;
                                    default:
                                        {
                                            int seed = counter;
                                            // positive is -~97, that is 98, so partial is seed +
                                            // 98, and the next line takes one away, giving seed +
                                            // 97.
                                            int positive = -~97;
                                            int partial = (seed ^ positive) + ((seed & positive) << 1);
                                            int result = ((partial | -1) << 1) - (partial ^ -1);
                                            state = result % 128;
                                            // Uniform rule; on the default path a true isEnabled
                                            // result leaves this switch and reaches the throw
                                            // below, while false jumps out with break ruleCheck.
                                            switch (result % 2 != 0 ? 0 : 1) {
                                                case 0:
                                                    {
                                                        boolean violated = NativeBridge.INSTANCE.isEnabled(newHandle);
                                                        try {
                                                            int trap = 29 / 0;
                                                            if (violated) {
                                                                break;
                                                            }
                                                            break ruleCheck;
                                                        } catch (Throwable thrown) {
                                                            throw thrown;
                                                        }
                                                    }
                                                default:
                                                    if (NativeBridge.INSTANCE.isEnabled(newHandle)) {
                                                        break;
                                                    }
                                                    break ruleCheck;
                                            }
                                            // Shared throw for the uniform rule, reached when
                                            // isEnabled reported a violation.
                                            throw new PinRuleException(rule);
                                        }
                                }
                                break;
                        }
                        // Runs after each rule that passed: tailMid is tail + 46 and tailNext
                        // takes one away, so counter becomes state + 45.
                        int tail = state;
                        int tailStep = -(-45);
                        int tailMid = tail - ~-(~(tailStep & ~0) & (tailStep | 0xffffffff)) - 1;
                        int tailNext = (tailMid ^ -1) + ((tailMid & -1) << 1);
                        counter = tailNext % 128;
                        if (tailNext % 2 == 0) {}
                        int tailZero = 2 % 2;
                        continue;
                    }
                default:
                    {
                        int value = counter;
                        int doubled = (value ^ 0x69 | value & 0x69) << 1;
                        int diff = -(~(value & 0x69) & (value | 0x69));
                        // Gives value + 105, by the same pattern as the update at the loop head.
                        int sum = (doubled & diff) + (doubled | diff);
                        state = sum % 128;
                        if (sum % 2 != 0) {}
                        // Normal completion: every rule in the list passed.
                        return;
                    }
            }
        }
    }

    /**
     * Returns a string as long as dataText: a copy of the key has its first character XORed with
     * seed, a copy of the tweak has adjust added to its third, and ArrayMixer.mix receives both
     * copies and the index before each output character; keyText needs at least four characters
     * and tweakText at least three.
     */
    private static String decode(char seed, String keyText, String dataText, int adjust, String tweakText) {
        Object tweak = tweakText;
        Object data = dataText;
        Object key = keyText;
        int zero = 2 % 2;
        switch (tweak != null ? 0 : 1) {
            case 0:
                {
                    int flow = counter + 37;
                    state = flow % 128;
                    if (flow % 2 != 0) {}
                    tweak = ((String) tweak).toCharArray();
                    break;
                }
            default:
                break;
        }
        char[] tweakChars = (char[]) tweak;
        switch (data != null ? 73 : 40) {
            case 40:
                break;
            default:
                {
                    int flow = counter + 71;
                    state = flow % 128;
                    if (flow % 2 != 0) {
                        data = ((String) data).toCharArray();
                        try {
                            int trapLength = ((Object[]) null).length;
                        } catch (Throwable thrown) {
                            throw thrown;
                        }
                    } else {
                        data = ((String) data).toCharArray();
                    }
                    int parityCheck = 2 % 2;
                    break;
                }
        }
        char[] dataChars = (char[]) data;
        switch (key != null ? 49 : 31) {
            case 49:
                {
                    int flow = state + 105;
                    counter = flow % 128;
                    if (flow % 2 == 0) {}
                    key = ((String) key).toCharArray();
                    break;
                }
            default:
                break;
        }
        char[] keyChars = (char[]) key;
        char seedCopy = seed;
        char[] keySource = keyChars;
        char[] input = dataChars;
        int adjustCopy = adjust;
        char[] tweakSource = tweakChars;
        // Cloned so that the mixing works on its own copies, separate from the arrays converted
        // above.
        char[] keyState = (char[]) keySource.clone();
        char[] tweakState = (char[]) tweakSource.clone();
        // seed changes only key position 0 and adjust only tweak position 2, both before the first
        // mix call.
        keyState[0] ^= seedCopy;
        tweakState[2] += (char) adjustCopy;
        int length;
        char[] output = new char[length = input.length];
        int index = 0;
        while (index < length) {
            // counter is not assigned inside this loop, so counter + 57 has the same parity at
            // every position and one call takes the same branch throughout.
            int flow = counter + 57;
            state = flow % 128;
            if (flow % 2 != 0) {
                ArrayMixer.mix(keyState, tweakState, index);
                output[index] = (char) (int) ((input[index] ^ keyState[index * 3 * 5]) * mixKey / offset + xorMask);
                index += 2;
                continue;
            }
            ArrayMixer.mix(keyState, tweakState, index);
            // Uses key position (index + 3) % 4, so index 0 reads keyState[3] and index 1 reads
            // keyState[0]; the XOR with the long mixKey is cast to char, keeping only its low 16
            // bits.
            output[index] = (char) (int) (input[index] ^ keyState[(index + 3) % 4] ^ mixKey ^ offset ^ xorMask);
            index++;
        }
        return new String(output);
    }
}
