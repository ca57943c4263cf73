/*
 * Adapts an OobGenericOutgoingMessage to the GenericOutgoingMessage interface. The constructor
 * stores the wrapped message in the inherited oobMessage field, and each content getter casts it
 * back to OobGenericOutgoingMessage and reads from it. Content is returned either as bytes through
 * toByteArray or as text through getContentStr, optionally with an encoding that
 * ArgChecks.checkArgs sees first. The MIME type is not read from the wrapped message;
 * decryptString produces it from a fixed literal. Every method also advances the two static
 * counters flowState and flowSeed by a fixed amount modulo 128, and these counters are shared by
 * all instances.
 */
package util.messaging;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;

import util.fasttrack.bridge.ArgChecks;
import util.mobile.fasttrack.crypto.BlockCipher;

public class GenericOobMessage extends OobMessageBase implements GenericOutgoingMessage {
    // Keys for decoding the obfuscated string literals
    private static char key1;
    private static char key2;
    private static char key3;
    private static char key4;
    // Control-flow state updated by every method
    private static int flowState = 0;
    /**
     * These counters belong to this class alone, separate from the same-named fields in
     * OobMessageBase. They start at 0 and 1, are static, and are updated without synchronization.
     */
    private static int flowSeed = 1;

    static {
        // The four key chars are set once at class load and passed unchanged to every
        // BlockCipher.decrypt call in decryptString.
        key1 = '\uc344';
        key3 = '\u20d3';
        key4 = '\ub59b';
        key2 = '\u7b82';
    }

