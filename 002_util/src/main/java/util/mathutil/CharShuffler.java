package util.mathutil;

public class CharShuffler {

    // Characters whose seed bit is set fill the first four slots, the rest follow
    public static char[] shuffle(long seed, char[] source) {
        char[] result = new char[source.length];

        int prefixIndex = 0;
        int suffixIndex = 4;

        for (int i = 0; i < source.length; i++) {
            int shift = i;
            int bit =  (int)((seed >>> shift) & 0x1L);

            if (bit == 0x1L && prefixIndex < 4 || suffixIndex >= result.length) {
                result[prefixIndex] = source[i];
                prefixIndex++;
            } else {
                result[suffixIndex] = source[i];
                suffixIndex++;
            }
        }

        return result;
    }
}
