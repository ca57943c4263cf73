/*
 * Removes a token through the native bridge. removeToken null-checks its input, stops with
 * IllegalStateException when isSuccess is true for the key material's handle, then passes that
 * handle, the sized object's pointer and the information key to runRequest. The resulting code
 * goes to StringDecoder.validate. The stored collaborators are cast to NativeDataReader and
 * NativeFingerprintHandle, so other implementations fail with ClassCastException. A static
 * initializer sets the decode state that decodeString reads to build the exception message.
 */
package util.idp.token.bridge;

import com.welrotec.idp.mobile.core.IdpException;

import java.nio.charset.Charset;

import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.token.info.ImportantInformation;

public class RootPolicyHandler {

    protected KeyMaterial keyMaterial;
    protected Sized sized;

    /**
     * Static, so every handler shares the same singleton bridge even though it is reached through
     * this.
     */
    private static NativeCalls bridge = NativeCalls.INSTANCE;

    public RootPolicyHandler(final KeyMaterial keyMaterial,
                             final Sized sized) {

        // Each argument is checked separately before either field is assigned, so a failed check
        // leaves no partly built object.
        CodecUtil.requireAllNonNull(keyMaterial);
        CodecUtil.requireAllNonNull(sized);

        this.keyMaterial = keyMaterial;
        this.sized = sized;
    }

    public void removeToken(final ImportantInformation importantInformation)
            throws IdpException {

        CodecUtil.requireAllNonNull(importantInformation);
        CodecUtil.requireAllNonNull(importantInformation.getKey());

        // Runs before runRequest, so when isSuccess is true the removal request is never sent.
        if (this.bridge.isSuccess(
                ((NativeDataReader) this.keyMaterial).getHandle()
        )) {
            throw new IllegalStateException(
                    decodeString(null, null, "", 127).intern());
        }

        // A value of -100 here means the native read threw IOException, and validate receives it
        // like any other code.
        final int errorPolicy = this.bridge.runRequest(
                ((NativeDataReader) this.keyMaterial).getHandle(),
                ((NativeFingerprintHandle) this.sized).getPointer(),
                importantInformation.getKey()
        );

        StringDecoder.validate(errorPolicy);
    }

    /**
     * Choose the input decodeString reads: byte input wins when set, then char input, otherwise
     * the int table.
     */
    private static boolean useByteInput;
    private static boolean useCharInput;

    private static char[] decodeTable;
    private static int decodeDelta;

    /**
     * Resets delta and table and enables both modes, so decodeString always takes the byte path.
     */
    static void initDecodeTables() {
        decodeDelta = 0;
        decodeTable = new char[] {};


        useByteInput = true;
        useCharInput = true;
    }

    // Reads the selected input in reverse order and maps each entry through the decode table.
    private static String decodeString(
            String alt, int[] byteDecodeTable, String chars, int offset) {
        // ISO-8859-1 maps each char to exactly one byte; chars must be non-null whenever the byte
        // path runs.
        final byte[] stringBytes = chars != null
                ? chars.getBytes(Charset.forName("ISO-8859-1"))
                : null;
        final char[] decodedChars = alt != null ? alt.toCharArray() : null;
        final int[] byteDecodeTableLocal = byteDecodeTable;
        final byte[] stringBytesLocal = stringBytes;
        final int offsetLocal = offset;
        final char[] decodeTableLocal = decodeTable;
        final int delOffset = decodeDelta;

        if (useByteInput) {
            final byte[] stringBytesTemp = stringBytesLocal;
            final char[] temporaryCharArray = new char[stringBytesTemp.length];

            // Position i reads input index length-1-i, so output is reversed; for length 3, i=0
            // reads index 2. Each byte plus offset indexes decodeTable, then the delta is
            // subtracted.
            for (int i = 0; i < temporaryCharArray.length; ++i) {
                temporaryCharArray[i] = (char) (decodeTableLocal[stringBytesTemp[(
                        temporaryCharArray.length - 1 - i)]
                        + offsetLocal] - delOffset);
            }

            return new String(temporaryCharArray);
        } else if (useCharInput) {
            final char[] temporaryCharArray = new char[decodedChars.length];

            for (int i = 0; i < temporaryCharArray.length; ++i) {
                // Unlike the byte path, the offset is subtracted from each char before lookup.
                temporaryCharArray[i] = (char) (decodeTableLocal[decodedChars[(
                        temporaryCharArray.length - 1 - i)]
                        - offsetLocal] - delOffset);
            }

            return new String(temporaryCharArray);
        } else {
            final int[] byteDecodeTableTemp = byteDecodeTableLocal;
            final int[] temporaryIntArray = new int[byteDecodeTableTemp.length];

            for (int i = 0; i < temporaryIntArray.length; ++i) {
                // The int path reverses and subtracts the offset in this pass, then maps through
                // the table in the next.
                temporaryIntArray[i] = byteDecodeTableTemp[(temporaryIntArray.length - 1 - i)] - offsetLocal;
            }

            for (int i = 0; i < temporaryIntArray.length; ++i) {
                temporaryIntArray[i] = decodeTableLocal[temporaryIntArray[i]] - delOffset;
            }

            final char[] temporaryCharArray = new char[temporaryIntArray.length];

            for (int i = 0; i < temporaryCharArray.length; ++i) {
                temporaryCharArray[i] = (char) temporaryIntArray[i];
            }

            return new String(temporaryCharArray);
        }
    }

    static {initDecodeTables();}

}
