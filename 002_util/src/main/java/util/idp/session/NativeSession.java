/*
 * Wraps a native OTP handle opened from a CapSession and produces codes from it. The constructor
 * gets the handle from NativeCodec.openHandle and checks the status with SecureCall.verify. Both
 * generateCode overloads pass that handle and the input's own handle to a native call, then build
 * a String from an 18-byte buffer using the length the native side reports. finalize gives the
 * handle back through NativeReleaser. The static fields mutatedAgain and otpCounter are shared by
 * every instance and rewritten on most paths; any Throwable leaves these methods unchecked through
 * rethrow$.
 */
package util.idp.session;

import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.auth.modes.NativeAuthInput;
import util.cap.bridge.CapSession;
import util.cap.bridge.CapSigner;
import util.cap.bridge.NativeCodec;
import util.cap.bridge.NativeReleaser;
import util.vendor.idp.cipher.ArrayMixer;
import util.device.probe.CodecUtil;
import util.otp.errors.SettingsException;
import util.otp.errors.ValidationException;
import util.error.WrappedException;
import util.counter.SecureCall;

/**
 * Signs through CapSigner, which gets the same session that is used to open the native handle.
 */
public class NativeSession extends CapSigner implements OtpGenerator {

    static {
        // The two init calls fill the tables that decodeBytes and decodeAscii read, so they must
        // run before either decoder is used; the counters start at 0 and 1.
        initEncodedData();
        initKeyTables();
        mutatedAgain = 0;
        otpCounter = 1;
        // These three key fields are XORed into every character that decryptString produces.
        cipherKeyChar = '\ud03d';
        cipherKeyLong = 0L;
        cipherKeyInt = 0;
    }

    /**
     * Builds a byte array of length 10 - 3 * size, so size 0 gives 10 bytes. The first byte is 103
     * - 3 * base, and each later byte is the previous byte minus a keyTableB entry minus 7. Table
     * entries are read from offset + 5 onward. new String(out, 0) maps each byte to the char with
     * high byte 0.
     */
    private static String decodeBytes(short base, short offset, int size) {
        int pos = offset;
        int last = 10 - 3 * size;
        int index = 0;
        pos += 4;
        byte table[] = keyTableB;
        int value = 103 - 3 * base;
        byte out[] = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // With no table, the loop starts in the compute state with delta = pos, so the first byte
        // written is value - pos - 7 instead of value itself.
        if(table == null)
        {
            previous = value;
            delta = pos;
            emit = false;
        } else
        {
            emit = true;
        }

        while(true)
            if(emit)
            {
                out[index] = (byte)value;
                // Each byte written switches the loop to compute the next one, until index reaches
                // last, the final slot.
                if(index++ != last)
                {
                    previous = value;
                    pos++;
                    delta = table[pos];
                    emit = false;
                } else
                {
                    return new String(out, 0);
                }
            } else
            {
                value = (previous + -delta) - 7;
                emit = true;
            }

    }
    
    /**
     * The generic cast is erased at runtime, so any Throwable, checked or not, leaves without a
     * throws clause; callers write throw rethrow$(...) so the compiler treats the call site as
     * ending the method.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static void initEncodedData() {
        keyTableB = new byte[]{};
        keyTableBOffset = 149;
    }
    
    private static void initKeyTables() {        
        keyTable = new byte[0];
        keyTableOffset = 0x90;
    }

    /**
     * Builds a byte array of length 4 * size + 8, so size 0 gives 8 bytes. The first byte is 104 -
     * 4 * base, and each later byte is the previous byte plus a keyTable entry plus 3. Entries are
     * read from index 4 - 2 * offset upward, one per emitted byte.
     */
    private static String decodeAscii(int base, short size, int offset) {
        int pos = 4 - 2 * offset;
        int index = 0;
        byte table[] = keyTable;
        int value = 104 - 4 * base;
        int last = 4 * size;
        last += 8;
        byte out[] = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if(table == null)
        {
            previous = value;
            delta = pos;
            emit = false;
        } else
        {
            emit = true;
        }

        while(true) 
        {
            if(emit)
            {
                out[index] = (byte)value;
                if(index == last)
                {
                    return new String(out, 0);
                }
                previous = value;
                index++;
                // The entry is read before pos advances, so the first lookup uses the starting
                // position itself.
                delta = table[pos];
                emit = false;
                continue;
            }
            pos++;
            value = (previous + delta) + 3;
            emit = true;
        }        
    }
    