    /**
     * The argument is stored without a null check. Every getter except getMessageType and
     * getMessageMIMEType dereferences it, so a null here surfaces later as a NullPointerException.
     */
    public GenericOobMessage(OobGenericOutgoingMessage oobOutgoingMessage) {
        this.oobMessage = oobOutgoingMessage;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage
    @NonNull
    public OutgoingMessage.Type getMessageType() {
        int i = 2 % 2;
        int i1 = flowState;
        // (a ^ b) + ((a & b) << 1) is a plus b, so i2 is flowState + 117; starting from 0 that
        // gives 117, and flowSeed becomes 117 % 128 = 117.
        int i2 = (i1 ^ 0x75) + ((i1 & 0x75) << 1);
        flowSeed = i2 % 128;
        if (i2 % 2 == 0) {}
        // The result is GENERIC whatever the counters hold.
        OutgoingMessage.Type type = OutgoingMessage.Type.GENERIC;
        int i3 = flowSeed;
        // 2*(i3 | 0x7b) - (i3 ^ 0x7b) equals i3 + 123; from flowSeed 117 that is 240, and
        // flowState becomes 240 % 128 = 112.
        int i4 = ((i3 ^ 0x7b | i3 & 0x7b) << 1) - (i3 ^ 0x7b);
        flowState = i4 % 128;
        if (i4 % 2 != 0) {}
        return type;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage
    @NonNull
    public String getContentType() {
        int i = 2 % 2;
        int i1 = flowSeed;
        int i2 = -13;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = i1 & i3;
        int i6 = -i2;
        int i7 = -(i1 ^ i6 | i1 & i6);
        // The bit expression reduces to (i1 & 13) + (i1 | 13), which is flowSeed + 13; from the
        // initial flowSeed of 1 it gives 14.
        int i8 = (i5 & -i7) + (i5 | -i7);
        flowState = i8 % 128;
        if (i8 % 2 != 0) {}
        // The cast relies on oobMessage holding an OobGenericOutgoingMessage, which the
        // constructor guarantees.
        String content_type = ((OobGenericOutgoingMessage) oobMessage).getContentType();
        int i9 = flowState;
        int i10 = -1;
        int i11 = -i10;
        int i12 = i9 ^ ~i11;
        // With i11 = 1, (i9 & 1) - ~(i9 | 1) - 1 simplifies to flowState + 1.
        int i13 = (i9 & i11) - ~(i9 | -i10) - 1;
        flowSeed = i13 % 128;
        switch (i13 % 2 == 0 ? 0 : 1) {
            case 1:
                return content_type;
            default:
                try {
                    ((GenericOobMessage) null).superHashCode();
                    return content_type;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage
    @NonNull
    public String getMessageMIMEType() {
        int i = 2 % 2;
        // -(-55) is 55 and ~55 is -56, so i1 is flowState + 56 - 1, which is flowState + 55.
        int i1 = flowState - ~-(-55) - 1;
        flowSeed = i1 % 128;
        if (i1 % 2 == 0) {}
        // The literal is decoded afresh on each call. intern() makes repeated calls return the
        // same String instance.
        String mimeType = decryptString("\ua2f7\u3659\u63ec\u954b\u8ee9\ud9fb\u88be\u20c4").intern();
        int i2 = flowSeed;
        int i3 = -25;
        int i4 = -i3;
        int i5 = i2 & ~i4 | i4 & ~i2;
        int i6 = -i3;
        int i7 = i2 ^ ~i6;
        int i8 = -((i2 & i6) << 1);
        // i5 is i2 ^ 25 and -i8 is (i2 & 25) << 1, and their carry-add gives flowSeed + 25.
        int i9 = (i5 ^ -i8) + ((i5 & -i8) << 1);
        flowState = i9 % 128;
        switch (i9 % 2 != 0 ? 1 : 0) {
            case 0:
                return mimeType;
            default:
                try {
                    ((GenericOobMessage) null).superHashCode();
                    return mimeType;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage
    @NonNull
    public byte[] getContent() {
        int i = 2 % 2;
        int i1 = flowState;
        int i2 = -99;
        // ((a | b) << 1) - (a ^ b) equals a + b, so i3 is flowState + 99.
        int i3 = ((i1 | -i2) << 1) - (i1 ^ -i2);
        flowSeed = i3 % 128;
        byte[] byteArray;
        switch (i3 % 2 == 0 ? 1 : 29) {
            case 1:
                byteArray = ((OobGenericOutgoingMessage) oobMessage).getContent().toByteArray();
                try {
                    ((GenericOobMessage) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                byteArray = ((OobGenericOutgoingMessage) oobMessage).getContent().toByteArray();
                break;
        }
        return byteArray;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage
    @NonNull
    public String getContentString() {
        int i = 2 % 2;
        int i1 = flowSeed;
        int i2 = -49;
        int i3 = -i2;
        int i4 = ~(i1 & i3) & (i1 | i3);
        int i5 = -i2;
        int i6 = i1 ^ ~i5;
        int i7 = -((i1 & i5) << 1);
        // The sum (i4 & -i7) + (i4 | -i7) is i4 - i7, which is (i1 ^ 49) + 2*(i1 & 49), that is
        // flowSeed + 49.
        int i8 = (i4 & -i7) + (i4 | -i7);
        flowState = i8 % 128;
        String content_str;
        switch (i8 % 2 != 0 ? 1 : 0) {
            case 0:
                content_str = ((OobGenericOutgoingMessage) oobMessage).getContentStr().toString();
                break;
            default:
                content_str = ((OobGenericOutgoingMessage) oobMessage).getContentStr().toString();
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        int i9 = flowState;
        int i10 = i9 ^ ~7;
        int i11 = i9 & 7;
        int i12 = -(i9 | 7);
        // The terms reduce to (i9 & 7) + (i9 | 7), giving flowState + 7.
        int i13 = ((i11 | -i12) << 1) - (i11 ^ -i12);
        flowSeed = i13 % 128;
        if (i13 % 2 == 0) {}
        return content_str;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage
    @NonNull
    public String getContentString(@NonNull String encoding) {
        int i = 2 % 2;
        int i1 = flowSeed;
        int i2 = (i1 ^ 0x3f | i1 & 0x3f) << 1;
        int i3 = i1 & ~63 | 0x3f & ~i1;
        // 2*(i1 | 63) - (i1 ^ 63) equals flowSeed + 63.
        int i4 = ((i2 | -i3) << 1) - (i2 ^ -i3);
        flowState = i4 % 128;
        if (i4 % 2 != 0) {}
        // The encoding is checked before the wrapped message is touched, so a rejected argument
        // stops the call before any content is read.
        ArgChecks.checkArgs(new Object[]{encoding});
        String content_str = ((OobGenericOutgoingMessage) oobMessage).getContentStr(encoding).toString();
        int i5 = flowSeed;
        int i6 = -107;
        // Carry-add of flowSeed and 107.
        int i7 = (i5 ^ -i6) + ((i5 & -i6) << 1);
        flowState = i7 % 128;
        switch (i7 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    int i8 = 14 / 0;
                    return content_str;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return content_str;
        }
    }

    // Decodes an obfuscated string literal two chars at a time; the first decoded char holds the length
    private static String decryptString(String str) {
        // A null argument skips the toCharArray branch and leaves o null, so the cast and
        // chars.length below throw a NullPointerException.
        Object o = str;
        int i = 2 % 2;
        switch (o != null ? 28 : 39) {
            case 28:
                {
                    // flowSeed + 97 goes into flowState.
                    int i1 = flowSeed + 97;
                    flowState = i1 % 128;
                    switch (i1 % 2 != 0 ? 73 : 80) {
                        case 73:
                            o = ((String) o).toCharArray();
                            try {
                                ((GenericOobMessage) null).superHashCode();
                                break;
                            } catch (Throwable th) {
                                throw th;
                            }
                        default:
                            o = ((String) o).toCharArray();
                            break;
                    }
                    int i2 = flowSeed + 47;
                    flowState = i2 % 128;
                    if (i2 % 2 != 0) {}
                    int i3 = 2 % 2;
                    break;
                }
            default:
                break;
        }
        char[] chars = (char[]) o;
        char[] decoded = new char[chars.length];
        char[] block = new char[2];
        // Each step decrypts one pair of chars in place in block. The input length must be even,
        // or chars[i5 + 1] runs past the end on the last step.
        for (int i5 = 0; i5 < chars.length; i5 += 2) {
            block[0] = chars[i5];
            block[1] = chars[i5 + 1];
            BlockCipher.decrypt(block, key1, key2, key3, key4);
            decoded[i5] = block[0];
            decoded[i5 + 1] = block[1];
        }
        // decoded[0] is the count of chars kept after it, and it must not exceed decoded.length -
        // 1. An 8-char input can therefore yield at most 7 chars; a larger count throws an
        // IndexOutOfBoundsException.
        return new String(decoded, 1, (int) decoded[0]);
    }

    /**
     * Returns the hashCode inherited through OobMessageBase.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
