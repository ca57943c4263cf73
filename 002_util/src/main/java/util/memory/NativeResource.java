/*
 * Manages nine JNA native buffers as three groups built the same way: a large buffer, an 8-byte
 * buffer holding a pointer object made from the large buffer's nativeValue plus a fixed offset,
 * and an 8-byte buffer holding the second buffer's nativeValue encoded by packLongBytes,
 * wrapLongMaskA or wrapLongMaskB. allocate or storePointer builds the first group, initPointers or
 * getPointer the second, and readInt builds the third before it passes the three encoded buffers
 * to IdpNativeT and reads an int back. readInt throws IOException unless the first two groups
 * exist. The release methods dispose each group and null its fields, and finalize and releaseAll
 * run all three.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.a.y.dq.CharPairCipher;

/**
 * Buffers live in instance fields, while the offsets, key chars and the opState/opCounter pair are
 * static, so all instances read and update the same two counters. Each counter update in the
 * methods below is written as bit operations that reduce to adding a constant and keeping the
 * result modulo 128, and the parity of that sum picks a switch branch.
 */
public class NativeResource {

    /**
     * Set once in the static initializer to a new String copy of an interned value that
     * decodeString returns.
     */
    public static String className;

    /**
     * Holds the dataSize last passed to allocate; primaryBuffer is sized from the dataSize
     * argument itself, not from this field.
     */
    private int allocSize = 0;

    /**
     * First buffer of the first group, dataSize + baseOffset bytes and reallocated on each
     * allocate call; its nativeValue plus pointerOffset is the value behind the pointer object
     * that secondaryBuffer stores.
     */
    private NativeResource.NativeBuffer primaryBuffer = null;

    /**
     * Eight bytes; allocate writes a pointer object at offset 0, and storePointer overwrites that
     * same slot with the caller's pointer right after allocate returns.
     */
    private NativeResource.NativeBuffer secondaryBuffer = null;

    /**
     * Eight bytes made by packLongBytes from secondaryBuffer's own nativeValue; readInt throws
     * IOException while this is null.
     */
    private NativeResource.NativeBuffer tertiaryBuffer = null;

    /**
     * Fixed amounts set in the static initializer: baseOffset, pointerSize and intSlotSize are
     * extra bytes added to the first buffer of each group, while pointerOffset, addressOffset and
     * intOffset are added to that buffer's nativeValue. getPointer reads at offset addressOffset
     * and readInt at offset intOffset, so each read offset matches the amount added for its group.
     */
    private static int baseOffset, pointerOffset, pointerSize, addressOffset, intSlotSize, intOffset;

    /**
     * First buffer of the second group, Native.POINTER_SIZE + pointerSize bytes, which is 115
     * where pointers take 8 bytes; getPointer reads its result from offset addressOffset inside
     * it.
     */
    private NativeResource.NativeBuffer ptrBufferA = null;

    /**
     * Eight bytes holding, at offset 0, a pointer object made from ptrBufferA's nativeValue plus
     * addressOffset.
     */
    private NativeResource.NativeBuffer ptrBufferB = null;

    /**
     * Eight bytes from wrapLongMaskA of ptrBufferB's nativeValue; readInt needs it and passes it
     * to the native call.
     */
    private NativeResource.NativeBuffer ptrBufferC = null;

    /**
     * First buffer of the third group, int size + intSlotSize bytes (127 when int takes 4 bytes);
     * readInt reads its result from offset intOffset here.
     */
    private NativeResource.NativeBuffer sizeBuffer = null;

    /**
     * Eight bytes holding a pointer object made from sizeBuffer's nativeValue plus intOffset.
     */
    private NativeResource.NativeBuffer longBuffer = null;

    /**
     * Eight bytes from wrapLongMaskB of longBuffer's nativeValue, passed first to the native call
     * in readInt.
     */
    private NativeResource.NativeBuffer intBuffer = null;

    /**
     * Keys handed to CharPairCipher.decodePair for every pair decodeString handles; initCharKeys
     * has to assign them before the first decodeString call.
     */
    private static char charKeyA, charKeyB, charKeyC, charKeyD;

    // Counters that drive the opaque branch checks throughout this class.
    private static int opState, opCounter;

