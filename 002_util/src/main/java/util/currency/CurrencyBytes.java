/*
 * Maps currency codes to short byte arrays. The class initializer first calls loadCharTable to set
 * the mask and the packed char table, then fills a map whose three-char keys come from
 * decodeString, and getCurrencyData returns a copy of the entry for a given Currency. Two private
 * static ints, counter and phase, are shared by every method: each method derives one from the
 * other, reduces it modulo 128 and branches on its parity. Because of this, the order of calls
 * decides which branch runs, and the initializer's order (phase first, then the table, then the
 * keys) is what keeps the decoding on one path.
 */
package util.currency;

import java.nio.ByteBuffer;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static helpers, so the table is built once when the class is
 * initialized and is shared by all callers.
 */
public final class CurrencyBytes {
    /**
     * Keys are interned three-char strings and values are either empty or two bytes long, for
     * example {9, 113}. The map is never handed out by getCurrencyData, which returns clones, but
     * the field is public and the HashMap itself can still be changed through it.
     */
    public static final Map<String, byte[]> currencyData;
    /**
     * Filled once by loadCharTable with 534 chars. decodeString reads three consecutive chars per
     * key starting at its offset, and the largest offset used is 531, so the highest index read is
     * 533, the last slot of the table.
     */
    private static char[] charTable;
    /**
     * Used only in decodeString's XOR step. The long product is cast down to char there, so only
     * its low 16 bits affect a decoded char.
     */
    private static long mask;
    /**
     * Starts at 0 and is rewritten by decodeString and getCurrencyData. Every value stored is
     * reduced modulo 128 from a non-negative sum, so it stays in 0 to 127.
     */
    private static int counter = 0;
    /**
     * Alternates with counter as the parity source for each method's branch. Its value on entry to
     * decodeString decides where decoding starts and which formula is used.
     */
    private static int phase;