    // Frees the native handle; the counter fields decide which branch runs.
    @Override
    public void finalize() {
        try {
            mutatedAgain = (otpCounter + 41) % 128;
            Throwable throwable;
            // A failure while releasing breaks out of this block to the code after it, where
            // super.finalize still runs and the caught throwable is then rethrown.
            release:
            {
                if(handle != null)
                {
                    int next = mutatedAgain + 85;
                    otpCounter = next % 128;
                    try {
                        NativeReleaser.instance.releaseHandle(handle);
                        // Clearing the field after release stops a later call from releasing the
                        // same native handle twice.
                        handle = null;
                        if(next % 2 == 0)
                        {
                            try {
                                ((Integer) Object.class.getMethod(decodeAscii(0, (short) 0, 0), null).invoke(null, null)).intValue();
                            } catch(Throwable e) {
                                // A reflective invoke wraps the target's exception, so its cause
                                // is rethrown in its place to surface the original error.
                                Throwable cause = e.getCause();
                                if(cause != null)
                                {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                    } catch(Throwable _ex) {
                        throwable = _ex;
                        break release;
                    }
                    mutatedAgain = (otpCounter + 121) % 128;
                }

                // Errors from the superclass finalizer are swallowed so the counter update and
                // return still happen.
                try {
                    super.finalize();
                    otpCounter = (mutatedAgain + 43) % 128;
                } catch(Throwable throwable1) {
                }

                int next = mutatedAgain + 69;
                otpCounter = next % 128;
                if(next % 2 != 0)
                {
                    return;
                }
                // always throws ArithmeticException
                int quotient = 97 / 0;
                return;
            }
            try {
                super.finalize();
            } catch(Throwable throwable1) {
            }
            throw throwable;
        } catch(Throwable tmp) {
             throw rethrow$(tmp);
        }
    }
    
    public NativeSession(CapSession session) 
    {
        super(session);
        
        try {
            // JNA fills this reference with the new native handle as an out-parameter of
            // openHandle.
            PointerByReference reference = new PointerByReference();
            int result = NativeCodec.instance.openHandle(session.getHandle(), reference);
            
            try {
                // verify raises IdpException for a failing status; the message taken from that
                // exception is rethrown as IllegalStateException, so construction fails without a
                // handle.
                SecureCall.verify(result);
            } catch(IdpException e) {
                String message;
                try {
                    message = (String) IdpException.class.getMethod(decodeBytes((short) 0, (short) -1, 0), null).invoke(e, null);
                } catch(Throwable e2) {
                    Throwable cause = e2.getCause();
                    if(cause != null)
                    {
                        throw cause;
                    }
                    throw e2;
                }
                throw new IllegalStateException(message);
            }
             // The handle is stored only after the status check passes.
             handle = reference.getValue();
        } 
        catch(Throwable tmp) {
            throw rethrow$(tmp);
        }
    }
   
    @Override
    public String generateCode(NativeAuthInput authInput) throws ValidationException, WrappedException, SettingsException, IdpException 
    {
         String result = null;
         
        try {
            // actualSize goes in holding the buffer capacity (18) and comes back holding the byte
            // count written. If the native side reports 8, the result is an 8-character string
            // built from the first 8 bytes.
            byte[] output = new byte[18];
            int[] actualSize = new int[1];
            actualSize[0] = output.length;
            
            int outputCode = NativeCodec.instance.processChunk(handle, authInput.getHandle(), output, actualSize);
            SecureCall.verify(outputCode);
            // This String constructor decodes with the platform default charset.
            result = new String(output, 0, actualSize[0]);
            int next = otpCounter + 29;
            mutatedAgain = next % 128;
            if(next % 2 != 0)
            {
                try {
                    ((Integer) Object.class.getMethod(decodeAscii(0, (short) 0, 0), null).invoke(null, null)).intValue();
                } catch(Throwable e) {
                    Throwable cause = e.getCause();
                    if(cause != null)
                    {
                        throw cause;
                    }
                    throw e;
                }
            }     
        }
        catch(Throwable tmp)
        {            
            throw rethrow$(tmp);
        }
        
        return result;
   
    }
    
    @Override
    public String generateCode(NativeAuthInput nativeauthinput, String mode, String payload, int blockLengths[], byte blocks[][])
        throws ValidationException, WrappedException, SettingsException, IdpException
    {
            mutatedAgain = (otpCounter + 47) % 128;
            // mode is also converted to padded bytes further down for the native call.
            CodecUtil.decryptString(mode);

            // A null array counts as zero entries, so passing both arrays as null is accepted and
            // sends an empty block set.
            int lengthCount;
            if(blockLengths != null)
            {
                otpCounter = (mutatedAgain + 77) % 128;
                lengthCount = blockLengths.length;
                mutatedAgain = (otpCounter + 83) % 128;
            }
            else
            {
                lengthCount = 0;
                otpCounter = (mutatedAgain + 19) % 128;
            }

            int blockCount;
            if(blocks == null)
            {
                blockCount = 0;
                otpCounter = (mutatedAgain + 71) % 128;
            }
            else
            {
                int next = mutatedAgain + 125;
                otpCounter = next % 128;
                blockCount = blocks.length;
                if(next % 2 == 0)
                {
                    // always throws ArithmeticException
                    int quotient = 35 / 0;
                }
                otpCounter = (mutatedAgain + 95) % 128;
            }

            // Each block must have one length entry; unequal counts are rejected before any buffer
            // is built or native code runs.
            if(lengthCount != blockCount) {
                throw new IllegalStateException(decryptString(-1806705631, "", '\u0fd3', "", "\0\0\0\0").intern());
            }

            // blockSizes holds one slot more than there are blocks and is handed to
            // concatWithLengths together with the blocks that go into blockData.
            int[] blockSizes = new int[blockCount + 1];
            byte[] blockData = CodecUtil.concatWithLengths(blocks, blockSizes);
            byte[] outputBuffer = new byte[18];
            int[] actualSize = new int[1];
            actualSize[0] = outputBuffer.length;
                     
            byte payloadBytes[] = CodecUtil.stringToBytesPadded(payload);                    
            byte modeBytes[] = CodecUtil.stringToBytesPadded(mode);
                    
            // lengthCount tells the native side how many entries blockLengths and blockSizes
            // describe; the output buffer and size follow the same in/out contract as the
            // single-argument overload.
            int outputCode = NativeCodec.instance.encryptBlocks(handle, 
                        nativeauthinput.getHandle(),
                        modeBytes,
                        payloadBytes,
                        blockLengths,
                        blockData,
                        blockSizes,
                        lengthCount,
                        outputBuffer,
                        actualSize
                        ); 
            SecureCall.verify(outputCode);
                  
            String code = new String(outputBuffer, 0, actualSize[0]);   
            mutatedAgain = (otpCounter + 117) % 128;
                  
            return code;
    }
    
    /**
     * Native handle owned by this instance: set once by the constructor and cleared by finalize
     * after release.
     */
    private Pointer handle;
    private static long cipherKeyLong;
    private static int cipherKeyInt;
    private static char cipherKeyChar;  
    private static byte keyTable[];
    private static int keyTableOffset;
    private static byte keyTableB[];
    private static int keyTableBOffset;
    /**
     * Both counters are always reduced modulo 128 when updated, so they stay in 0..127 and their
     * parity selects branches across all instances.
     */
    private static int mutatedAgain;
    private static int otpCounter;  

    /**
     * Returns a string as long as securityB2. Working copies of keyVaultB3 and mixPart are seeded
     * by XORing the first key char with utteranceId and adding seedValue to the third mix char.
     * Each output char is the data char XORed with part3[(i + 3) % 4] and the three static key
     * fields, after ArrayMixer.mix has updated both copies for that index.
     */
    private static String decryptString(int seedValue, String keyVaultB3, char utteranceId, String securityB2, String mixPart) {
        int next = otpCounter + 41;
        mutatedAgain = next % 128;
        if(next % 2 != 0)
        {
            // always throws NullPointerException
            int length = ((Object[]) null).length;
        }

        char[] mixChars = null;
        if(mixPart != null)
        {
            next = mutatedAgain + 43;
            otpCounter = next % 128;
            mixChars = mixPart.toCharArray();
            if(next % 2 == 0)
            {
                // always throws NullPointerException
                int length = ((Object[]) null).length;
            }
        }

        char[] dataChars = null;
        if(securityB2 != null)
        {
            next = mutatedAgain + 65;
            otpCounter = next % 128;
            dataChars = securityB2.toCharArray();
            if(next % 2 == 0)
            {
                // always throws NullPointerException
                int length = ((Object[]) null).length;
            }
        }

        char[] keyChars = null;
        if(keyVaultB3 != null)
        {
            keyChars = keyVaultB3.toCharArray();
            mutatedAgain = (otpCounter + 65) % 128;
        }
      
        // keyVaultB3 and mixPart must be non-null here; the clones keep the callers' strings from
        // being altered by the mixing below.
        final char[] part3 = keyChars.clone();
        final char[] part2 = mixChars.clone();
        
        part3[0] ^= utteranceId;
        part2[2] += (char) seedValue;
        
        int length = dataChars.length;
        final char[] data = new char[length];
        
        for (int i = 0; i < length; i++) {
             ArrayMixer.mix(part3, part2, i);
             // Index 0 uses part3[3] and index 1 uses part3[0], so part3 needs at least four
             // chars. Mixing in cipherKeyLong widens the result to long, and the char cast keeps
             // only the low 16 bits.
             data[i] = (char) (int) (dataChars[i] ^ part3[(i + 3) % 4]
                        ^ cipherKeyLong ^ cipherKeyInt ^ cipherKeyChar);
             otpCounter = (mutatedAgain + 93) % 128;
        }
        return new String(data);
    }   
}
