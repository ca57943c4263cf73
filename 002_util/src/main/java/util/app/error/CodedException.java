/*
 * Carries an integer error code and optional detail text, and builds its message by decoding text
 * from static tables and appending the code and detail. Both constructors store the fields first
 * and then call initialize. initialize decodes two method names, calls those no-argument methods
 * reflectively on the instance, and passes the resulting Class and String to DebugLog.logWithTag.
 * Failures inside reflection are unwrapped to their cause and thrown unchecked through rethrow.
 */
package util.app.error;

import util.codec3.DebugLog;

/**
 * Defines a coded exception.
 */

public class CodedException extends Exception
{
    private int code = 0;
    /**
     * Empty by default, so getMessage appends nothing extra when the one-argument constructor is
     * used.
     */
    private String detail = "";
    private static char[] charTable;
    static {
        charTable = new char[] {
        };
    }
    private static long keySeed;
    static {
        keySeed = -6469788284505212313L;
    }
    private static int opState;
    private static int opCursor;
    static {
        opState = 0;
        opCursor = 1;
    }

    /**
     * Creates an instance of coded exception with the error code.
     * @param code The error code.
     */

    public CodedException(int code)
    {
        this.code = code;

        initialize();
    }

    /**
     * Creates an instance of coded exception with the error code and a detail message.
     * @param code The code for the error.
     * @param msg Additional information.
     */

    public CodedException(int code, String msg)
    {
        this.code = code;
        // Set before initialize runs, because the logged message is built from code and detail;
        // the decoded prefix comes from charTable entries 0 and 1.
        detail = decodeChars(2, '\0', 0).intern() + msg;

        initialize();
    }

    /**
     * Public, so each extra call after construction logs again.
     */
    public void initialize()
    {
        // Both logged values are fetched reflectively through encoded method names.
        Class<?> type;
        try {
            byte offset = (byte)(byteTable[10] - 1);
            byte size = byteTable[4];
            // A no-argument method of Object, named by decodeBytes, is invoked on this and its
            // result is cast to Class; a reflective failure wraps the real error as its cause, so
            // that cause is rethrown rather than the wrapper.
            type = (Class<?>) Object.class.getMethod(decodeBytes(offset, size, (byte)(size + 1)), (Class<?>[]) null).invoke(this, (Object[]) null);
        } catch (Throwable t) {
            throw rethrow(t.getCause() != null ? t.getCause() : t);
        }
        String message;
        try {
            byte zero = (byte) 0;
            // All three decodeLabel arguments are zero, so it produces 8 bytes, reading the table
            // from index 4.
            message = (String) CodedException.class.getMethod(decodeLabel(zero, zero, zero), (Class<?>[]) null).invoke(this, (Object[]) null);
        } catch (Throwable t) {
            throw rethrow(t.getCause() != null ? t.getCause() : t);
        }
        DebugLog.logWithTag(true, type, message);
    }

    /**
     * Returns the error code.
     * @return Returns the error code.
     */

    public int getCode()
    {
        return code;
    }

    @Override
    public String getMessage()
    {
        // Each case decodes its own adjacent slice of charTable, for example code 0 reads entries
        // 2 to 17 and code 1 reads 18 to 31. Code 4 and unlisted codes fall to default, which
        // leaves out the detail.
        switch (code)
        {
            case 0:
                return decodeChars(16, '\0', 2).intern() + code + detail;
            case 1:
                return decodeChars(14, '\0', 18).intern() + code + detail;
            case 2:
                return decodeChars(22, '\uf4f7', 32).intern() + code + detail;
            case 3:
                return decodeChars(26, '\u5c5d', 54).intern() + code + detail;
            case 5:
                return decodeChars(26, '\uf780', 80).intern() + code + detail;
            case 6:
                return decodeChars(32, '\0', 142).intern() + code + detail;
            case 7:
                return decodeChars(36, '\0', 106).intern() + code + detail;
            case 8:
                return decodeChars(26, '\u7c35', 174).intern() + code + detail;
            case 9:
                return decodeChars(32, '\ue2f9', 200).intern() + code + detail;
            case 10:
                return decodeChars(32, '\ube74', 232).intern() + code + detail;
            case 11:
                return decodeChars(32, '\0', 264).intern() + code + detail;
            case 12:
                return decodeChars(33, '\0', 296).intern() + code + detail;
            default:
                return decodeChars(12, '\0', 329).intern() + code;
        }
    }

    private static byte[] byteTable = {
    };
    private static int byteSeed = 104;
    private static byte[] byteTable2 = {
    };
    private static int byteSeed2 = 141;

    private static String decodeChars(int length, char seed, int offset)
    {
        opState = opCursor + 109 & 0x7f;
        char[] out = new char[length];
        int pos = 0;
        while(pos < length) {
            opCursor = opState + 15 & 0x7f;

            // The long product is XORed with the table char and seed, then cast, so only the low
            // 16 bits survive; the position gives each char a different key.
            out[pos] = (char)(charTable[(offset+pos)] ^ (pos * keySeed) ^ seed);
            pos++;
        }

        return new String(out);
    }

    private static String decodeBytes(int indexOffset, byte valueOffset, short scale)
    {
        int key = 104 - scale;
        int readPos = 10 - 7 * indexOffset;
        int pos = 0;
        byte[] table = byteTable;
        // Output length grows with valueOffset, for example 3 gives 14 bytes.
        int count = 2 * valueOffset + 8;
        byte[] check = new byte[count];
        int decodedCheck = 0;
        int decodedLength = 0;
        boolean decoded;
        if (table == null) {
                decodedCheck = readPos;
                decodedLength = count;
                decoded = false;
        } else {
                decoded = true;
        }
        // Alternates two states: emit the current key as a byte, then derive the next key as that
        // key plus the next table byte minus 2; readPos advances before each read.
        while(true){
                if(decoded){
                        check[pos++] = (byte)key;
                        // The high-byte constructor with 0 makes each char the byte's unsigned
                        // value, 0 to 255.
                        if(pos == count) return new String(check, 0);
                        decodedCheck = key;
                        readPos++;
                        decodedLength = table[readPos];
                        decoded = false;
                }else{
                        key = decodedCheck + decodedLength - 2;
                        decoded = true;
                }
        }
    }

    private static String decodeLabel(int setter, int requester, byte scale)
    {
        byte[] table = byteTable2;
        int key = 3 * requester + 116;
        int pos = 0;
        int count = 8 - 2 * setter;
        int readPos = 4 - 2 * scale;
        byte[] check = new byte[count];
        int decodedCheck = 0;
        int decodedLength = 0;
        boolean decoded;
        if (table == null) {
                decodedCheck = count;
                decodedLength = key;
                decoded = false;
        } else {
                decoded = true;
        }
        while(true){
                if(decoded){
                        check[pos++] = (byte)key;
                        if(pos == count) return new String(check, 0);
                        decodedCheck = key;
                        decodedLength = table[readPos];
                        decoded = false;
                }else{
                        readPos++;
                        // Unlike decodeBytes, the first table read uses the starting readPos, and
                        // the next key subtracts the table byte instead of adding it.
                        key = decodedCheck - decodedLength + 2;
                        decoded = true;
                }
        }
    }

    /**
     * Throws the given throwable as it is, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked and erased, and T is inferred as RuntimeException at the call
        // sites, so checked throwables leave without being declared. The return type lets callers
        // write throw rethrow(...), so the compiler sees that branch end.
        throw (T) thrown;
    }

}