    static {
        // Must be set before the first decodeString call, because that method derives its step
        // from phase. Starting at 1, which is odd, puts every key on the same decoding path, as
        // traced in decodeString.
        phase = 1;
        // Runs before any key is decoded, since decodeString reads both charTable and mask.
        loadCharTable();
        currencyData = new HashMap<>();
        // Each key is decoded from three chars at an offset that grows by 3 per entry, from 0 to
        // 531, giving 178 puts. If two keys decode to the same string, HashMap keeps the later
        // value. An entry with an empty array makes a lookup return an empty array rather than
        // fail.
        currencyData.put(decodeString(3, (char)0xdda6, 0).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x2a73, 3).intern(), new byte[]{9, 113});
        currencyData.put(decodeString(3, (char)0x0, 6).intern(), new byte[]{0, 8});
        currencyData.put(decodeString(3, (char)0x0, 9).intern(), new byte[]{0, 81});
        currencyData.put(decodeString(3, (char)0x2bf7, 12).intern(), new byte[]{5, 50});
        currencyData.put(decodeString(3, (char)0x0, 15).intern(), new byte[]{9, 115});
        currencyData.put(decodeString(3, (char)0xf1bb, 18).intern(), new byte[]{0, 50});
        currencyData.put(decodeString(3, (char)0x8f7c, 21).intern(), new byte[]{0, 54});
        currencyData.put(decodeString(3, (char)0xa4e1, 24).intern(), new byte[]{5, 51});
        currencyData.put(decodeString(3, (char)0x0, 27).intern(), new byte[]{9, 68});
        currencyData.put(decodeString(3, (char)0x6b5f, 30).intern(), new byte[]{9, 119});
        currencyData.put(decodeString(3, (char)0xeb20, 33).intern(), new byte[]{0, 82});
        currencyData.put(decodeString(3, (char)0x4359, 36).intern(), new byte[]{0, 80});
        currencyData.put(decodeString(3, (char)0x0, 39).intern(), new byte[]{9, 117});
        currencyData.put(decodeString(3, (char)0x0, 42).intern(), new byte[]{0, 72});
        currencyData.put(decodeString(3, (char)0x9c75, 45).intern(), new byte[]{1, 8});
        currencyData.put(decodeString(3, (char)0x0, 48).intern(), new byte[]{0, 96});
        currencyData.put(decodeString(3, (char)0x9396, 51).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x32cb, 54).intern(), new byte[]{0, 104});
        currencyData.put(decodeString(3, (char)0x8495, 57).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xa76, 60).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x1a68, 63).intern(), new byte[]{0, 68});
        currencyData.put(decodeString(3, (char)0x7157, 66).intern(), new byte[]{0, 100});
        currencyData.put(decodeString(3, (char)0x214, 69).intern(), new byte[]{0, 114});
        currencyData.put(decodeString(3, (char)0x0, 72).intern(), new byte[]{9, 116});
        currencyData.put(decodeString(3, (char)0xb843, 75).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 78).intern(), new byte[]{1, 36});
        currencyData.put(decodeString(3, (char)0x0, 81).intern(), new byte[]{9, 118});
        currencyData.put(decodeString(3, (char)0xf349, 84).intern(), new byte[]{9, 71});
        currencyData.put(decodeString(3, (char)0x0, 87).intern(), new byte[]{7, 86});
        currencyData.put(decodeString(3, (char)0x3331, 90).intern(), new byte[]{9, 72});
        currencyData.put(decodeString(3, (char)0x8529, 93).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 96).intern(), new byte[]{1, 82});
        currencyData.put(decodeString(3, (char)0x0, 99).intern(), new byte[]{1, 86});
        currencyData.put(decodeString(3, (char)0x0, 102).intern(), new byte[]{1, 112});
        currencyData.put(decodeString(3, (char)0xd5cd, 105).intern(), new byte[]{9, 112});
        currencyData.put(decodeString(3, (char)0x0, 108).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 111).intern(), new byte[]{9, 49});
        currencyData.put(decodeString(3, (char)0x0, 114).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xe66d, 117).intern(), new byte[]{1, 50});
        currencyData.put(decodeString(3, (char)0x0, 120).intern(), new byte[]{2, 3});
        currencyData.put(decodeString(3, (char)0x0, 123).intern(), new byte[]{2, 98});
        currencyData.put(decodeString(3, (char)0x0, 126).intern(), new byte[]{2, 8});
        currencyData.put(decodeString(3, (char)0x0, 129).intern(), new byte[]{2, 20});
        currencyData.put(decodeString(3, (char)0x0, 132).intern(), new byte[]{0, 18});
        currencyData.put(decodeString(3, (char)0xf5b3, 135).intern(), new byte[]{8, 24});
        currencyData.put(decodeString(3, (char)0x0, 138).intern(), new byte[]{2, 50});
        currencyData.put(decodeString(3, (char)0x89c1, 141).intern(), new byte[]{2, 48});
        currencyData.put(decodeString(3, (char)0xad5, 144).intern(), new byte[]{9, 120});
        currencyData.put(decodeString(3, (char)0x9965, 147).intern(), new byte[]{2, 66});
        currencyData.put(decodeString(3, (char)0x0, 150).intern(), new byte[]{2, 56});
        currencyData.put(decodeString(3, (char)0x5a57, 153).intern(), new byte[]{8, 38});
        currencyData.put(decodeString(3, (char)0xc61e, 156).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x2fb0, 159).intern(), new byte[]{9, 54});
        currencyData.put(decodeString(3, (char)0x55c9, 162).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 165).intern(), new byte[]{2, 112});
        currencyData.put(decodeString(3, (char)0xfbcb, 168).intern(), new byte[]{3, 36});
        currencyData.put(decodeString(3, (char)0x0, 171).intern(), new byte[]{3, 32});
        currencyData.put(decodeString(3, (char)0xf8c7, 174).intern(), new byte[]{3, 40});
        currencyData.put(decodeString(3, (char)0x0, 177).intern(), new byte[]{3, 68});
        currencyData.put(decodeString(3, (char)0xfc7b, 180).intern(), new byte[]{3, 64});
        currencyData.put(decodeString(3, (char)0x0, 183).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 186).intern(), new byte[]{3, 50});
        currencyData.put(decodeString(3, (char)0x949e, 189).intern(), new byte[]{3, 72});
        currencyData.put(decodeString(3, (char)0x0, 192).intern(), new byte[]{3, 96});
        currencyData.put(decodeString(3, (char)0xdf02, 195).intern(), new byte[]{3, 118});
        currencyData.put(decodeString(3, (char)0x0, 198).intern(), new byte[]{3, 86});
        currencyData.put(decodeString(3, (char)0xd33c, 201).intern(), new byte[]{3, 104});
        currencyData.put(decodeString(3, (char)0x0, 204).intern(), new byte[]{3, 100});
        currencyData.put(decodeString(3, (char)0x1950, 207).intern(), new byte[]{3, 82});
        currencyData.put(decodeString(3, (char)0x7af3, 210).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 213).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x326e, 216).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xc3, 219).intern(), new byte[]{4, 4});
        currencyData.put(decodeString(3, (char)0x4738, 222).intern(), new byte[]{4, 23});
        currencyData.put(decodeString(3, (char)0x0, 225).intern(), new byte[]{1, 22});
        currencyData.put(decodeString(3, (char)0x3c9c, 228).intern(), new byte[]{1, 116});
        currencyData.put(decodeString(3, (char)0x0, 231).intern(), new byte[]{4, 8});
        currencyData.put(decodeString(3, (char)0x0, 234).intern(), new byte[]{4, 16});
        currencyData.put(decodeString(3, (char)0x0, 237).intern(), new byte[]{4, 20});
        currencyData.put(decodeString(3, (char)0x31d1, 240).intern(), new byte[]{1, 54});
        currencyData.put(decodeString(3, (char)0x0, 243).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x579e, 246).intern(), new byte[]{4, 24});
        currencyData.put(decodeString(3, (char)0xd1ef, 249).intern(), new byte[]{4, 34});
        currencyData.put(decodeString(3, (char)0x6422, 252).intern(), new byte[]{1, 68});
        currencyData.put(decodeString(3, (char)0xcf62, 255).intern(), new byte[]{4, 48});
        currencyData.put(decodeString(3, (char)0xee0d, 258).intern(), new byte[]{4, 38});
        currencyData.put(decodeString(3, (char)0x0, 261).intern(), new byte[]{4, 64});
        currencyData.put(decodeString(3, (char)0x1618, 264).intern(), new byte[]{4, 40});
        currencyData.put(decodeString(3, (char)0x92ba, 267).intern(), new byte[]{4, 52});
        currencyData.put(decodeString(3, (char)0x0, 270).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xa01b, 273).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 276).intern(), new byte[]{9, 105});
        currencyData.put(decodeString(3, (char)0x0, 279).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 282).intern(), new byte[]{1, 4});
        currencyData.put(decodeString(3, (char)0x0, 285).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 288).intern(), new byte[]{4, 70});
        currencyData.put(decodeString(3, (char)0x0, 291).intern(), new byte[]{4, 120});
        currencyData.put(decodeString(3, (char)0x36fb, 294).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 297).intern(), new byte[]{4, 98});
        currencyData.put(decodeString(3, (char)0x0, 300).intern(), new byte[]{4, 84});
        currencyData.put(decodeString(3, (char)0x5782, 303).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 306).intern(), new byte[]{9, 121});
        currencyData.put(decodeString(3, (char)0x0, 309).intern(), new byte[]{4, 88});
        currencyData.put(decodeString(3, (char)0x4168, 312).intern(), new byte[]{9, 67});
        currencyData.put(decodeString(3, (char)0x364, 315).intern(), new byte[]{5, 22});
        currencyData.put(decodeString(3, (char)0x8c2f, 318).intern(), new byte[]{5, 102});
        currencyData.put(decodeString(3, (char)0x0, 321).intern(), new byte[]{5, 88});
        currencyData.put(decodeString(3, (char)0x7d75, 324).intern(), new byte[]{5, 120});
        currencyData.put(decodeString(3, (char)0x0, 327).intern(), new byte[]{5, 36});
        currencyData.put(decodeString(3, (char)0x0, 330).intern(), new byte[]{5, 84});
        currencyData.put(decodeString(3, (char)0x0, 333).intern(), new byte[]{5, 18});
        currencyData.put(decodeString(3, (char)0x0, 336).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x37d0, 339).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x234c, 342).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 345).intern(), new byte[]{6, 8});
        currencyData.put(decodeString(3, (char)0x0, 348).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 351).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 354).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 357).intern(), new byte[]{6, 52});
        currencyData.put(decodeString(3, (char)0x4043, 360).intern(), new byte[]{9, 70});
        currencyData.put(decodeString(3, (char)0xd271, 363).intern(), new byte[]{9, 65});
        currencyData.put(decodeString(3, (char)0x0, 366).intern(), new byte[]{6, 67});
        currencyData.put(decodeString(3, (char)0x8273, 369).intern(), new byte[]{6, 70});
        currencyData.put(decodeString(3, (char)0x9368, 372).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 375).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 378).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 381).intern(), new byte[]{9, 56});
        currencyData.put(decodeString(3, (char)0x8511, 384).intern(), new byte[]{7, 82});
        currencyData.put(decodeString(3, (char)0x0, 387).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 390).intern(), new byte[]{6, 84});
        currencyData.put(decodeString(3, (char)0xb774, 393).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 396).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x2e11, 399).intern(), new byte[]{9, 104});
        currencyData.put(decodeString(3, (char)0x0, 402).intern(), new byte[]{7, 40});
        currencyData.put(decodeString(3, (char)0x10f2, 405).intern(), new byte[]{6, 120});
        currencyData.put(decodeString(3, (char)0x0, 408).intern(), new byte[]{7, 96});
        currencyData.put(decodeString(3, (char)0x9b54, 411).intern(), new byte[]{7, 72});
        currencyData.put(decodeString(3, (char)0x0, 414).intern(), new byte[]{7, 100});
        currencyData.put(decodeString(3, (char)0x8986, 417).intern(), new byte[]{9, 114});
        currencyData.put(decodeString(3, (char)0x0, 420).intern(), new byte[]{9, 52});
        currencyData.put(decodeString(3, (char)0x0, 423).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x847f, 426).intern(), new byte[]{7, 118});
        currencyData.put(decodeString(3, (char)0x0, 429).intern(), new byte[]{9, 73});
        currencyData.put(decodeString(3, (char)0x95ea, 432).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 435).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 438).intern(), new byte[]{8, 52});
        currencyData.put(decodeString(3, (char)0xd999, 441).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 444).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 447).intern(), new byte[]{8, 64});
        currencyData.put(decodeString(3, (char)0x0, 450).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 453).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xc2d2, 456).intern(), new byte[]{9, 64});
        currencyData.put(decodeString(3, (char)0x7b4d, 459).intern(), new byte[]{8, 88});
        currencyData.put(decodeString(3, (char)0x0, 462).intern(), new byte[]{8, 96});
        currencyData.put(decodeString(3, (char)0x4dfa, 465).intern(), new byte[]{9, 55});
        currencyData.put(decodeString(3, (char)0x0, 468).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0xb727, 471).intern(), new byte[]{5, 72});
        currencyData.put(decodeString(3, (char)0x0, 474).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 477).intern(), new byte[]{9, 80});
        currencyData.put(decodeString(3, (char)0x66dc, 480).intern(), new byte[]{9, 97});
        currencyData.put(decodeString(3, (char)0x0, 483).intern(), new byte[]{9, 89});
        currencyData.put(decodeString(3, (char)0x0, 486).intern(), new byte[]{9, 85});
        currencyData.put(decodeString(3, (char)0x0, 489).intern(), new byte[]{9, 86});
        currencyData.put(decodeString(3, (char)0x0, 492).intern(), new byte[]{9, 87});
        currencyData.put(decodeString(3, (char)0x1d2f, 495).intern(), new byte[]{9, 88});
        currencyData.put(decodeString(3, (char)0x0, 498).intern(), new byte[]{9, 81});
        currencyData.put(decodeString(3, (char)0x93c2, 501).intern(), new byte[]{9, 96});
        currencyData.put(decodeString(3, (char)0x63c0, 504).intern(), new byte[]{0, 0});
        currencyData.put(decodeString(3, (char)0x0, 507).intern(), new byte[]{9, 82});
        currencyData.put(decodeString(3, (char)0xc19a, 510).intern(), new byte[]{9, 100});
        currencyData.put(decodeString(3, (char)0x0, 513).intern(), new byte[]{9, 83});
        currencyData.put(decodeString(3, (char)0xd35c, 516).intern(), new byte[]{9, 98});
        currencyData.put(decodeString(3, (char)0x0, 519).intern(), new byte[]{9, 99});
        currencyData.put(decodeString(3, (char)0x0, 522).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x6ff2, 525).intern(), new byte[]{});
        currencyData.put(decodeString(3, (char)0x0, 528).intern(), new byte[]{7, 16});
        currencyData.put(decodeString(3, (char)0x9d62, 531).intern(), new byte[]{});
        // The bit expression reduces to counter + 106: 0x69 & ~0 is 105, ~105 is -106, ANDing with
        // -1 leaves -106, negating gives 106, ~106 is -107, and counter - (-107) - 1 is counter +
        // 106.
        int sum = counter - ~-(~(0x69 & ~0) & (0x69 | 0xffffffff)) - 1;
        // (sum ^ -1) is -sum - 1, and (sum & -1) << 1 is 2 * sum, so next is sum - 1, which is
        // counter + 105. Since decodeString leaves counter even, next is odd, and phase ends odd.
        // For example, counter 38 gives next 143 and phase 15.
        int next = (sum ^ -1) + ((sum & -1) << 1);
        phase = next % 128;
        if (next % 2 == 0) {}
    }

    /**
     * Looks up the entry by currency.toString(), which for java.util.Currency is its ISO 4217
     * code, and returns a fresh copy. It also advances phase and counter. A null currency, or one
     * whose code has no entry, makes the clone call throw NullPointerException, because
     * HashMap.get returns null for an absent key.
     */
    public static byte[] getCurrencyData(Currency currency) {
        int unused = 2 % 2;
        // The steps from here to next compute counter + 7 in a roundabout way. xored is counter ^
        // 7, -carry is 2 * (counter & 7), and (a | b) * 2 - (a ^ b) equals a + b. Together that
        // gives (counter ^ 7) + 2 * (counter & 7), which is counter + 7.
        int current = counter;
        int negSeven = -7;
        int xored = current ^ -negSeven;
        int seven = -negSeven;
        int inverted = current ^ ~seven;
        int carry = -((current & seven) << 1);
        int next = ((xored | -carry) << 1) - (xored ^ -carry);
        // With counter 0 on entry, phase becomes 7. An even counter always gives an odd phase
        // here.
        phase = next % 128;
        if (next % 2 == 0) {}
        // Cloning keeps callers from changing the arrays stored in the shared map. The copy is
        // taken after phase is updated, and that value of phase is read next.
        byte[] bytes = currencyData.get(currency.toString()).clone();
        int currentPhase = phase;
        int negNinetyThree = -93;
        int ninetyThree = -negNinetyThree;
        int ninetyThreeAgain = -negNinetyThree;
        int invertedPhase = currentPhase ^ ~ninetyThreeAgain;
        // ~(p & 93) & (p | 93) is p ^ 93, and subtracting ~x then 1 adds x, so this is (p ^ 93) +
        // 2 * (p & 93), which is p + 93. Continuing the example, phase 7 gives sum 100 and counter
        // 100.
        int sum = (~(currentPhase & ninetyThree) & (currentPhase | ninetyThree)) - ~((currentPhase & ninetyThreeAgain) << 1) - 1;
        counter = sum % 128;
        // The branch follows the parity of sum. An even counter on entry gives an odd phase and
        // then an even sum, so case 0 returns the copy and counter is left even again. The
        // initializer leaves counter even, and only this class writes it.
        switch (sum % 2 != 0 ? 1 : 0) {
        case 0:
            return bytes;
        default:
            try {
                int length = ((Object[]) null).length;
                return bytes;
            } catch (Throwable finallyFailure) {
                throw finallyFailure;
            }
        }
    }

    // Decodes a lookup key from the packed char table.
    private static String decodeString(int length, char key, int offset) {
        int unused = 2 % 2;
        // If phase is odd on entry, step is even, so j starts at 0 and every position of arr is
        // filled. Phase is 1 at the first call and, as traced below, is odd again after every
        // call, so every key in the initializer starts at 0.
        int step = phase + 3;
        counter = step % 128;
        char[] arr = new char[length];
        int j;
        // Maps an odd step to case 0, which starts at index 1, and an even step to the default
        // case, which starts at index 0. In the first call, phase 1 gives step 4, counter 4 and j
        // = 0.
        switch (step % 2 != 0 ? 0 : 23) {
        case 0:
            j = 1;
            break;
        default:
            j = 0;
            break;
        }
        while (true) {
            // Ends the loop once j reaches length. For a length of 3, the result is built after
            // indices 0, 1 and 2 are written.
            switch (j < length ? 0 : 1) {
            case 1: {
                String result = new String(arr);
                // With phase odd after the loop, tail is even, so counter is left even for the
                // next call. In the first call, phase 41 gives tail 46 and counter 46.
                int tail = phase + 5;
                counter = tail % 128;
                if (tail % 2 != 0) {}
                return result;
            }
            default: {
                // counter does not change inside the loop, so loopStep has the same value on every
                // pass of one call. An even counter gives an odd loopStep, and phase is set odd.
                // In the first call this is 4 + 37 = 41, phase becomes 41, and each pass takes the
                // XOR line below.
                int loopStep = counter + 37;
                phase = loopStep % 128;
                if (loopStep % 2 == 0) {
                    arr[j] = (char) (int) (charTable[offset >> j] * (j & mask) - key);
                    j += 102;
                    continue;
                }
                // Each output char is the table char XORed with j * mask and with key, then cast
                // down to 16 bits. The mask term is zero at j = 0, so the first char depends only
                // on the table char and the key.
                arr[j] = (char) (int) (charTable[offset + j] ^ j * mask ^ key);
                j++;
                continue;
            }
            }
        }
    }

    /**
     * Called first by the class initializer. It sets mask before building the table, so the two
     * are ready together for decodeString.
     */
    static void loadCharTable() {
        try {
            mask = -5021210703908924031L;
            // Holds exactly 534 chars, enough for the 178 three-char keys decoded in the
            // initializer.
            char[] result = new char[534];
            // getBytes with ISO-8859-1 turns each char below 256 into one byte. asCharBuffer reads
            // bytes in pairs in the buffer's default big-endian order, so filling 534 chars takes
            // 1068 bytes.
            ByteBuffer
                    .wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(result, 0, 534);
            // Assigned only after the bulk get succeeds, so charTable is never left holding a
            // partly filled array.
            charTable = result;
        } catch (Throwable finallyFailure) {
            throw sneakyThrow(finallyFailure);
        }
    }

    /**
     * The RuntimeException return type lets a caller write throw sneakyThrow(t), so the compiler
     * treats the call site as always throwing. The return statement is never reached, because
     * sneakyThrow0 always throws.
     */
    private static RuntimeException sneakyThrow(Throwable throwable) {
        CurrencyBytes.<RuntimeException>sneakyThrow0(throwable);
        return null;
    }

    /**
     * The cast to T is unchecked and erased at run time, so the same throwable object is thrown
     * unchanged. The compiler also does not require callers to declare or catch checked exception
     * types, because T is inferred as RuntimeException.
     */
    private static <T extends Throwable> void sneakyThrow0(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
