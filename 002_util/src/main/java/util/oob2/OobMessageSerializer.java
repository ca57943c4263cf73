package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.sdk.core.cipher.CharMixer;
import util.json.adapters.GsonRegistry;

public class OobMessageSerializer implements OobOutgoingMessageHandler {

    private static char[] charTable;
    private static char charKey;
    private static int flowState;
    private static int flowSeed;
    private static byte[] stringTable;
    private static int stringTableShift;

    static {
        initStringTable();
        flowState = 0;
        flowSeed = 1;
        charTable = new char[]{'U', 'T', 'F', '-', '8', 'V', 'W', 'X', 'Y'};
        charKey = 3;
    }

    @Override
    public byte[] serialize(OobOutgoingMessage oobOutgoingMessage) throws OobException {
        try {
            int i = 2 % 2;
            int seed = flowSeed;
            int step = -103;
            int doubled = (seed | -step) << 1;
            int negStep = -step;
            int diff = -(seed & ~negStep | negStep & ~seed);
            int next = (doubled & diff) + (doubled | diff);
            flowState = next % 128;
            if (next % 2 != 0) {
            }

            String json = GsonRegistry.getGson().toJson(oobOutgoingMessage);
            byte[] bytes;
            try {
                bytes = json.getBytes(transformChars((byte) 55, 5, "\u0001\u0002\0\u0005o").intern());
            } catch (UnsupportedEncodingException e) {
                String message;
                try {
                    // The message getter is looked up by its encoded name
                    Class exceptionClass = UnsupportedEncodingException.class;
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    message = (String) exceptionClass.getMethod(decodeString(zero, zeroCopy, (byte) zeroCopy), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new OobException(e, message);
            }
            int seedAfter = flowSeed;
            int stepAfter = -13;
            int nextAfter = ((seedAfter | -stepAfter) << 1) - (seedAfter ^ -stepAfter);
            flowState = nextAfter % 128;
            if (nextAfter % 2 != 0) {
            }
            return bytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string pairwise through a substitution table
    private static String transformChars(byte b, int count, String str) {
        int i = 2 % 2;
        char[] strChars = str == null ? null : str.toCharArray();

        byte transformKey = b;
        int charCount = count;
        char[] strChars2 = strChars;

        char[] transformedChars = charTable;
        char key = charKey;
        char[] decodedRawSequence = new char[charCount];

        if (charCount % 2 != 0) {
            int state = flowState + 71;
            flowSeed = state % 128;
            if (state % 2 == 0) {
                charCount += 19;
                decodedRawSequence[charCount] = (char) (strChars2[charCount] / transformKey);
            } else {
                charCount--;
                decodedRawSequence[charCount] = (char) (strChars2[charCount] - transformKey);
            }
        }
        if (charCount > 1) {
            for (int posIndex = 0; posIndex < charCount; posIndex += 2) {
                int state = flowSeed + 55;
                flowState = state % 128;
                char firstChar;
                char secondChar;
                if (state % 2 != 0) {
                    firstChar = strChars2[posIndex];
                    secondChar = strChars2[posIndex / 0];
                    if (firstChar == secondChar) {
                        decodedRawSequence[posIndex] = (char) (firstChar - transformKey);
                        decodedRawSequence[posIndex + 1] = (char) (secondChar - transformKey);
                        continue;
                    }
                } else {
                    firstChar = strChars2[posIndex];
                    secondChar = strChars2[posIndex + 1];
                    if (firstChar == secondChar) {
                        decodedRawSequence[posIndex] = (char) (firstChar - transformKey);
                        decodedRawSequence[posIndex + 1] = (char) (secondChar - transformKey);
                        continue;
                    }
                }
                int crow1 = CharMixer.rowOf(firstChar, key);
                int crow2 = CharMixer.columnOf(firstChar, key);
                int crow3 = CharMixer.rowOf(secondChar, key);
                int crow4 = CharMixer.columnOf(secondChar, key);

                if (crow2 != crow4) {
                    if (crow1 == crow3) {
                        int rowState = flowState + 125;
                        flowSeed = rowState % 128;
                        if (rowState % 2 == 0) {
                        }
                        int shiftedColumn1 = CharMixer.shift(crow2, key);
                        int shiftedColumn2 = CharMixer.shift(crow4, key);
                        decodedRawSequence[posIndex] = transformedChars[CharMixer.cellIndex(crow1, shiftedColumn1, key)];
                        decodedRawSequence[posIndex + 1] = transformedChars[CharMixer.cellIndex(crow3, shiftedColumn2, key)];
                    } else {
                        decodedRawSequence[posIndex] = transformedChars[CharMixer.cellIndex(crow1, crow4, key)];
                        decodedRawSequence[posIndex + 1] = transformedChars[CharMixer.cellIndex(crow3, crow2, key)];
                    }
                } else {
                    int shiftedRow1 = CharMixer.shift(crow1, key);
                    int shiftedRow2 = CharMixer.shift(crow3, key);
                    decodedRawSequence[posIndex] = transformedChars[CharMixer.cellIndex(shiftedRow1, crow2, key)];
                    decodedRawSequence[posIndex + 1] = transformedChars[CharMixer.cellIndex(shiftedRow2, crow4, key)];
                }
            }
        }

        return new String(decodedRawSequence);
    }

    // Builds an encoded string from the byte table
    private static String decodeString(short s, byte b, byte b2) {
        int length = 4 * b2;
        length += 10;
        int index = 0;
        int tableIndex = 4 - 2 * b;
        byte[] table = stringTable;
        int value = 3 * s;
        value += 103;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = tableIndex;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                result[index] = (byte) value;
                if (++index == length) {
                    return new String(result, 0);
                }
                previous = value;
                delta = table[tableIndex];
                emit = 0;
                continue;
            }
            tableIndex++;
            value = previous + delta - 7;
            emit = 1;
        }
    }

    private static void initStringTable() {
        stringTable = new byte[]{4, -40, 86, 26, 5, 22, -32, 31, 21, 7, -11, 13, 5};
        stringTableShift = 6;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
