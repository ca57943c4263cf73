/*
 * Base for outgoing messages that wrap an OobOutgoingMessage held in the package-private field
 * oobMessage, which subclasses such as GenericOobMessage fill in their constructors. getMessageId,
 * getProviderId and wipe delegate straight to the wrapped message, and getOobMessage hands it to
 * subclasses. Each method also advances this class's own pair of static counters modulo 128; these
 * are separate from the subclass's counters.
 */
package util.messaging;

import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;

public abstract class OobMessageBase implements OutgoingMessage {
    /**
     * The field has no initializer and stays null until a subclass assigns it; a delegating call
     * made before then throws a NullPointerException.
     */
    OobOutgoingMessage oobMessage;
    // Control-flow state updated by every method
    private static int flowState = 0;
    private static int flowSeed = 1;

    protected OobOutgoingMessage getOobMessage() {
        int i = 2 % 2;
        int i1 = flowSeed;
        int i2 = i1 ^ ~79;
        int i3 = i1 & 0x4f;
        int i4 = i1 | 0x4f;
        // (i3 & i4) + (i3 | i4) equals i3 + i4, which is (i1 & 79) + (i1 | 79), that is flowSeed +
        // 79; from the initial 1 it gives 80.
        int i5 = (i3 & i4) + (i3 | i4);
        flowState = i5 % 128;
        OobOutgoingMessage message;
        switch (i5 % 2 != 0 ? 78 : 48) {
            case 78:
                message = oobMessage;
                try {
                    int i6 = 40 / 0;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                message = oobMessage;
                break;
        }
        int i6 = flowState;
        int i7 = i6 ^ ~7;
        // ~-(-x) is -x - 1 with x = i6 | 7, so the expression becomes (i6 & 7) + (i6 | 7), which
        // is flowState + 7.
        int i8 = (i6 & 7) - ~-(-(i6 ^ 7 | i6 & 7)) - 1;
        flowSeed = i8 % 128;
        if (i8 % 2 == 0) {}
        return message;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage
    public String getMessageId() {
        int i = 2 % 2;
        int i1 = flowSeed;
        int i2 = -103;
        // flowSeed + 103.
        int i3 = (i1 & -i2) + (i1 | -i2);
        flowState = i3 % 128;
        if (i3 % 2 != 0) {}
        String message_id = oobMessage.getMessageId();
        int i4 = flowSeed;
        int i5 = -119;
        int i6 = -i5;
        int i7 = -i5;
        int i8 = i4 ^ ~i7;
        // Both writes in this method go to flowState, so getMessageId leaves flowSeed unchanged;
        // this one stores flowSeed + 119.
        int i9 = (i4 & ~i6 | i6 & ~i4) - ~((i4 & i7) << 1) - 1;
        flowState = i9 % 128;
        if (i9 % 2 != 0) {}
        return message_id;
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage
    public String getProviderId() {
        int i = 2 % 2;
        int i1 = flowState;
        // 2*(i1 | 63) - (i1 ^ 63) equals flowState + 63.
        int i2 = ((i1 ^ 0x3f | i1 & 0x3f) << 1) - (~(i1 & 0x3f) & (i1 | 0x3f));
        flowSeed = i2 % 128;
        if (i2 % 2 == 0) {}
        String provider_id = oobMessage.getProviderId();
        int i3 = flowSeed;
        int i4 = -15;
        int i5 = (i3 ^ -i4) + ((i3 & -i4) << 1);
        flowState = i5 % 128;
        switch (i5 % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    int length = ((Object[]) null).length;
                    return provider_id;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return provider_id;
        }
    }

    @Override // com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage
    public void wipe() {
        int i = 2 % 2;
        int i1 = flowState;
        int i2 = -49;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = i1 & i3;
        int i6 = -i2;
        int i7 = i1 ^ i6 | i1 & i6;
        // (i1 & 48) + (i1 | 48) equals flowState + 48.
        int i8 = (i5 & i7) + (i5 | i7);
        flowSeed = i8 % 128;
        if (i8 % 2 == 0) {}
        // The clearing itself is done entirely by the wrapped message; this class holds no data of
        // its own to clear.
        oobMessage.wipe();
        int i9 = flowSeed;
        int i10 = -(-97);
        int i11 = i10 & ~-1 | ~0 & ~i10;
        // i11 is ~97, which is -98, so the first part is flowSeed + 98. ~-1 is 0, so the trailing
        // terms subtract 1, leaving flowSeed + 97.
        int i12 = ((i9 | -i11) << 1) - (i9 ^ -i11) - ~-1 - 1;
        flowState = i12 % 128;
        if (i12 % 2 != 0) {}
    }
}