    static {
        // Counters start at 0 and 1 before any method runs; every later value follows from these
        // seeds and the order of calls.
        opState = 0;
        opCounter = 1;
        // Runs before decodeString on the next line, since decoding reads the four key chars.
        initCharKeys();
        className = new String(decodeString("").intern());
        // These six constants are read only as sizes and offsets by the buffer-building methods
        // and by getPointer and readInt.
        baseOffset = 139;
        pointerOffset = 100;
        pointerSize = 107;
        addressOffset = 78;
        intSlotSize = 123;
        intOffset = 78;
        // The carry and borrow terms reduce to opCounter + 1: with opCounter 1, carry is 2, borrow
        // is 0 and next is ((2 | 0) << 1) - (2 ^ 0) = 2.
        int counter = opCounter;
        int carry = (counter ^ 1 | counter & 1) << 1;
        int borrow = -(counter & ~1 | 1 & ~counter);
        int next = ((carry | borrow) << 1) - (carry ^ borrow);
        // With next equal to 2, opState becomes 2 and the even value selects 30, so the default
        // branch simply breaks.
        opState = next % 128;
        switch (next % 2 != 0 ? 94 : 30) {
            case 94:
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
    }

    /**
     * Assigns the four key chars; the static initializer calls it first so decodeString has its
     * keys.
     */
    static void initCharKeys() {
        charKeyD = (char) 55647;
        charKeyB = (char) 18990;
        charKeyA = (char) 8396;
        charKeyC = (char) 58562;
    }

    /**
     * Releases all nine buffers when the garbage collector finalizes the object, so native memory
     * is returned even if the owner never calls releaseAll; because releaseAll nulls every field,
     * an earlier explicit release leaves nothing for this call to dispose again.
     */
    @Override
    protected void finalize() {
        int zero = 2 % 2;
        int state = opState;
        // The terms reduce to opState + 51, for example opState 0 gives carry 102, borrow -51 and
        // next 51.
        int offset = -51;
        int negOffset = -offset;
        int carry = (state ^ negOffset | state & negOffset) << 1;
        int negOffsetAgain = -offset;
        int borrow = -(state & ~negOffsetAgain | negOffsetAgain & ~state);
        int next = ((carry | borrow) << 1) - (carry ^ borrow);
        opCounter = next % 128;
        // Both branches call releaseAll; the parity of next only chooses which of the two is
        // taken.
        switch (next % 2 == 0 ? 0 : 1) {
            case 0:
                releaseAll();
                try {
                    int quotient = 30 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                releaseAll();
                break;
        }
        // The masked and merged terms add up to opState + 93, and its parity picks how the method
        // returns.
        int stateAfter = opState;
        int unusedXnor = stateAfter ^ ~93;
        int masked = stateAfter & 0x5d;
        int merged = stateAfter ^ 0x5d | stateAfter & 0x5d;
        int nextAfter = ((masked | merged) << 1) - (masked ^ merged);
        opCounter = nextAfter % 128;
        switch (nextAfter % 2 == 0 ? 1 : 0) {
            case 0:
                return;
            default:
                try {
                    int quotient = 51 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Frees the first group in the order primaryBuffer, secondaryBuffer, tertiaryBuffer; each
     * field is set to null even when its dispose throws, and a throw from one buffer leaves the
     * later ones undisposed for this call and leaves the method through sneakyThrow.
     */
    protected void releaseBuffers() {
        try {
            int zero = 2 % 2;
            int state = opState;
            // offset is 21 and inverted is ~21 = -22, so partial is opState + 22 and adding -1
            // leaves next = opState + 21.
            int offset = -(-21);
            int inverted = ~(offset & ~0) & (offset | 0xffffffff);
            int partial = (state & -inverted) + (state | -inverted);
            int minusOne = -1;
            int next = (partial & minusOne) + (partial | minusOne);
            opCounter = next % 128;
            // The primary block captures a dispose failure in failure, nulls the field and
            // rethrows it; normal exits leave the block with break primary and skip the rethrow.
            primary: {
                Throwable failure;
                switch (next % 2 == 0 ? 5 : 56) {
                    case 5:
                        try {
                            if (primaryBuffer != null) primaryBuffer.dispose();
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        primaryBuffer = null;
                        try {
                            int quotient = 89 / 0;
                            break primary;
                        } catch (Throwable e) {
                            throw e;
                        }
                    default:
                        try {
                            // Null check keeps a second release from disposing a buffer that an
                            // earlier call already freed.
                            if (primaryBuffer != null) primaryBuffer.dispose();
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        primaryBuffer = null;
                        break primary;
                }
                primaryBuffer = null;
                throw failure;
            }
            // Subtracting ~95 and then 1 adds 95 to opCounter; both branches of the switch below
            // only compute a local value.
            int afterPrimary = opCounter - ~95 - 1;
            opState = afterPrimary % 128;
            switch (afterPrimary % 2 != 0 ? 1 : 0) {
                case 0:
                    {
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    {
                        int filler = 2 * 4;
                        break;
                    }
            }
            // The finally nulls secondaryBuffer whether or not dispose throws, so later calls skip
            // it instead of disposing it again.
            try {
                if (secondaryBuffer != null) secondaryBuffer.dispose();
            } finally {
                secondaryBuffer = null;
            }
            int counterSecond = opCounter;
            // carrySecond minus xorSecond is 2(c | 25) - (c ^ 25), which equals opCounter + 25.
            int carrySecond = (counterSecond ^ 0x19 | counterSecond & 0x19) << 1;
            int xorSecond = counterSecond ^ 0x19;
            int nextSecond = ((carrySecond | -xorSecond) << 1) - (carrySecond ^ -xorSecond);
            opState = nextSecond % 128;
            switch (nextSecond % 2 != 0 ? 0 : 1) {
                case 1:
                    {
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    {
                        int minusTwo = -2;
                        int fillerSum = (4 ^ minusTwo) + ((4 & minusTwo) << 1);
                        break;
                    }
            }
            int counterThird = opCounter;
            int offsetThird = -31;
            // sumThird is the sum without carries and carryThird the carries, so nextThird is
            // opCounter + 31.
            int sumThird = counterThird ^ -offsetThird;
            int negThird = -offsetThird;
            int unusedThird = counterThird ^ ~negThird;
            int carryThird = (counterThird & negThird) << 1;
            int nextThird = (sumThird ^ carryThird) + ((sumThird & carryThird) << 1);
            opState = nextThird % 128;
            if (nextThird % 2 != 0) {}
            // Same try/finally shape as for secondaryBuffer, so tertiaryBuffer is null afterwards
            // even on failure.
            try {
                if (tertiaryBuffer != null) tertiaryBuffer.dispose();
            } finally {
                tertiaryBuffer = null;
            }
            int stateFourth = opState;
            int offsetFourth = -5;
            int negFourth = -offsetFourth;
            // carry and borrow reduce to opState + 5.
            int carryFourth = (stateFourth ^ negFourth | stateFourth & negFourth) << 1;
            int negFourthAgain = -offsetFourth;
            int borrowFourth = -(stateFourth & ~negFourthAgain | negFourthAgain & ~stateFourth);
            int nextFourth = (carryFourth ^ borrowFourth) + ((carryFourth & borrowFourth) << 1);
            opCounter = nextFourth % 128;
            switch (nextFourth % 2 == 0 ? 73 : 56) {
                case 73:
                    {
                        int filler = 4 >>> 4;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
            int stateLast = opState;
            int unusedLast = stateLast ^ ~37;
            // The masked and merged terms add up to opState + 37, and the parity of that sum
            // chooses how the method returns.
            int maskedLast = stateLast & 0x25;
            int mergedLast = stateLast ^ 0x25 | stateLast & 0x25;
            int nextLast = ((maskedLast | mergedLast) << 1) - (maskedLast ^ mergedLast);
            opCounter = nextLast % 128;
            switch (nextLast % 2 == 0 ? 0 : 1) {
                case 1:
                    return;
                default:
                    try {
                        ((NativeResource) null).superHashCode();
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
        } catch (Throwable thrown) {
            // Every throwable from the steps above leaves through sneakyThrow, so a checked
            // exception passes out of a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Scrambles the bytes of the value with a rolling key and stores the result in a new buffer.
    private NativeResource.NativeBuffer packLongBytes(long value) {
        try {
            int zero = 2 % 2;
            int seed = 316274873;
            // Starting value of the key; its low byte, 185, is what the first byte of value is
            // xored with.
            int rollingKey = 316274873;
            int unusedIndex = 0;
            // Eight bytes of native memory, since a long takes 8 bytes on every platform JNA
            // supports.
            NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
            // One slot per byte of a long, 8 slots, filled least significant byte first.
            byte[] chunk = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int index = 0;
            int counter = opCounter;
            // The terms reduce to opCounter + 125 before the result is stored in opState modulo
            // 128.
            int offset = -125;
            int negOffset = -offset;
            int unusedXnor = counter ^ ~negOffset;
            int overlap = counter & negOffset;
            int negOffsetAgain = -offset;
            int borrow = -(counter ^ negOffsetAgain | counter & negOffsetAgain);
            int next = ((overlap | -borrow) << 1) - (overlap ^ -borrow);
            opState = next % 128;
            if (next % 2 != 0) {}
            int filler = 2 % 2;
            // The outer loop runs three phases in turn: case 30 splits value into chunk, the
            // default branch scrambles chunk, and the innermost default joins it back into a long
            // and stores it; each phase loops over the same 8 indexes.
            while (true) {
                switch (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class) ? 30 : 92) {
                    case 30:
                        {
                            int counterSplit = opCounter;
                            int carrySplit = (counterSplit | 0x63) << 1;
                            int borrowSplit = -(~(counterSplit & 0x63) & (counterSplit | 0x63));
                            int nextSplit = ((carrySplit | borrowSplit) << 1) - (carrySplit ^ borrowSplit);
                            opState = nextSplit % 128;
                            if (nextSplit % 2 != 0) {}
                            // Shift binds tighter than &, so this masks value with 255 shifted to
                            // byte index and moves that byte down; for value 0x1122 index 0 gives
                            // 0x22, index 1 gives 0x11 and the rest give 0.
                            chunk[index] = (byte) ((value & 255L << index * 8) >> index * 8);
                            // two is -~1 = 2, and the next line adds -1 to index + 2, so index
                            // advances by exactly one per pass.
                            int two = -~1;
                            int indexPlusTwo = (index ^ two) + ((index & two) << 1);
                            index = ((indexPlusTwo | -1) << 1) - (indexPlusTwo ^ -1);
                            int counterStep = opCounter;
                            int nextStep = ((counterStep | 0x59) << 1) - (counterStep ^ 0x59);
                            opState = nextStep % 128;
                            switch (nextStep % 2 != 0 ? 0 : 1) {
                                case 0:
                                    {
                                        int stepFiller = 4 >> 2;
                                        // Both branches continue the outer loop, which keeps
                                        // choosing case 30 until index reaches 8.
                                        continue;
                                    }
                                default:
                                    {
                                        int stepFiller = 2 % 2;
                                        continue;
                                    }
                            }
                        }
                    // Reached once all 8 bytes are split; it scrambles chunk in place with the
                    // rolling key.
                    default:
                        {
                            int j = 0;
                            int counterMix = opCounter;
                            int nextMix = ((counterMix | 0x31) << 1) - (counterMix ^ 0x31);
                            opState = nextMix % 128;
                            if (nextMix % 2 != 0) {}
                            int fillerMix = 2 % 2;
                            while (true) {
                                switch (j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class) ? 0
                                        : 1) {
                                    case 0:
                                        {
                                            int counterByte = opCounter;
                                            int offsetByte = -(-117);
                                            int invertedByte = offsetByte & ~-1 | ~0 & ~offsetByte;
                                            int nextByte = (counterByte & -invertedByte) + (counterByte | -invertedByte) - 1;
                                            opState = nextByte % 128;
                                            if (nextByte % 2 != 0) {}
                                            byte original = chunk[j];
                                            // notOriginal and the later lines reduce to multiplier
                                            // = ~(original & 0xff), that is -(b + 1) for the
                                            // unsigned byte b; it is taken before the byte is
                                            // overwritten, so the next key depends on the plain
                                            // byte, for example 0x22 gives -35.
                                            int notOriginal = ~(original & ~0) & (original | 0xffffffff);
                                            int flippedByte = 0xff & ~notOriginal | notOriginal & ~255;
                                            int xnorByte = 0xff ^ ~original;
                                            int lowByte = 0xff & original;
                                            int zeroMask = ~0 & ~-1 | ~0 & ~-1;
                                            int xnorZero = lowByte ^ ~zeroMask;
                                            int bothZero = lowByte & zeroMask;
                                            int invertedLow = ~0 & (lowByte & ~-1 | ~0 & ~lowByte);
                                            int multiplier = bothZero ^ invertedLow | bothZero & invertedLow;
                                            byte current = chunk[j];
                                            int invertedKey = ~(rollingKey & ~0) & (rollingKey | 0xffffffff);
                                            int flippedKey = 0xff & ~invertedKey | invertedKey & ~255;
                                            int xnorKey = 0xff ^ ~rollingKey;
                                            byte keyByte = (byte) (0xff & rollingKey);
                                            // The and-not/or form is XOR, so the stored byte is
                                            // the old byte xored with the key's low byte, and
                                            // applying the same key byte again would restore it.
                                            chunk[j] = (byte) (current & ~keyByte | keyByte & ~current);
                                            // Left part of the key mix: the key shifted left by j,
                                            // and j stays below 8 here so the modulo changes
                                            // nothing.
                                            int shiftedLeft = rollingKey << j % (Native.getNativeSize(int.class) * 8);
                                            int bitWidth = Native.getNativeSize(int.class) * 8;
                                            int minusOneWidth = -1;
                                            // topBit reduces to bitWidth - 1 = 31, and the carry
                                            // and borrow terms below give a right shift of 31 - j.
                                            int topBit = ((bitWidth | minusOneWidth) << 1)
                                                    - ~-(~(bitWidth & minusOneWidth) & (bitWidth | minusOneWidth)) - 1;
                                            int negShift = -(j % (Native.getNativeSize(int.class) * 8));
                                            int carryShift = (topBit ^ negShift | topBit & negShift) << 1;
                                            int borrowShift = -(topBit ^ negShift);
                                            int shiftedRight = rollingKey >>> ((carryShift | borrowShift) << 1) - (carryShift ^ borrowShift);
                                            int rotatedXor = shiftedLeft & ~shiftedRight | shiftedRight & ~shiftedLeft;
                                            int rotatedXnor = shiftedLeft ^ ~shiftedRight;
                                            int rotatedAnd = shiftedLeft & shiftedRight;
                                            // (x ^ a | x & a) equals x | a, so the new key is (key
                                            // << j | key >>> (31 - j)) times multiplier, with int
                                            // overflow wrapping; for j = 0 this is (key | key >>>
                                            // 31) * multiplier.
                                            rollingKey = (rotatedXor ^ rotatedAnd | rotatedXor & rotatedAnd) * multiplier;
                                            int indexXor = j ^ 0xf;
                                            int indexXnor = j ^ ~15;
                                            int indexCarry = (j & 0xf) << 1;
                                            // indexPlus is j + 15, and the next steps add -14 to
                                            // it, so j advances by one.
                                            int indexPlus = (indexXor ^ indexCarry) + ((indexXor & indexCarry) << 1);
                                            int minusFourteen = -14;
                                            int plusXnor = indexPlus ^ ~minusFourteen;
                                            int plusAnd = indexPlus & minusFourteen;
                                            int plusOr = indexPlus | -14;
                                            j = ((plusAnd | plusOr) << 1) - (plusAnd ^ plusOr);
                                            int counterAfterByte = opCounter;
                                            int notFiftyFive = ~55;
                                            int nextAfterByte = (counterAfterByte ^ -notFiftyFive)
                                                    + ((counterAfterByte & -notFiftyFive) << 1) - 1;
                                            opState = nextAfterByte % 128;
                                            if (nextAfterByte % 2 != 0) {}
                                            int fillerByte = 2 % 2;
                                            continue;
                                        }
                                    // Reached after the scramble; it rebuilds a long from the 8
                                    // scrambled bytes in the same byte order used to split it.
                                    default:
                                        {
                                            long bits = 0L;
                                            int k = 0;
                                            int counterJoin = opCounter;
                                            int carryJoin = (counterJoin ^ 0x53 | counterJoin & 0x53) << 1;
                                            int diffJoin = counterJoin & ~83 | 0x53 & ~counterJoin;
                                            int nextJoin = (carryJoin ^ -diffJoin) + ((carryJoin & -diffJoin) << 1);
                                            opState = nextJoin % 128;
                                            switch (nextJoin % 2 != 0 ? 17 : 44) {
                                                case 17:
                                                    {
                                                        int minusFour = -4;
                                                        int carryFour = (2 | -minusFour) << 1;
                                                        int four = -minusFour;
                                                        int borrowFour = -(~(2 & four) & (2 | four));
                                                        int sumFour = ((carryFour | borrowFour) << 1) - (carryFour ^ borrowFour);
                                                        break;
                                                    }
                                                default:
                                                    {
                                                        int fillerJoin = 2 % 2;
                                                        break;
                                                    }
                                            }
                                            while (true) {
                                                switch (k < Native.getNativeSize(long.class)
                                                        / Native.getNativeSize(byte.class) ? 1 : 0) {
                                                    case 1:
                                                        {
                                                            int counterBit = opCounter;
                                                            int xorBit = ~(counterBit & 0x35) & (counterBit | 0x35);
                                                            int xnorBit = counterBit ^ ~53;
                                                            int negCarryBit = -((counterBit & 0x35) << 1);
                                                            int nextBit = (xorBit ^ -negCarryBit) + ((xorBit & -negCarryBit) << 1);
                                                            opState = nextBit % 128;
                                                            if (nextBit % 2 != 0) {}
                                                            byte part = chunk[k];
                                                            int notPart = ~part;
                                                            int flippedPart = 0xff & ~notPart | notPart & ~255;
                                                            int xnorPart = 0xff ^ ~part;
                                                            // Masking with 0xff before the shift stops a
                                                            // negative byte from sign-extending into the higher
                                                            // bytes of bits.
                                                            bits |= (long) (0xff & part) << k * 8;
                                                            // Reduces to 2(k | 1) - (k ^ 1), which is k + 1.
                                                            k = ((k ^ 1 | k & 1) << 1) - (k & ~1 | 1 & ~k);
                                                            int stateBit = opState;
                                                            int offsetBit = -107;
                                                            int nextBitAfter = (stateBit & -offsetBit) + (stateBit | -offsetBit);
                                                            opCounter = nextBitAfter % 128;
                                                            if (nextBitAfter % 2 == 0) {}
                                                            int fillerBit = 2 % 2;
                                                            continue;
                                                        }
                                                    default:
                                                        {
                                                            // Calls Memory.setLong(0, bits) through reflection,
                                                            // so the scrambled long fills the whole 8-byte
                                                            // buffer; a failure inside setLong is unwrapped from
                                                            // its InvocationTargetException and rethrown as its
                                                            // cause.
                                                            try {
                                                                Object[] args = new Object[2];
                                                                args[1] = bits;
                                                                args[0] = 0L;
                                                                NativeBuffer.class.getMethod("setLong", long.class, long.class)
                                                                        .invoke(buf, args);
                                                            } catch (Throwable e) {
                                                                Throwable cause = e.getCause();
                                                                if (cause != null) {
                                                                    throw cause;
                                                                }
                                                                throw e;
                                                            }
                                                            // Subtracting ~79 and then 1 adds 79 to opState; the
                                                            // parity picks how buf is returned.
                                                            int nextDone = opState - ~-(-79) - 1;
                                                            opCounter = nextDone % 128;
                                                            switch (nextDone % 2 == 0 ? 0 : 1) {
                                                                case 1:
                                                                    return buf;
                                                                default:
                                                                    try {
                                                                        ((NativeResource) null).superHashCode();
                                                                        return buf;
                                                                    } catch (Throwable e) {
                                                                        throw e;
                                                                    }
                                                            }
                                                        }
                                                }
                                            }
                                        }
                                }
                            }
                        }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the first group: frees and reallocates primaryBuffer with dataSize + baseOffset bytes
     * (dataSize 16 gives 155), puts a pointer object made from its nativeValue plus pointerOffset
     * into a new secondaryBuffer, and stores packLongBytes of secondaryBuffer's nativeValue in
     * tertiaryBuffer. JNA's Memory rejects a size of zero or less, so dataSize must exceed -139.
     */
    public void allocate(int dataSize) {
        try {
            int zero = 2 % 2;
            // The xor and carry terms reduce to next = opState + 5.
            int state = opState;
            int unusedXnor = state ^ ~5;
            int next = (state & ~5 | 5 & ~state) - ~-(-((state & 5) << 1)) - 1;
            opCounter = next % 128;
            // The release block disposes the old primaryBuffer; a null field leaves it at once
            // with break release, so a first call allocates without freeing.
            release: {
                switch (next % 2 == 0 ? 58 : 32) {
                    case 58:
                        {
                            allocSize = dataSize;
                            NativeBuffer previous = primaryBuffer;
                            int present;
                            try {
                                int length = ((Object[]) null).length;
                                present = null != previous ? 1 : 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            switch (present) {
                                case 0:
                                    break release;
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        allocSize = dataSize;
                        switch (null != primaryBuffer ? 0 : 1) {
                            case 0:
                                break;
                            default:
                                break release;
                        }
                        break;
                }
                // finally nulls the field even if dispose throws, so the old buffer is not
                // disposed again.
                try {
                    primaryBuffer.dispose();
                } finally {
                    primaryBuffer = null;
                }
                int stateRelease = opState;
                // Sum of (s & 41) and (s | 41), that is opState + 41.
                int nextRelease = (stateRelease & 0x29) + (stateRelease | 0x29);
                opCounter = nextRelease % 128;
                if (nextRelease % 2 == 0) {}
                int filler = 2 % 2;
            }
            // dataSize bytes plus baseOffset extra; the and/or expression on the next line is just
            // their sum.
            int dataBytes = Native.getNativeSize(byte.class) * dataSize;
            int extra = baseOffset;
            int unusedSizeXnor = dataBytes ^ ~extra;
            primaryBuffer = new NativeBuffer((dataBytes & extra) - ~(dataBytes ^ extra | dataBytes & extra) - 1);
            // Frees an existing secondaryBuffer before replacing it, the same way as the
            // primaryBuffer release above.
            switch (null != secondaryBuffer ? 0 : 1) {
                case 1:
                    break;
                default:
                    {
                        int stateSecond = opState;
                        int unusedSecond = stateSecond ^ ~37;
                        // Reduces to opState + 37; when that is odd, case 78 disposes the buffer,
                        // nulls it and leaves the block.
                        int nextSecond = (stateSecond & 0x25) - ~(stateSecond | 0x25) - 1;
                        opCounter = nextSecond % 128;
                        secondary: {
                            Throwable failure;
                            switch (nextSecond % 2 == 0 ? 83 : 78) {
                                case 78:
                                    try {
                                        secondaryBuffer.dispose();
                                    } catch (Throwable e) {
                                        failure = e;
                                        break;
                                    }
                                    secondaryBuffer = null;
                                    break secondary;
                                default:
                                    try {
                                        secondaryBuffer.dispose();
                                    } catch (Throwable e) {
                                        failure = e;
                                        break;
                                    }
                                    secondaryBuffer = null;
                                    try {
                                        int quotient = 1 / 0;
                                        break secondary;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                            }
                            secondaryBuffer = null;
                            throw failure;
                        }
                        int stateAfter = opState;
                        int carryAfter = (stateAfter ^ 0x77 | stateAfter & 0x77) << 1;
                        int borrowAfter = -(~(stateAfter & 0x77) & (stateAfter | 0x77));
                        int nextAfter = (carryAfter & borrowAfter) + (carryAfter | borrowAfter);
                        opCounter = nextAfter % 128;
                        if (nextAfter % 2 == 0) {}
                        int filler = 2 % 2;
                        break;
                    }
            }
            // Sized for one long, enough for the pointer slot written below.
            secondaryBuffer = new NativeBuffer(Native.getNativeSize(long.class) * 1);
            NativeBuffer target = secondaryBuffer;
            NativeBuffer source = primaryBuffer;
            long longValue;
            // Looks up a static nativeValue method by reflection and calls it with primaryBuffer;
            // its long result is the base that pointerOffset is added to.
            try {
                Object[] args = {source};
                longValue = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // pointerOffset is 100, so the stored value is the primaryBuffer result plus 100.
            long address = longValue + pointerOffset;
            Object pointer;
            try {
                Object[] args = {address};
                // Builds an object through a constructor that takes one long, passing address.
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                // Writes that object into secondaryBuffer at offset 0 through Memory.setPointer;
                // the parameter type must match the class of the object made above for the lookup
                // to succeed.
                NativeBuffer.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Disposes any earlier tertiaryBuffer before packLongBytes replaces it.
            switch (null != tertiaryBuffer ? 7 : 42) {
                case 7:
                    {
                        int stateThird = opState;
                        int xorThird = stateThird ^ 0x5f;
                        int unusedThird = stateThird ^ ~95;
                        int borrowThird = -((stateThird & 0x5f) << 1);
                        int nextThird = ((xorThird | -borrowThird) << 1) - (xorThird ^ -borrowThird);
                        opCounter = nextThird % 128;
                        if (nextThird % 2 == 0) {}
                        try {
                            tertiaryBuffer.dispose();
                        } finally {
                            tertiaryBuffer = null;
                        }
                        int stateThirdAfter = opState;
                        int offsetThird = -79;
                        int negThird = -offsetThird;
                        int nextThirdAfter = ((stateThirdAfter | -offsetThird) << 1)
                                - (stateThirdAfter & ~negThird | negThird & ~stateThirdAfter);
                        opCounter = nextThirdAfter % 128;
                        switch (nextThirdAfter % 2 == 0 ? 1 : 0) {
                            case 1:
                                {
                                    int filler = 4 % 4;
                                    break;
                                }
                            default:
                                {
                                    int filler = 2 % 2;
                                    break;
                                }
                        }
                        break;
                    }
                default:
                    break;
            }
            NativeBuffer packSource = secondaryBuffer;
            long longValueAgain;
            try {
                Object[] args = {packSource};
                // Takes nativeValue of secondaryBuffer itself, not of its contents, so the encoded
                // value does not depend on what is stored at offset 0.
                longValueAgain = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            tertiaryBuffer = packLongBytes(longValueAgain);
            int stateLast = opState;
            int offsetLast = -83;
            // Sum of (s & 83) and (s | 83), which is opState + 83.
            int nextLast = (stateLast & -offsetLast) + (stateLast | -offsetLast);
            opCounter = nextLast % 128;
            switch (nextLast % 2 == 0 ? 0 : 1) {
                case 1:
                    return;
                default:
                    try {
                        int length = ((Object[]) null).length;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds the first group sized for one pointer (Native.POINTER_SIZE + 139 bytes), then
     * writes dataPtr into secondaryBuffer at offset 0, replacing the pointer allocate stored
     * there. tertiaryBuffer was built from secondaryBuffer's nativeValue, not its contents, so the
     * overwrite leaves it as allocate made it.
     */
    public void storePointer(Pointer dataPtr) {
        try {
            int zero = 2 % 2;
            int state = opState;
            // The overlap and borrow terms reduce to opState + 55.
            int offset = -55;
            int negOffset = -offset;
            int unusedXnor = state ^ ~negOffset;
            int overlap = state & negOffset;
            int negOffsetAgain = -offset;
            int borrow = -(state ^ negOffsetAgain | state & negOffsetAgain);
            int next = ((overlap | -borrow) << 1) - (overlap ^ -borrow);
            opCounter = next % 128;
            // Both branches run the same allocate and setPointer steps.
            switch (next % 2 == 0 ? 1 : 0) {
                case 0:
                    {
                        allocate(Native.POINTER_SIZE);
                        NativeBuffer target = secondaryBuffer;
                        try {
                            Object[] args = new Object[2];
                            args[1] = dataPtr;
                            args[0] = 0L;
                            NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
                                    .invoke(target, args);
                            break;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                default:
                    {
                        allocate(Native.POINTER_SIZE);
                        NativeBuffer target = secondaryBuffer;
                        try {
                            Object[] args = new Object[2];
                            args[1] = dataPtr;
                            args[0] = 0L;
                            NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
                                    .invoke(target, args);
                            break;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees the second group in the order ptrBufferA, ptrBufferB, ptrBufferC; each try/finally
     * nulls its field even when dispose throws, but such a throw leaves the method at once, so the
     * later buffers stay allocated.
     */
    protected void releasePointerBuffers() {
        int zero = 2 % 2;
        int state = opState;
        int offset = -3;
        // overlap plus merged is (s & 3) + (s | 3), that is opState + 3.
        int overlap = state & -offset;
        int merged = state | -offset;
        int next = (overlap & merged) + (overlap | merged);
        opCounter = next % 128;
        if (next % 2 == 0) {}
        try {
            if (ptrBufferA != null) ptrBufferA.dispose();
        } finally {
            ptrBufferA = null;
        }
        int counterA = opCounter;
        int offsetA = -(-25);
        // Subtracting ~25 and then 1 adds 25 to opCounter.
        int nextA = counterA - (offsetA & ~-1 | ~0 & ~offsetA) - 1;
        opState = nextA % 128;
        if (nextA % 2 != 0) {}
        int fillerA = 2 % 2;
        int stateB = opState;
        int offsetB = -(-17);
        int invertedB = ~(offsetB & ~0) & (offsetB | 0xffffffff);
        int partialB = ((stateB | -invertedB) << 1) - (stateB ^ -invertedB);
        int minusOne = -1;
        int nextB = (partialB ^ minusOne) + ((partialB & minusOne) << 1);
        opCounter = nextB % 128;
        if (nextB % 2 == 0) {}
        try {
            if (ptrBufferB != null) ptrBufferB.dispose();
        } finally {
            ptrBufferB = null;
        }
        int stateBAfter = opState;
        int offsetBAfter = -125;
        int nextBAfter = (stateBAfter ^ -offsetBAfter) + ((stateBAfter & -offsetBAfter) << 1);
        opCounter = nextBAfter % 128;
        if (nextBAfter % 2 == 0) {}
        int fillerB = 2 % 2;
        // A plain sum, opState + 57.
        int stepC = opState + 57;
        opCounter = stepC % 128;
        if (stepC % 2 == 0) {}
        try {
            if (ptrBufferC != null) ptrBufferC.dispose();
        } finally {
            ptrBufferC = null;
        }
        int counterC = opCounter;
        int offsetC = -123;
        int negC = -offsetC;
        int carryC = (counterC ^ negC | counterC & negC) << 1;
        // carry and borrow reduce to opCounter + 123.
        int borrowC = -(counterC ^ -offsetC);
        int nextC = ((carryC | borrowC) << 1) - (carryC ^ borrowC);
        opState = nextC % 128;
        if (nextC % 2 != 0) {}
        int fillerC = 2 % 2;
        int counterLast = opCounter;
        int offsetLast = -117;
        int negLast = -offsetLast;
        int negLastAgain = -offsetLast;
        int unusedLast = counterLast ^ ~negLastAgain;
        // The xor and carry terms reduce to opCounter + 117, whose parity picks how the method
        // returns.
        int nextLast = (counterLast & ~negLast | negLast & ~counterLast) - ~((counterLast & negLastAgain) << 1) - 1;
        opState = nextLast % 128;
        switch (nextLast % 2 != 0 ? 15 : 41) {
            case 15:
                try {
                    int quotient = 86 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return;
        }
    }

    // Stores the value xored with a fixed mask in a new buffer.
    private NativeResource.NativeBuffer wrapLongMaskA(long value) {
        try {
            int zero = 2 % 2;
            int seed = 1333965586;
            NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
            // The mask is positive and fits in 32 bits, so only the low half of value changes:
            // 0x7f0000001000 becomes 0x7f004f82a312, and xoring again with the same mask gives
            // back the input.
            long masked = value ^ 0x4f82b312L;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                // Calls Memory.setLong(0, masked), filling the 8-byte buffer.
                NativeBuffer.class.getMethod("setLong", long.class, long.class).invoke(buf, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int state = opState;
            int offset = -39;
            int negOffset = -offset;
            int unusedXnor = state ^ ~negOffset;
            int negOffsetAgain = -offset;
            // Reduces to (s & 39) + (s | 39), which is opState + 39.
            int next = (state & negOffset) - ~(state ^ negOffsetAgain | state & negOffsetAgain) - 1;
            opCounter = next % 128;
            switch (next % 2 == 0 ? 1 : 0) {
                case 1:
                    try {
                        int quotient = 14 / 0;
                        return buf;
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return buf;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the second group: replaces ptrBufferA with POINTER_SIZE + pointerSize bytes, puts a
     * pointer object made from its nativeValue plus addressOffset into a new ptrBufferB, and
     * stores wrapLongMaskA of ptrBufferB's nativeValue in ptrBufferC. Any earlier buffer of the
     * group is disposed before its field is reassigned.
     */
    public void initPointers() {
        try {
            int zero = 2 % 2;
            int state = opState;
            int offset = -(-57);
            // partial is opState + 58 and adding -1 leaves next = opState + 57.
            int partial = state - ~-(offset & ~-1 | ~0 & ~offset) - 1;
            int next = (partial & -1) + (partial | -1);
            opCounter = next % 128;
            if (next % 2 == 0) {}
            switch (null != ptrBufferA ? 68 : 82) {
                case 68:
                    {
                        // ~0x77 is -120, so partialRelease is opState + 120 and the next line
                        // takes one off, giving opState + 119.
                        int partialRelease = opState - (~(0x77 & ~0) & (0x77 | 0xffffffff));
                        int nextRelease = ((partialRelease | -1) << 1) - (partialRelease ^ -1);
                        opCounter = nextRelease % 128;
                        // Same failure handling as the other release blocks: a dispose throw is
                        // stored, the field nulled and the throw repeated.
                        release: {
                            Throwable failure;
                            switch (nextRelease % 2 == 0 ? 1 : 0) {
                                case 0:
                                    try {
                                        ptrBufferA.dispose();
                                    } catch (Throwable e) {
                                        failure = e;
                                        break;
                                    }
                                    ptrBufferA = null;
                                    break release;
                                default:
                                    try {
                                        ptrBufferA.dispose();
                                    } catch (Throwable e) {
                                        failure = e;
                                        break;
                                    }
                                    ptrBufferA = null;
                                    try {
                                        int length = ((Object[]) null).length;
                                        break release;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                            }
                            ptrBufferA = null;
                            throw failure;
                        }
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    break;
            }
            int pointerBytes = Native.POINTER_SIZE * 1;
            int negSize = -pointerSize;
            // Reduces to pointerBytes + pointerSize: with 8-byte pointers, 8 ^ 107 is 99 and (8 &
            // 107) << 1 is 16, so the buffer gets 115 bytes.
            ptrBufferA = new NativeBuffer((pointerBytes ^ -negSize) + ((pointerBytes & -negSize) << 1));
            switch (null != ptrBufferB ? 69 : 31) {
                case 31:
                    break;
                default:
                    {
                        int stateB = opState;
                        int offsetB = -111;
                        // A sum, opState + 111.
                        int nextB = (stateB ^ -offsetB) + ((stateB & -offsetB) << 1);
                        opCounter = nextB % 128;
                        if (nextB % 2 == 0) {}
                        try {
                            ptrBufferB.dispose();
                        } finally {
                            ptrBufferB = null;
                        }
                        int counterB = opCounter;
                        // Reduces to opCounter + 125.
                        int nextBAfter = ((counterB ^ 0x7d | counterB & 0x7d) << 1)
                                - ~-(~(counterB & 0x7d) & (counterB | 0x7d)) - 1;
                        opState = nextBAfter % 128;
                        if (nextBAfter % 2 != 0) {}
                        int filler = 2 % 2;
                        break;
                    }
            }
            // Sized for one long, enough for the pointer slot written below.
            ptrBufferB = new NativeBuffer(Native.getNativeSize(long.class) * 1);
            NativeBuffer target = ptrBufferB;
            NativeBuffer source = ptrBufferA;
            long longValue;
            try {
                Object[] args = {source};
                // nativeValue of ptrBufferA, the base that addressOffset is added to.
                longValue = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // addressOffset is 78, the same offset getPointer later reads ptrBufferA at.
            long address = longValue + addressOffset;
            Object pointer;
            try {
                Object[] args = {address};
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointer;
                args[0] = 0L;
                // Writes the object into ptrBufferB at offset 0 through Memory.setPointer.
                NativeBuffer.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            switch (null != ptrBufferC ? 0 : 1) {
                case 1:
                    break;
                default:
                    {
                        // A plain sum, opCounter + 91.
                        int stepC = opCounter + 91;
                        opState = stepC % 128;
                        if (stepC % 2 != 0) {}
                        try {
                            ptrBufferC.dispose();
                        } finally {
                            ptrBufferC = null;
                        }
                        int stateC = opState;
                        int offsetC = -65;
                        int negC = -offsetC;
                        int negCAgain = -offsetC;
                        // Reduces to opState + 65.
                        int nextC = ((stateC ^ negC | stateC & negC) << 1) - (~(stateC & negCAgain) & (stateC | negCAgain));
                        opCounter = nextC % 128;
                        switch (nextC % 2 == 0 ? 1 : 0) {
                            case 0:
                                {
                                    int filler = 2 % 2;
                                    break;
                                }
                            default:
                                {
                                    int three = -(-3);
                                    int negThree = -(three & ~-1 | ~0 & ~three);
                                    int fillerSum = ((2 | negThree) << 1) - (2 ^ negThree) - ~-1 - 1;
                                    break;
                                }
                        }
                        break;
                    }
            }
            NativeBuffer maskSource = ptrBufferB;
            long longValueAgain;
            try {
                Object[] args = {maskSource};
                // nativeValue of ptrBufferB, which wrapLongMaskA then masks and stores.
                longValueAgain = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            ptrBufferC = wrapLongMaskA(longValueAgain);
            int counterLast = opCounter;
            int xorLast = counterLast & ~45 | 0x2d & ~counterLast;
            int unusedLast = counterLast ^ ~45;
            int borrowLast = -((counterLast & 0x2d) << 1);
            // Reduces to opCounter + 45.
            int nextLast = (xorLast & -borrowLast) + (xorLast | -borrowLast);
            opState = nextLast % 128;
            if (nextLast % 2 != 0) {}
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the second group on first use, then reads a pointer from ptrBufferA at offset
     * addressOffset and returns it. It reads only ptrBufferA and does not write the slot itself.
     */
    public Pointer getPointer() {
        try {
            int zero = 2 % 2;
            int state = opState;
            int offset = -65;
            // A sum, opState + 65.
            int next = (state & -offset) + (state | -offset);
            opCounter = next % 128;
            if (next % 2 == 0) {}
            switch (null == ptrBufferA ? 0 : 1) {
                case 0:
                    {
                        // A plain sum, opCounter + 43, whose parity picks the branch that calls
                        // initPointers.
                        int step = opCounter + 43;
                        opState = step % 128;
                        switch (step % 2 != 0 ? 1 : 0) {
                            case 0:
                                initPointers();
                                break;
                            default:
                                initPointers();
                                try {
                                    int length = ((Object[]) null).length;
                                    break;
                                } catch (Throwable e) {
                                    throw e;
                                }
                        }
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    break;
            }
            NativeBuffer source = ptrBufferA;
            int shift = -(-addressOffset);
            // With shift 78, ~78 is -79, its negation 79, ~79 is -80, so 0 + 80 - 1 = 79 and the
            // trailing - ~-1 - 1 takes off one more, leaving address = 78.
            long address = 0 - ~-(~(shift & ~0) & (shift | 0xffffffff)) - 1 - ~-1 - 1;
            Pointer pointer;
            try {
                Object[] args = {address};
                // Memory.getPointer(78) through reflection; a failure inside is unwrapped to its
                // cause and rethrown.
                pointer = (Pointer) NativeBuffer.class.getMethod("getPointer", long.class).invoke(source, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int counterAfter = opCounter;
            int offsetAfter = -25;
            int negAfter = -offsetAfter;
            int xorAfter = counterAfter & ~negAfter | negAfter & ~counterAfter;
            int negAfterAgain = -offsetAfter;
            int unusedAfter = counterAfter ^ ~negAfterAgain;
            int borrowAfter = -((counterAfter & negAfterAgain) << 1);
            // Reduces to opCounter + 25.
            int nextAfter = ((xorAfter | -borrowAfter) << 1) - (xorAfter ^ -borrowAfter);
            opState = nextAfter % 128;
            if (nextAfter % 2 != 0) {}
            return pointer;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees the third group in the order sizeBuffer, longBuffer, intBuffer with the same
     * try/finally rule: each field is nulled even when its dispose throws, but such a throw skips
     * the buffers after it.
     */
    protected void releaseValueBuffers() {
        int zero = 2 % 2;
        int state = opState;
        int offset = -95;
        int negOffset = -offset;
        int xorState = ~(state & negOffset) & (state | negOffset);
        int carry = (state & -offset) << 1;
        // xorState plus carry is opState + 95.
        int next = (xorState ^ carry) + ((xorState & carry) << 1);
        opCounter = next % 128;
        if (next % 2 == 0) {}
        try {
            if (sizeBuffer != null) sizeBuffer.dispose();
        } finally {
            sizeBuffer = null;
        }
        int counterSize = opCounter;
        int xorSize = counterSize ^ 0x4d;
        int unusedSize = counterSize ^ ~77;
        int borrowSize = -((counterSize & 0x4d) << 1);
        // Reduces to opCounter + 77; both branches of the following switch only compute a local
        // value.
        int nextSize = (xorSize & -borrowSize) + (xorSize | -borrowSize);
        opState = nextSize % 128;
        switch (nextSize % 2 != 0 ? 0 : 1) {
            case 1:
                {
                    int filler = 2 % 2;
                    break;
                }
            default:
                {
                    int filler = 5 << 5;
                    break;
                }
        }
        int stateLong = opState;
        int offsetLong = -121;
        // A sum, opState + 121.
        int nextLong = (stateLong & -offsetLong) + (stateLong | -offsetLong);
        opCounter = nextLong % 128;
        if (nextLong % 2 == 0) {}
        try {
            if (longBuffer != null) longBuffer.dispose();
        } finally {
            longBuffer = null;
        }
        int stateLongAfter = opState;
        // Reduces to opState + 99.
        int nextLongAfter = ((stateLongAfter | 0x63) << 1) - (stateLongAfter ^ 0x63);
        opCounter = nextLongAfter % 128;
        if (nextLongAfter % 2 == 0) {}
        int fillerLong = 2 % 2;
        int counterInt = opCounter;
        int offsetInt = -125;
        int negInt = -offsetInt;
        int unusedInt = counterInt ^ ~negInt;
        int negIntAgain = -offsetInt;
        // Reduces to opCounter + 125.
        int nextInt = (counterInt & negInt) - ~-(-(counterInt ^ negIntAgain | counterInt & negIntAgain)) - 1;
        opState = nextInt % 128;
        if (nextInt % 2 != 0) {}
        try {
            if (intBuffer != null) intBuffer.dispose();
        } finally {
            intBuffer = null;
        }
        int stateIntAfter = opState;
        int offsetIntAfter = -(-45);
        int invertedIntAfter = offsetIntAfter & ~-1 | ~0 & ~offsetIntAfter;
        // partial is opState + 46 and the next line takes one off, giving opState + 45.
        int partialIntAfter = (stateIntAfter & -invertedIntAfter) + (stateIntAfter | -invertedIntAfter);
        int nextIntAfter = ((partialIntAfter | -1) << 1) - (partialIntAfter ^ -1);
        opCounter = nextIntAfter % 128;
        if (nextIntAfter % 2 == 0) {}
        int fillerInt = 2 % 2;
        int counterLast = opCounter;
        int unusedLast = counterLast ^ ~103;
        int maskedLast = counterLast & 0x67;
        int mergedLast = counterLast ^ 0x67 | counterLast & 0x67;
        // Sum of masked and merged, opCounter + 103, whose parity picks how the method returns.
        int nextLast = (maskedLast & mergedLast) + (maskedLast | mergedLast);
        opState = nextLast % 128;
        switch (nextLast % 2 != 0 ? 11 : 24) {
            case 24:
                return;
            default:
                try {
                    ((NativeResource) null).superHashCode();
                    return;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    // Stores the value xored with a fixed mask in a new buffer.
    private NativeResource.NativeBuffer wrapLongMaskB(long value) {
        try {
            int zero = 2 % 2;
            int seed = 1446067807;
            NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
            // Same masking rule as wrapLongMaskA with a different mask: only the low 32 bits flip,
            // so 0x1000 becomes 0x56312e5f.
            long masked = value ^ 0x56313e5fL;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                NativeBuffer.class.getMethod("setLong", long.class, long.class).invoke(buf, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int counter = opCounter;
            int xorCounter = ~(counter & 0x75) & (counter | 0x75);
            int unusedXnor = counter ^ ~117;
            int carry = (counter & 0x75) << 1;
            // xorCounter plus carry is opCounter + 117.
            int next = (xorCounter ^ carry) + ((xorCounter & carry) << 1);
            opState = next % 128;
            switch (next % 2 != 0 ? 0 : 1) {
                case 1:
                    return buf;
                default:
                    try {
                        int length = ((Object[]) null).length;
                        return buf;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Needs tertiaryBuffer and ptrBufferC, that is allocate or storePointer and initPointers or
     * getPointer first, and throws IOException otherwise. It then rebuilds the third group, passes
     * intBuffer, tertiaryBuffer and ptrBufferC to
     * IdpNativeT.INSTANCE._YA1dvfMkQoLmBdcnFnVCj1uqgFcW6nVW and returns the int at offset
     * intOffset in the new sizeBuffer. Each call frees and reallocates the whole third group.
     */
    public int readInt() throws IOException {
        try {
            int zero = 2 % 2;
            int counter = opCounter;
            int offset = ~31;
            // ~31 is -32, so partial is opCounter + 32 and next is opCounter + 31.
            int partial = (counter ^ -offset) + ((counter & -offset) << 1);
            int minusOne = -1;
            int next = (partial & minusOne) + (partial | minusOne);
            opState = next % 128;
            if (next % 2 != 0) {}
            // Leaving this switch by break ready, or through case 1 when tertiaryBuffer is null,
            // reaches the IOException at the end; only the path with both required buffers present
            // returns a value.
            ready: switch (tertiaryBuffer != null ? 0 : 1) {
                case 1:
                    break;
                default:
                    {
                        int state = opState;
                        // negOffset is 34, sum is opState + 34 and nextCheck takes one off, giving
                        // opState + 33.
                        int negOffset = -(~(0x21 & ~0) & (0x21 | 0xffffffff));
                        int sum = (state ^ negOffset) + ((state & negOffset) << 1);
                        int nextCheck = (sum ^ -1) + ((sum & -1) << 1);
                        opCounter = nextCheck % 128;
                        switch (nextCheck % 2 == 0 ? 72 : 83) {
                            case 72:
                                {
                                    NativeBuffer maskBuffer = ptrBufferC;
                                    try {
                                        int quotient = 96 / 0;
                                        if (maskBuffer != null) {
                                            break;
                                        }
                                        break ready;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                            default:
                                // ptrBufferC must also exist; a null one exits through break ready
                                // to the IOException.
                                if (ptrBufferC != null) {
                                    break;
                                }
                                break ready;
                        }
                        int stateFill = opState;
                        int unusedFill = stateFill ^ ~117;
                        // Reduces to opState + 117; both branches below only compute a local
                        // value.
                        int nextFill = (stateFill & 0x75) + (stateFill ^ 0x75 | stateFill & 0x75);
                        opCounter = nextFill % 128;
                        switch (nextFill % 2 == 0 ? 0 : 1) {
                            case 1:
                                {
                                    int filler = 2 % 2;
                                    break;
                                }
                            default:
                                {
                                    int filler = 4 - ~3 - 1;
                                    break;
                                }
                        }
                        // An earlier sizeBuffer is disposed and nulled before being replaced.
                        switch (null != sizeBuffer ? 86 : 21) {
                            case 21:
                                break;
                            default:
                                {
                                    int counterSize = opCounter;
                                    int offsetSize = -(-51);
                                    int invertedSize = offsetSize & ~-1 | ~0 & ~offsetSize;
                                    // Reduces to opCounter + 51.
                                    int nextSize = (counterSize & -invertedSize) + (counterSize | -invertedSize) - ~-1 - 1;
                                    opState = nextSize % 128;
                                    if (nextSize % 2 != 0) {}
                                    try {
                                        sizeBuffer.dispose();
                                    } finally {
                                        sizeBuffer = null;
                                    }
                                    int stateSize = opState;
                                    int nextSizeAfter = ((stateSize ^ 0x43 | stateSize & 0x43) << 1)
                                            - ~-(stateSize & ~67 | 0x43 & ~stateSize) - 1;
                                    opCounter = nextSizeAfter % 128;
                                    if (nextSizeAfter % 2 == 0) {}
                                    int filler = 2 % 2;
                                    break;
                                }
                        }
                        int intSize = Native.getNativeSize(int.class) * 1;
                        int negSlot = -intSlotSize;
                        int carrySlot = (intSize | -negSlot) << 1;
                        int slot = -negSlot;
                        int diffSlot = ~(intSize & slot) & (intSize | slot);
                        // The carry and difference terms add to intSize + intSlotSize: with 4-byte
                        // ints, 2(4 | 123) - (4 ^ 123) = 254 - 127 = 127 bytes.
                        sizeBuffer = new NativeBuffer((carrySlot & -diffSlot) + (carrySlot | -diffSlot));
                        switch (null != longBuffer ? 1 : 0) {
                            case 1:
                                {
                                    int counterLong = opCounter;
                                    int offsetLong = -75;
                                    // A sum, opCounter + 75.
                                    int nextLong = (counterLong & -offsetLong) + (counterLong | -offsetLong);
                                    opState = nextLong % 128;
                                    if (nextLong % 2 != 0) {}
                                    try {
                                        longBuffer.dispose();
                                    } finally {
                                        longBuffer = null;
                                    }
                                    int stateLong = opState;
                                    int offsetLongAfter = -117;
                                    int negLongAfter = -offsetLongAfter;
                                    int unusedLongAfter = stateLong ^ ~negLongAfter;
                                    int overlapLongAfter = stateLong & negLongAfter;
                                    int negLongAgain = -offsetLongAfter;
                                    int borrowLongAfter = -(stateLong ^ negLongAgain | stateLong & negLongAgain);
                                    int nextLongAfter = (overlapLongAfter ^ -borrowLongAfter)
                                            + ((overlapLongAfter & -borrowLongAfter) << 1);
                                    opCounter = nextLongAfter % 128;
                                    if (nextLongAfter % 2 == 0) {}
                                    int filler = 2 % 2;
                                    break;
                                }
                            default:
                                break;
                        }
                        // Sized for one long, enough for the pointer slot written below.
                        longBuffer = new NativeBuffer(Native.getNativeSize(long.class) * 1);
                        NativeBuffer target = longBuffer;
                        NativeBuffer source = sizeBuffer;
                        long longValue;
                        try {
                            Object[] args = {source};
                            longValue = (Long) Class.forName("")
                                    .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // intOffset is 78, the offset readInt later reads sizeBuffer at.
                        long address = longValue + intOffset;
                        Object pointer;
                        try {
                            Object[] args = {address};
                            pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] args = new Object[2];
                            args[1] = pointer;
                            args[0] = 0L;
                            // Writes the object into longBuffer at offset 0 through
                            // Memory.setPointer.
                            NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
                                    .invoke(target, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        switch (null != intBuffer ? 1 : 0) {
                            case 0:
                                break;
                            default:
                                {
                                    // A plain sum, opCounter + 33.
                                    int stepInt = opCounter + 33;
                                    opState = stepInt % 128;
                                    if (stepInt % 2 != 0) {}
                                    try {
                                        intBuffer.dispose();
                                    } finally {
                                        intBuffer = null;
                                    }
                                    int counterInt = opCounter;
                                    int offsetInt = -57;
                                    int negInt = -offsetInt;
                                    int carryInt = (counterInt ^ negInt | counterInt & negInt) << 1;
                                    int borrowInt = -(counterInt ^ -offsetInt);
                                    int nextInt = (carryInt & borrowInt) + (carryInt | borrowInt);
                                    opState = nextInt % 128;
                                    if (nextInt % 2 != 0) {}
                                    int filler = 2 % 2;
                                    break;
                                }
                        }
                        NativeBuffer longSource = longBuffer;
                        long longValueAgain;
                        try {
                            Object[] args = {longSource};
                            // nativeValue of longBuffer, which wrapLongMaskB masks and stores.
                            longValueAgain = (Long) Class.forName("")
                                    .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        intBuffer = wrapLongMaskB(longValueAgain);
                        // The three encoded buffers go in as intBuffer, tertiaryBuffer,
                        // ptrBufferC, in that order; all three are non-null here because of the
                        // checks above and the line before.
                        IdpNativeT.INSTANCE._YA1dvfMkQoLmBdcnFnVCj1uqgFcW6nVW(intBuffer, tertiaryBuffer, ptrBufferC);
                        NativeBuffer intSource = sizeBuffer;
                        // Same intOffset that was added to sizeBuffer's nativeValue for
                        // longBuffer's pointer, so the read uses the matching slot within the
                        // buffer.
                        long intAddress = intOffset;
                        int intValue;
                        try {
                            Object[] args = {intAddress};
                            // Memory.getInt(78) through reflection, run after the native call so
                            // it sees whatever that call left in sizeBuffer.
                            intValue = (Integer) NativeBuffer.class.getMethod("getInt", long.class).invoke(intSource, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int stateResult = opState;
                        int unusedResult = stateResult ^ ~113;
                        // Reduces to opState + 113, whose parity picks how intValue is returned.
                        int nextResult = (stateResult & ~113 | 0x71 & ~stateResult) + ((stateResult & 0x71) << 1);
                        opCounter = nextResult % 128;
                        switch (nextResult % 2 == 0 ? 37 : 99) {
                            case 37:
                                try {
                                    int quotient = 52 / 0;
                                    return intValue;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            default:
                                return intValue;
                        }
                    }
            }
            // Reached only when tertiaryBuffer or ptrBufferC is null; the message comes from
            // decodeString.
            throw new IOException(decodeString("").intern());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees the first, second and third groups in that order; a dispose throw in an earlier group
     * propagates and leaves the later groups allocated.
     */
    public void releaseAll() {
        int zero = 2 % 2;
        int state = opState;
        int offset = -7;
        // A sum, opState + 7.
        int next = (state & -offset) + (state | -offset);
        opCounter = next % 128;
        if (next % 2 == 0) {}
        releaseBuffers();
        releasePointerBuffers();
        releaseValueBuffers();
        // Subtracting ~15 and then 1 adds 15 to opCounter, whose parity picks how the method
        // returns.
        int nextAfter = opCounter - ~-(-15) - 1;
        opState = nextAfter % 128;
        switch (nextAfter % 2 != 0 ? 26 : 93) {
            case 93:
                return;
            default:
                try {
                    int quotient = 14 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    // Decodes a string stored as encoded character pairs; the first decoded char holds the length.
    private static String decodeString(String s) {
        Object str = s;
        int zero = 2 % 2;
        // A plain sum, opCounter + 95.
        int step = opCounter + 95;
        opState = step % 128;
        // The convert block turns a non-null input into its char array; a null input skips the
        // conversion.
        convert: {
            switch (step % 2 != 0 ? 1 : 0) {
                case 1:
                    {
                        int present;
                        try {
                            int quotient = 68 / 0;
                            present = str != null ? 0 : 1;
                        } catch (Throwable e) {
                            throw e;
                        }
                        switch (present) {
                            case 0:
                                break;
                            default:
                                break convert;
                        }
                        break;
                    }
                default:
                    switch (str != null ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            break convert;
                    }
                    break;
            }
            str = ((String) str).toCharArray();
            int filler = 2 % 2;
        }
        char[] toDecode = (char[]) str;
        // Output has the same length as the input, one decoded char per encoded char.
        char[] decoded = new char[toDecode.length];
        int counter = 0;
        char[] work = new char[2];
        // A plain sum, opState + 19; both branches only compute a local value.
        int stepLoop = opState + 19;
        opCounter = stepLoop % 128;
        if (stepLoop % 2 == 0) {
            int filler = 3 % 5;
        } else {
            int filler = 2 % 2;
        }
        // Each step reads counter and counter + 1, so the input length must be even or the last
        // step reads past the end.
        for (; counter < toDecode.length; counter += 2) {
            int stepPair = opCounter + 73;
            opState = stepPair % 128;
            if (stepPair % 2 != 0) {}
            work[0] = toDecode[counter];
            work[1] = toDecode[counter + 1];
            // The pair is passed in work along with the four static keys, and work's two slots are
            // then copied into decoded.
            CharPairCipher.decodePair(work, charKeyA, charKeyB, charKeyC, charKeyD);
            decoded[counter] = work[0];
            decoded[counter + 1] = work[1];
        }
        // decoded[0] gives the length, and chars 1 to newLen form the result, so newLen above
        // decoded.length - 1 makes the String constructor throw StringIndexOutOfBoundsException.
        int newLen = decoded[0];
        return new String(decoded, 1, newLen);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable travels on unchanged;
        // callers write throw sneakyThrow(...) so the compiler treats the call site as the end of
        // the path.
        throw (T) thrown;
    }

    /**
     * Identity hash from Object via super, bypassing any hashCode override.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Native memory block of a fixed byte count, allocated by JNA's Memory constructor; as a
     * non-static inner class each instance belongs to the NativeResource that created it.
     */
    class NativeBuffer extends Memory {

        /**
         * innerState is assigned only in the static initializer, so it stays 0; innerCounter is
         * written by dispose.
         */
        private static int innerState, innerCounter;

        /**
         * Byte table that decodeName reads its step deltas from; makeKey fills it.
         */
        private static byte[] keyBytes;

        private static int keyLen;

        static {
            // makeKey runs before the counters are seeded, so keyBytes is set before any
            // decodeName call.
            makeKey();
            innerState = 0;
            innerCounter = 1;
        }

        /**
         * Allocates size bytes of native memory through Memory; every caller in this class passes
         * a size computed from JNA native sizes and the static offsets.
         */
        public NativeBuffer(long size) {
            super(size);
        }

        /**
         * Frees the native memory through Memory.dispose. With innerState fixed at 0 the two
         * counter steps give 53 and then 81, both odd, so this runs super.dispose() once and
         * returns.
         */
        @Override
        public void dispose() {
            try {
                int zero = 2 % 2;
                int state = innerState;
                int offset = ~53;
                // partial is innerState + 54 and adding -1 gives next = innerState + 53, that is
                // 53.
                int partial = (state ^ -offset) + ((state & -offset) << 1);
                int minusOne = -1;
                int next = (partial & minusOne) + (partial | minusOne);
                innerCounter = next % 128;
                switch (next % 2 == 0 ? 46 : 95) {
                    case 95:
                        super.dispose();
                        break;
                    default:
                        super.dispose();
                        try {
                            int length = ((Object[]) null).length;
                            break;
                        } catch (Throwable e) {
                            throw e;
                        }
                }
                int stateAfter = innerState;
                // carry minus diff is 2(s | 81) - (s ^ 81), which is innerState + 81, that is 81,
                // so the default branch returns.
                int carry = (stateAfter ^ 0x51 | stateAfter & 0x51) << 1;
                int diff = stateAfter & ~81 | 0x51 & ~stateAfter;
                int nextAfter = ((carry | -diff) << 1) - (carry ^ -diff);
                innerCounter = nextAfter % 128;
                switch (nextAfter % 2 == 0 ? 0 : 1) {
                    case 0:
                        try {
                            try {
                                Class type = Object.class;
                                byte first = (byte) 0;
                                byte second = first;
                                ((Integer) type.getMethod(decodeName(first, second, second), null).invoke(null, null)).intValue();
                                return;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        } catch (Throwable e) {
                            throw e;
                        }
                    default:
                        return;
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Builds a string of 2 * lengthSeed + 8 bytes: the first byte is 4 * valueSeed + 104, and
         * each later byte is the previous one plus the next delta from keyBytes plus 3, truncated
         * to a byte. Called with all three seeds 0, key starts at 104, resultSize is 8 and
         * readIndex starts at 3.
         */
        private static String decodeName(byte lengthSeed, short indexSeed, int valueSeed) {
            int key = 4 * valueSeed;
            key += 104;
            int resultSize = 2 * lengthSeed;
            resultSize += 8;
            byte[] encodedData = keyBytes;
            int curOffset = 0;
            // readIndex is raised before each table read, so the first delta comes from index 4 -
            // 2 * indexSeed.
            int readIndex = 3 - 2 * indexSeed;
            byte[] result = new byte[resultSize];
            int prevValue = 0;
            int delta = 0;
            int emit;
            // Without a table, prevValue and delta start from resultSize and readIndex, so the
            // first byte is computed as resultSize + readIndex + 3 rather than from valueSeed.
            if (encodedData == null) {
                prevValue = resultSize;
                delta = readIndex;
                emit = 0;
            } else {
                emit = 1;
            }
            // Alternates two steps: write the current key and read the next delta, then form the
            // next key from them; the loop ends only once resultSize bytes are written.
            while (true) {
                if (emit != 0) {
                    readIndex++;
                    result[curOffset] = (byte) key;
                    if (++curOffset == resultSize) {
                        // The String(byte[], int) constructor with high byte 0 maps each byte b to
                        // the char b & 0xff, so 104 becomes the char with code 104.
                        return new String(result, 0);
                    }
                    prevValue = key;
                    delta = encodedData[readIndex];
                    emit = 0;
                    continue;
                }
                key = prevValue + delta + 3;
                emit = 1;
            }
        }

        /**
         * Assigns keyBytes and keyLen; it runs once, from the static initializer.
         */
        private static void makeKey() {
            keyBytes = new byte[]{};
            keyLen = 29;
        }

        // Rethrows any throwable without declaring it.
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Same erased cast as the outer sneakyThrow, so dispose can rethrow a checked cause
            // without declaring it.
            throw (T) thrown;
        }
    }
}
