/*
 * Holds a template's id, its primitive list and the set of domains it may be used in, and returns
 * them through the Template accessors. createTransactionData wraps the template in a
 * TransactionDataBuilder. Each accessor also rewrites one of two static counters, which all
 * instances share, from the other counter plus a fixed constant modulo 128, and branches on the
 * parity of the result. Both branches yield the same field. decodeString turns packed int arrays
 * into text through BlockCipher and the static decodeKey, for the error message and the
 * description prefix.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

import java.util.EnumSet;
import java.util.List;

import util.device.probe.CodecUtil;
import util.sdk.otp.crypto.BlockCipher;

/**
 * Template with an id, its primitives and the domains it may be used in.
 */
public class DsTemplate
        implements Template {
    private int templateId;
    private List<Primitive> primitives;
    private EnumSet<Template.DomainType> domains;

    private static int[] decodeKey;

    // Counters advanced by every call; their parity picks one of two branches
    private static int stateCounter = 0;
    private static int stateCounterNext = 1;

    static {
        decodeKey = new int[]{};
    }

    /**
     * Creates a template.
     *
     * @param templateId   id of the template, must not be negative
     * @param primitives   primitives of the template
     * @param domainsOfUse domains the template may be used in
     */
    public DsTemplate(int templateId, List<Primitive> primitives, EnumSet<Template.DomainType> domainsOfUse) {
        // Both collections go through CodecUtil.requireNonNull before the id is checked. They are
        // then stored as passed, so later changes the caller makes to them show through the
        // getters.
        CodecUtil.requireNonNull(primitives);
        CodecUtil.requireNonNull(domainsOfUse);

        // Zero is accepted; only values below zero raise the exception.
        if (templateId < 0) {
            throw new IllegalArgumentException(decodeString(new int[]{}, 19).intern());
        }

        this.templateId = templateId;
        this.primitives = primitives;
        this.domains = domainsOfUse;
    }

    @Override
    public int getId() {
        int pad = 2 % 2;
        int value = stateCounterNext;
        // The three lines reduce to stateCounterNext + 25: doubled is (value|25)*2, negated is
        // -(value^25), and their sum is value+25. With the initial stateCounterNext of 1,
        // stateCounter becomes 26 and the even branch runs.
        int doubled = (value ^ 25 | value & 25) << 1;
        int negated = -(value & ~25 | 25 & ~value);
        int sum = (doubled ^ negated) + ((doubled & negated) << 1);
        stateCounter = sum % 128;

        int id;
        // Either branch sets id to templateId, so the result does not depend on the counter.
        if (sum % 2 != 0) {
            id = templateId;
            ((DsTemplate) null).superHashCode();
        } else {
            id = templateId;
        }
        return id;
    }

    @Override
    public List<Primitive> getPrimitives() {
        int pad = 2 % 2;
        int value = stateCounterNext;
        int inverted = value ^ ~13;
        int both = value & 13;
        int either = value ^ 13 | value & 13;
        // Adding both and either this way gives value + 13, which is 14 when value is 1.
        int sum = (both ^ either) + ((both & either) << 1);
        stateCounter = sum % 128;

        List<Primitive> list;
        if (sum % 2 == 0) {
            list = primitives;
        } else {
            list = primitives;
            ((DsTemplate) null).superHashCode();
        }
        return list;
    }

    @Override
    public EnumSet<Template.DomainType> getDomains() {
        int pad = 2 % 2;
        int value = stateCounterNext;
        int inverted = value ^ ~117;
        // Subtracting ~x and then 1 is the same as adding x, so sum is value + 117, or 118 when
        // value is 1.
        int sum = (value & ~117 | 117 & ~value) - ~((value & 117) << 1) - 1;
        stateCounter = sum % 128;

        EnumSet<Template.DomainType> set;
        if (sum % 2 == 0) {
            set = domains;
        } else {
            set = domains;
            int length = ((Object[]) null).length;
        }
        return set;
    }

    @Override
    public DsTransactionData createTransactionData() {
        int pad = 2 % 2;
        TransactionDataBuilder data = new TransactionDataBuilder(this);

        int value = stateCounterNext;
        int doubled = (value ^ 0x7d | value & 0x7d) << 1;
        int differing = value & ~125 | 0x7d & ~value;
        // doubled plus the negated xor gives value + 125, for example 126 when value is 1.
        int sum = (doubled & -differing) + (doubled | -differing);
        stateCounter = sum % 128;
        if (sum % 2 != 0) {
        }

        return data;
    }

    /**
     * Returns a description made of a decoded prefix followed by the id.
     *
     * @return the description.
     */
    @Override
    public String getDescription() {
        int pad = 2 % 2;
        // The prefix is evaluated before getId, so decodeString writes stateCounterNext first and
        // getId then reads that new value.
        String description = decodeString(new int[]{}, 14).intern() + getId();

        int value = stateCounter;
        int differing = value & ~53 | 0x35 & ~value;
        int inverted = value ^ ~53;
        int doubled = (value & 0x35) << 1;
        // This method reads stateCounter and writes stateCounterNext, the reverse of the getters.
        // sum is stateCounter + 53, so a stateCounter of 26 gives 79, which is odd, and the final
        // return is reached.
        int sum = (differing ^ doubled) + ((differing & doubled) << 1);
        stateCounterNext = sum % 128;
        if (sum % 2 == 0) {
            int length = ((Object[]) null).length;
            return description;
        }
        return description;
    }

    /**
     * encoded needs an even number of entries, because each step reads index and index+1. length
     * may not exceed twice the array size.
     */
    private static String decodeString(int[] encoded, int length) {
        int pad = 2 % 2;
        int step = stateCounter + 67;
        stateCounterNext = step % 128;
        if (step % 2 == 0) {
        }

        char[] block = new char[4];
        char[] decoded = new char[encoded.length << 1];
        // Cloning hands the cipher its own array on each call, so nothing done to the key there
        // can alter decodeKey.
        int[] key = decodeKey.clone();
        int index = 0;
        int loopPad = 2 % 2;
        while (index < encoded.length) {
            int before = stateCounterNext + 97;
            stateCounter = before % 128;
            if (before % 2 != 0) {
            }

            // Each int holds two chars; two ints form one four-char block
            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            block[2] = (char) (encoded[index + 1] >> 16);
            block[3] = (char) encoded[index + 1];
            // Each block is deciphered in place and then copied to decoded at offset index*2, so
            // ints 0 and 1 fill chars 0 to 3.
            BlockCipher.process(block, key, false);
            decoded[index << 1] = block[0];
            decoded[(index << 1) + 1] = block[1];
            decoded[(index << 1) + 2] = block[2];
            decoded[(index << 1) + 3] = block[3];
            index += 2;

            int after = stateCounterNext + 23;
            stateCounter = after % 128;
            if (after % 2 != 0) {
                int blockPad = 4 % 4;
            } else {
                int blockPad = 2 % 2;
            }
        }

        // Any chars past length in the last block are dropped.
        return new String(decoded, 0, length);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
