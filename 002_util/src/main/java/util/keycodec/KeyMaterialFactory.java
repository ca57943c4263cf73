package util.keycodec;

import util.device.probe.CodecUtil;
import util.device.core.cipher.BlockCipher;
import util.device.bridge.NativePinAuthInput;

/**
 * Key material factory
 * <p>
 * Used for decoding encoded key data into native key inputs.
 */
public final class KeyMaterialFactory {

    private static int[] keyTable = {-2126307247, 905662055, -417477151, 1646566566, -791738279, -1136656733, -1936367770, 1710931654, 608316746, 1693591334, 1206215053, 1761744951, -1769535845, 1829100061, -1180355817, 539964920, -1193975009, -122731274};


    /**
     * Creates native key input from byte array.
     *
     * @param encodedBytes The encoded byte array
     * @param decodeRequired Not used
     * @return NativePinAuthInput instance
     * @throws IllegalArgumentException if input validation fails
     */
    public NativePinAuthInput createFromBytes(byte[] encodedBytes, boolean decodeRequired) {
        // Rejects a null array before any conversion starts.
        CodecUtil.requireAllNonNull(new Object[]{encodedBytes});
        char[] charData = null;
        try {
            charData = bytesToChars(encodedBytes);
            // The first argument holds alphabet indices of the key; the second is the alphabet
            // itself as shorts.
            return new NativePinAuthInput(
                    decodeToBytes(charData),
                    charsToShorts(decodeString(new int[]{-367744092, -102274524, -38341451, -2132224137, -802381194, -219517663, 2010761015, 1468680704, 1534386608, 2087613238, -1146693786, 1206255476, 1269414950, -2145292555, -1765362042, 900116412, 1324569652, 228794966, 1341188390, -1321780100, 2016897129, -971992008, -2144969005, 569056578, -553169044, 1812515307, -355433738, -1111573546, -341716118, -975016557, 570444222, 1149387994}, 62).intern().toCharArray())
            );
        } finally {
            // Runs on success and on failure, so the plain chars are overwritten even when
            // decoding throws; charData is still null if the conversion itself failed.
            CodecUtil.scrambleChars(charData);
        }
    }

    /**
     * Creates native key input from string.
     *
     * @param keyData The key string
     * @return NativePinAuthInput instance
     * @throws IllegalArgumentException if the key string contains a character outside the alphabet
     */
    public NativePinAuthInput createFromString(String keyData) {
        // Supplies a fixed label; createWithLabel ignores it, so the result equals passing any
        // label.
        return createWithLabel(keyData, decodeString(new int[]{602059431, -1261066982, -763873194, 223748200}, 5).intern());
    }

    /**
     * Creates native key input with custom label.
     *
     * @param keyData The key string
     * @param keyLabel The key label (not used)
     * @return NativePinAuthInput instance
     * @throws IllegalArgumentException if the key string contains a character outside the alphabet
     */
    public NativePinAuthInput createWithLabel(String keyData, String keyLabel) {
        // No null check here, unlike createFromBytes: a null keyData throws on toCharArray.
        return new NativePinAuthInput(
                decodeToBytes(keyData.toCharArray()),
                charsToShorts(decodeString(new int[]{-367744092, -102274524, -38341451, -2132224137, -802381194, -219517663, 2010761015, 1468680704, 1534386608, 2087613238, -1146693786, 1206255476, 1269414950, -2145292555, -1765362042, 900116412, 1324569652, 228794966, 1341188390, -1321780100, 2016897129, -971992008, -2144969005, 569056578, -553169044, 1812515307, -355433738, -1111573546, -341716118, -975016557, 570444222, 1149387994}, 62).intern().toCharArray())
        );
    }

