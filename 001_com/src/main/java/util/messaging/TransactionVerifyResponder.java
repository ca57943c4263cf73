/*
 * Builds the reply to an out-of-band transaction verification request. The constructor stores the
 * caller's accept or reject value and metadata, maps that value to the matching out-of-band
 * response value, and asks the incoming request to create the response message, which it keeps in
 * the inherited oobMessage field. The getters then report the stored value, the metadata (an empty
 * map is created on first read if none was given), a fixed message type, and a MIME type string
 * produced by transformChars. Every method also advances two shared static counters, each kept in
 * 0..127 by taking the remainder of 128.
 */
package util.messaging;

import android.graphics.ImageFormat;
import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import util.a.x.i.ArrayMixer;

public class TransactionVerifyResponder extends OobMessageBase implements TransactionVerifyResponse {
    /**
     * Same reference the constructor hands to createResponse; it may be null until getMeta
     * replaces it.
     */
    private Map<String, String> meta;
    private TransactionVerifyResponse.TransactionVerifyResponseValue responseValue;
    /**
     * These three keys are combined by XOR into every character transformChars produces; the
     * static block sets them once.
     */
    private static long xorLong;
    private static int xorInt;
    private static char xorChar;
    // Counters that steer the opaque branches; some parities lead to paths that throw on purpose.
    private static int opState = 0;
    private static int opCounter = 1;

    static {
        xorChar = '\u3a28';
        xorLong = 0L;
        xorInt = 0;
    }

    @Override
    @NonNull
    public TransactionVerifyResponse.TransactionVerifyResponseValue getResponse() {
        // For example, opCounter 1 gives step 70 and opState 70; the parity of step picks the
        // branch below.
        int step = opCounter + 69;
        opState = step % 128;
        TransactionVerifyResponse.TransactionVerifyResponseValue transactionVerifyResponseValue = this.responseValue;
        if (step % 2 != 0) {
            ((TransactionVerifyResponder) null).superHashCode();
        }
        int next = opState + 71;
        opCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return transactionVerifyResponseValue;
    }

    @Override
    @NonNull
    public Map<String, String> getMeta() {
        opCounter = (opState + 45) % 128;
        // Lazy creation means getMeta never returns null, even when the constructor received null.
        if (this.meta == null) {
            this.meta = new HashMap<>();
            opState = (opCounter + 37) % 128;
        }
        Map<String, String> map = this.meta;
        opState = (opCounter + 81) % 128;
        return map;
    }

    @Override
    @NonNull
    public OutgoingMessage.Type getMessageType() {
        opState = (opCounter + 77) % 128;
        OutgoingMessage.Type type = OutgoingMessage.Type.TRANSACTION_VERIFY_RESPONSE;
        int step = opCounter + 13;
        opState = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return type;
    }

    @Override
    public String getMessageMIMEType() {
        int step = opState + 119;
        opCounter = step % 128;
        // Elapsed CPU time and ImageFormat.getBitsPerPixel(0) feed both transformChars arguments;
        // the parity of step decides which pair of formulas is used, and the result is interned.
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        String intern;
        if (step % 2 == 0) {
            intern = transformChars((char) Long.compare(elapsedCpuTime, 1L), -1410322709 << ImageFormat.getBitsPerPixel(0), "", "", "").intern();
        } else {
            intern = transformChars((char) (1 - Long.compare(elapsedCpuTime, 0L)), -1410322709 - ImageFormat.getBitsPerPixel(0), "", "", "").intern();
        }
        return intern;
    }

    public TransactionVerifyResponder(OobIncomingMessage oobIncomingMessage, TransactionVerifyResponse.TransactionVerifyResponseValue transactionVerifyResponseValue, Map<String, String> map) {
        this.responseValue = transactionVerifyResponseValue;
        this.meta = map;
        int step = opCounter + 103;
        opState = step % 128;
        OobTransactionVerifyResponse.OobTransactionVerifyResponseValue oobTransactionVerifyResponseValue = null;
        if (step % 2 != 0) {
            this.responseValue.ordinal();
            int trap = 81 / 0;
        }
        // Any value other than ACCEPTED or REJECTED leaves the response value null, and that null
        // is still passed to createResponse.
        switch (this.responseValue) {
            case ACCEPTED:
                oobTransactionVerifyResponseValue = OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED;
                opState = (opCounter + 37) % 128;
                break;
            case REJECTED:
                oobTransactionVerifyResponseValue = OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.REJECTED;
                opState = (opCounter + 13) % 128;
                break;
            default:
                break;
        }
        // The cast requires the incoming message to be an OobTransactionVerifyRequest; any other
        // type throws ClassCastException here.
        this.oobMessage = ((OobTransactionVerifyRequest) oobIncomingMessage).createResponse(oobTransactionVerifyResponseValue, this.meta);
        opCounter = (opState + 121) % 128;
    }

    // Decodes a string by XOR with a rolling key that ArrayMixer advances per character.
    private static String transformChars(char c, int i, String str, String str2, String str3) {
        int step = opCounter + 31;
        opState = step % 128;
        if (step % 2 != 0) {
            int trap = 44 / 0;
        }
        // Null input arrays are only tolerated up to this point; the clones and the loop below
        // dereference them.
        char[] data = str3 != null ? str3.toCharArray() : null;
        char[] stepChars = null;
        if (str2 != null) {
            int next = opState + 61;
            opCounter = next % 128;
            stepChars = str2.toCharArray();
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
        char[] stateChars = null;
        if (str != null) {
            int next = opState + 113;
            opCounter = next % 128;
            stateChars = str.toCharArray();
            if (next % 2 == 0) {
                ((TransactionVerifyResponder) null).superHashCode();
            }
        }
        // Cloning keeps the caller's arrays untouched while the key arrays are mutated for each
        // character.
        char[] keyState = stateChars.clone();
        char[] keyStep = stepChars.clone();
        // c is mixed into the first state char and i, truncated to a char, is added to the third
        // step char, so the step array needs at least three chars.
        keyState[0] ^= c;
        keyStep[2] += (char) i;
        int length = data.length;
        char[] result = new char[length];
        // Before each character, ArrayMixer.mix receives both key arrays and the index; the key
        // char is then taken at (index + 3) % 4, e.g. keyState[3] for index 0, so keyState needs
        // at least four chars.
        for (int index = 0; index < length; index++) {
            ArrayMixer.mix(keyState, keyStep, index);
            result[index] = (char) (int) (data[index] ^ keyState[(index + 3) % 4] ^ xorLong ^ xorInt ^ xorChar);
        }
        return new String(result);
    }

    /**
     * Calls the superclass hashCode directly, bypassing any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