    /**
     * Decodes key string to byte array: each character becomes its index in the decoded alphabet.
     *
     * @param encodedValue The encoded key string
     * @return Decoded byte array
     */
    private byte[] decodeToBytes(char[] encodedValue) {
        byte[] result = new byte[encodedValue.length];
// Every char must appear in the decoded alphabet; its index (below 62, so it fits a byte) is
// stored. -1 marks a miss and aborts the whole decode with IllegalArgumentException. The alphabet
// is re-decoded for each comparison, so cost grows with input length times alphabet size. Empty
// input gives an empty array.
for (int i=0; i < encodedValue.length; i++) { byte decoded=-1; for (int c=0; c < decodeString(new int[]{-367744092, -102274524, -38341451, -2132224137, -802381194, -219517663, 2010761015, 1468680704, 1534386608, 2087613238, -1146693786, 1206255476, 1269414950, -2145292555, -1765362042, 900116412, 1324569652, 228794966, 1341188390, -1321780100, 2016897129, -971992008, -2144969005, 569056578, -553169044, 1812515307, -355433738, -1111573546, -341716118, -975016557, 570444222, 1149387994}, 62).intern().length(); c++) if (encodedValue[i]==decodeString(new int[]{-367744092, -102274524, -38341451, -2132224137, -802381194, -219517663, 2010761015, 1468680704, 1534386608, 2087613238, -1146693786, 1206255476, 1269414950, -2145292555, -1765362042, 900116412, 1324569652, 228794966, 1341188390, -1321780100, 2016897129, -971992008, -2144969005, 569056578, -553169044, 1812515307, -355433738, -1111573546, -341716118, -975016557, 570444222, 1149387994}, 62).intern().charAt(c)) {decoded=(byte)c;break;} if (decoded==-1) throw new IllegalArgumentException(decodeString(new int[]{-1253924907, -754567727, 624112361, -2031624819, -1757395971, 1528529337, -1484662943, -516545621, 208031368, 1733167583, -883672097, -2097549946, -457537129, -863210260, -1737542110, -1707045846, -1713022318, 72880836, 1872857100, -578475857, -918799491, 975744451, -1743708929, -1331405254, 322373497, 2085771128, -143193065, 28708184}, 53).intern()); result[i]=decoded;} return result;
    }

    /**
     * Converts byte array to char array.
     *
     * @param byteData The byte array
     * @return Converted char array
     */
    private char[] bytesToChars(byte[] byteData) {
        char[] result = new char[byteData.length];
        for (int j = 0; j < byteData.length; j++) {
            result[j] = (char) byteData[j];
        }
        return result;
    }

    /**
     * Converts char array to short array.
     *
     * @param charData The char array
     * @return Converted short array
     */
    private short[] charsToShorts(char[] charData) {
        short[] result = new short[charData.length];
// The narrowing cast keeps the low 16 bits, so every char value survives unchanged as a short.
for (int k=0;; k++){if (!(k<charData.length)) break;result[k]=(short)charData[k];} return result;
    }

    /**
     * Decodes an encoded string; each int holds two packed chars.
     *
     * @param encodedChars The encoded int array
     * @param length The original string length
     * @return Decoded string
     */
    private static String decodeString(int[] encodedChars, int length) {
        // Scratch for one cipher block: two ints are split into four 16-bit chars, high half
        // first.
        char[] block = new char[4];
        // Each int yields two chars, so 32 ints give 64 slots, from which only the first `length`
        // are kept (62 for the alphabet).
        char[] decoded = new char[encodedChars.length << 1];
        // Each call gets its own copy, so the cipher step cannot change the shared keyTable
        // through this array.
        int[] cipherTable = keyTable.clone();
int i = 0, j = 0;
// Ints are taken in pairs; an odd-length array would read past the end at the third-slot step and
// throw.
while (i < encodedChars.length) {
            block[0] = (char) (encodedChars[i] >> 16);
            block[1] = (char) encodedChars[i]; i++;
            block[2] = (char) (encodedChars[i] >> 16);
            block[3] = (char) encodedChars[i];
            // The false flag selects the decoding direction of the shared block cipher.
            BlockCipher.process(block, cipherTable, false);
            decoded[j]   = block[0];
            decoded[j+1] = block[1];
            decoded[j+2] = block[2];
            decoded[j+3] = block[3];
            i++; j+=4;
        }
        // Drops the padding chars of the last block; length must not exceed twice the array
        // length.
        return new String(decoded, 0, length);
    }
}
