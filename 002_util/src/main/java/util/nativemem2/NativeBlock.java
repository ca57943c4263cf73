/*
 * Builds small chains of JNA-allocated native blocks, passes two of them to a native routine, and
 * then reads an int back out of a block this class allocated. reallocate, or setPointer, which
 * calls it and then replaces the stored pointer, fills primary, scratch and temporary: scratch
 * holds a pointer into primary, and temporary holds scratch's address XOR-masked by allocateLong.
 * readInt builds source, target and handle the same way, with handle holding target's address
 * masked byte by byte by longToMemory. It then calls the native routine with handle and temporary
 * and returns the int at pointerOffset inside source. readInt therefore needs an earlier
 * reallocate or setPointer, release (also run from finalize) frees all six blocks, and in most
 * methods the parity of the static guardIndex and guardState counters chooses between pairs of
 * branches.
 */
package util.nativemem2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

/**
 * Manages the JNA memory blocks that are handed to a native routine and read back afterwards.
 */
public class NativeBlock {
    /**
     * Filled once during class initialization from decode with offset 127; it is public and is not
     * reassigned anywhere else in this class.
     */
    public static String decodedText;
    /**
     * Records the size last passed to reallocate; the data buffer allocated there is this many
     * bytes plus baseOffset.
     */
    private int length = 0;
    /**
     * Data buffer built by reallocate, size plus baseOffset bytes long; scratch at first points
     * addressBias bytes into it.
     */
    private MemoryRegion primary = null;
    /**
     * One long-sized block whose first word is a pointer: into primary after reallocate, or the
     * caller's pointer after setPointer.
     */
    private MemoryRegion scratch = null;
    /**
     * Block from allocateLong that holds scratch's native address XOR-masked; readInt throws
     * IOException while this is null and otherwise passes it to the native routine.
     */
    private MemoryRegion temporary = null;
    /**
     * Extra bytes added to every primary allocation; the static initializer sets it to 105.
     */
    private static int baseOffset;
    /**
     * Offset added to primary's address before that address is stored in scratch; it is 78 after
     * initialization, which is below the 105 extra bytes, so the pointer always falls inside
     * primary.
     */
    private static int addressBias;
    /**
     * Block sized for one int plus intOffset bytes and rebuilt on every readInt; the int that
     * readInt returns is read from it.
     */
    private MemoryRegion source = null;
    /**
     * Long-sized block holding a pointer to source shifted by pointerOffset, rebuilt on every
     * readInt.
     */
    private MemoryRegion target = null;
    /**
     * Block from longToMemory holding target's address with each byte masked; it is the first
     * argument of the native routine.
     */
    private MemoryRegion handle = null;
    /**
     * Extra bytes added to source's allocation; 105 after initialization.
     */
    private static int intOffset;
    /**
     * Used twice by readInt, once added to source's address before it is stored in target and once
     * as the read position of the result; with the value 92 and a 4-byte int the read covers bytes
     * 92 to 95 of a 109-byte block.
     */
    private static int pointerOffset;
    /**
     * Lookup table for decode; each output char is an entry from here minus charShift.
     */
    private static char[] charTable;
    /**
     * Subtracted from every table entry that decode emits; initTables sets it to 93.
     */
    private static int charShift;
    /**
     * When bytesMode is off, this makes decode read its char input from the end; initTables sets
     * it to true.
     */
    private static boolean reverseOrder;
    /**
     * Makes decode work from the ISO-8859-1 bytes of its data argument; initTables sets it to
     * true, so the byte path is the one taken.
     */
    private static boolean bytesMode;
    /**
     * Shared with guardIndex; each update is reduced with % 128, and its parity picks one of two
     * branches, which in several methods do the same work.
     */
    private static int guardState;
    /**
     * Starts at 1 and, like guardState, is rewritten from the other counter plus a constant.
     */
    private static int guardIndex;

    static {
        // The counters are reset before anything reads them, and initTables must run before decode
        // because decode reads charTable, charShift and both mode flags.
        guardState = 0;
        guardIndex = 1;
        initTables();
        decodedText = new String(decode(null, null,
                "",
                127).intern());
        // The four layout constants are fixed here, before any instance exists, so every
        // allocation size and pointer offset in the instance methods sees these values.
        baseOffset = 105;
        addressBias = 78;
        intOffset = 105;
        pointerOffset = 92;
        // The constant collapses: -(-113) is 113 and ~113 is -114, so next is guardIndex + 114 -
        // 1, that is guardIndex + 113; with guardIndex 1 this gives 114, and guardState becomes
        // 114 % 128 = 114.
        int next = guardIndex - ~-(-113) - 1;
        guardState = next % 128;
        if (next % 2 != 0) {
        }
    }

    /**
     * Runs release when the garbage collector finalizes the object, so blocks a caller did not
     * free are still disposed; both branches of the switch below start by calling release.
     */
    @Override
    protected void finalize() {
        int check = 2 % 2;
        int state = guardState;
        int key = -37;
        int negKey = -key;
        int mixA = (state ^ negKey | state & negKey) << 1;
        int negKey2 = -key;
        int mixB = -(state & ~negKey2 | negKey2 & ~state);
        // Together these steps add 37 to guardState, since 2 * (s | 37) - (s ^ 37) equals s + 37;
        // with guardState 114 the new guardIndex is 151 % 128 = 23.
        int mixed = (mixA ^ mixB) + ((mixA & mixB) << 1);
        guardIndex = mixed % 128;
        switch (mixed % 2 == 0 ? 0 : 1) {
            case 0:
                release();
                try {
                    int zero = 69 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                release();
                break;
        }
        int tail = guardState;
        // Twice (tail | 0x73) minus (tail ^ 0x73) equals tail + 115, so guardIndex becomes
        // (guardState + 115) % 128.
        int next = ((tail ^ 0x73 | tail & 0x73) << 1) - (tail ^ 0x73);
        guardIndex = next % 128;
        if (next % 2 == 0) {
        }
    }

    /**
     * Frees the three blocks that reallocate owns, in the order primary, scratch, temporary. Each
     * field is nulled in a finally, so it is cleared even when dispose throws, but such an
     * exception ends the method and leaves the later blocks allocated.
     */
    protected void releaseMain() {
        int check = 2 % 2;
        int state = guardIndex;
        int key = -113;
        int negKey = -key;
        int mixA = state ^ ~negKey;
        int mixB = state & negKey;
        int negKey2 = -key;
        int mixC = -(state ^ negKey2 | state & negKey2);
        // mixB plus -mixC is (state & 113) + (state | 113), which is state + 113, so guardState
        // becomes (guardIndex + 113) % 128.
        int mixD = (mixB & -mixC) + (mixB | -mixC);
        guardState = mixD % 128;
        if (mixD % 2 != 0) {
        }
        try {
            if (primary != null) primary.dispose();
        } finally {
            primary = null;
        }
        int state2 = guardIndex;
        int key2 = -53;
        int negKey3 = -key2;
        int mixE = (state2 ^ negKey3 | state2 & negKey3) << 1;
        int negKey4 = -key2;
        int mixF = -(~(state2 & negKey4) & (state2 | negKey4));
        int mixG = ((mixE | mixF) << 1) - (mixE ^ mixF);
        guardState = mixG % 128;
        switch (mixG % 2 != 0 ? 1 : 0) {
            case 0:
                {
                    int pad = 2 % 2;
                    break;
                }
            default:
                {
                    int pad = 5 >> 4;
                    break;
                }
        }
        int state3 = guardState;
        int key3 = -101;
        int negKey5 = -key3;
        int mixH = state3 ^ ~negKey5;
        int mixI = (state3 & negKey5) - ~-(-(state3 | -key3)) - 1;
        guardIndex = mixI % 128;
        if (mixI % 2 == 0) {
        }
        try {
            if (scratch != null) scratch.dispose();
        } finally {
            scratch = null;
        }
        int state4 = guardState;
        int mixJ = state4 & ~3 | 3 & ~state4;
        int mixK = (state4 & 3) << 1;
        int mixL = (mixJ & mixK) + (mixJ | mixK);
        guardIndex = mixL % 128;
        switch (mixL % 2 == 0 ? 31 : 95) {
            case 95:
                {
                    int pad = 2 % 2;
                    break;
                }
            default:
                {
                    int pad = 2 - ~-(5 & ~-1 | ~0 & ~5) - 1;
                    int padMix = (pad ^ -1) + ((pad & -1) << 1);
                    break;
                }
        }
        // temporary is freed last; once it is null, readInt throws IOException until reallocate or
        // setPointer builds a new one.
        try {
            if (temporary != null) temporary.dispose();
        } finally {
            temporary = null;
        }
        int state5 = guardIndex;
        int key4 = -61;
        int negKey6 = -key4;
        int mixM = state5 ^ ~negKey6;
        int mixN = (state5 & negKey6) + (state5 | -key4);
        guardState = mixN % 128;
        switch (mixN % 2 != 0 ? 1 : 0) {
            case 1:
                {
                    int pad = 3 >> 2;
                    break;
                }
            default:
                {
                    int pad = 2 % 2;
                    break;
                }
        }
        int state6 = guardState;
        int negKey7 = -(-61);
        int mixO = state6 - (~(negKey7 & ~0) & (negKey7 | 0xffffffff)) - ~-1 - 1;
        guardIndex = mixO % 128;
        if (mixO % 2 == 0) {
        }
    }

    /** Stores the value, masked with a fixed constant, in a new long-sized block. */
    private MemoryRegion allocateLong(long value) {
        // The returned block is owned by the caller, and reallocate stores it in temporary so that
        // releaseMain can free it.
        try {
            int check = 2 % 2;
            int seed = 1594616151;
            // Holds exactly one long, and the masked value fills it from offset 0.
            MemoryRegion region = new MemoryRegion(Native.getNativeSize(long.class) * 1);
            // The XOR with the constant is undone by the same XOR; for value 0x1000 the stored
            // word is 0x5f0bf957, and bits above the constant's width pass through unchanged.
            long masked = value ^ 0x5f0be957L;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                // setLong is invoked through reflection with offset 0 first and the masked value
                // second; the array is filled from index 1 down, but the call order is offset then
                // value.
                MemoryRegion.class.getMethod("setLong", long.class, long.class).invoke(region, args);
            } catch (Throwable e) {
                // Reflection wraps an exception thrown by setLong in an InvocationTargetException,
                // so its cause is thrown to surface the real error; a reflective failure with no
                // cause is thrown as it is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int state = guardIndex;
            int k = -~51;
            // k is 52 (-~51), so the two steps add 52 and then -1, and guardState becomes
            // (guardIndex + 51) % 128.
            int mix = (state ^ k) + ((state & k) << 1);
            int mix2 = (mix & -1) + (mix | -1);
            guardState = mix2 % 128;
            if (mix2 % 2 != 0) {
            }
            return region;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, leaves through rethrow, so the method needs no
            // throws clause and the original exception type is kept.
            throw rethrow(undeclared);
        }
    }

    /** Allocates a data buffer of the given size and a pointer block that refers into it. */
    public void reallocate(int size) {
        // The order matters: primary must exist before its address is taken, scratch must hold
        // that pointer before its own address is masked into temporary, and each old block is
        // freed before its field is replaced, so repeated calls do not leave earlier blocks
        // allocated.
        try {
            int check = 2 % 2;
            int state = guardState;
            // Reduces to guardState + 77: the subtracted term is -(2 * (state & 77)) - 1, and
            // (state ^ 77) + 2 * (state & 77) is state + 77.
            int mixA = (state & ~77 | 0x4d & ~state) - ~-(-((state & 0x4d) << 1)) - 1;
            guardIndex = mixA % 128;
            disposePrimary: {
                switch (mixA % 2 == 0 ? 1 : 0) {
                    case 0:
                        // Both branches record the size first and then skip the dispose below when
                        // primary is null, which is the case on the first call and after release.
                        length = size;
                        switch (null != primary ? 0 : 1) {
                            case 0:
                                break;
                            default:
                                break disposePrimary;
                        }
                        break;
                    default:
                        {
                            length = size;
                            MemoryRegion current = primary;
                            int present;
                            try {
                                int zero = 62 / 0;
                                present = null != current ? 1 : 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                            switch (present) {
                                case 1:
                                    break;
                                default:
                                    break disposePrimary;
                            }
                            break;
                        }
                }
                // The old data buffer is freed before its replacement is allocated, and primary is
                // nulled even if dispose throws.
                try {
                    primary.dispose();
                } finally {
                    primary = null;
                }
                int state2 = guardIndex;
                int key = -(-51);
                int negKey = -(~(key & ~0) & (key | 0xffffffff));
                int mixC = (state2 & negKey) + (state2 | negKey) - ~-1 - 1;
                guardState = mixC % 128;
                switch (mixC % 2 != 0 ? 0 : 1) {
                    case 0:
                        {
                            int pad = 4 >>> 5;
                            break;
                        }
                    default:
                        {
                            int pad = 2 % 2;
                            break;
                        }
                }
            }
            // Allocates size + baseOffset bytes because JNA's byte size is 1; a 16-byte request
            // gives 16 + 105 = 121 bytes, and a size of zero still gives 105.
            primary = new MemoryRegion(Native.getNativeSize(byte.class) * size + baseOffset);
            // Any scratch left from an earlier call is freed here, since a new one is allocated
            // right after.
            switch (null != scratch ? 94 : 23) {
                case 94:
                    {
                        int state3 = guardIndex;
                        int mixD = state3 ^ ~43;
                        int mixE = (~(state3 & 0x2b) & (state3 | 0x2b)) - ~((state3 & 0x2b) << 1) - 1;
                        guardState = mixE % 128;
                        if (mixE % 2 != 0) {
                        }
                        try {
                            scratch.dispose();
                        } finally {
                            scratch = null;
                        }
                        int state4 = guardIndex;
                        int mixF = (state4 & 0x77) - ~(state4 | 0x77) - 1;
                        guardState = mixF % 128;
                        switch (mixF % 2 != 0 ? 0 : 1) {
                            case 1:
                                {
                                    int pad = 2 % 2;
                                    break;
                                }
                            default:
                                {
                                    int pad = 3 * 3;
                                    break;
                                }
                        }
                        break;
                    }
                default:
                    break;
            }
            // One long's worth of space, which is enough for the single pointer written at offset
            // 0.
            scratch = new MemoryRegion(Native.getNativeSize(long.class) * 1);
            MemoryRegion pointerHolder = scratch;
            MemoryRegion dataRegion = primary;
            long dataAddress;
            // A static nativeValue method, reached by reflection, turns the region into its raw
            // native address.
            try {
                Object[] args = {dataRegion};
                dataAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // With primary at address A, the stored pointer is A + 78, which is inside primary
            // because the block always has at least 105 bytes.
            long shifted = dataAddress + addressBias;
            Object shiftedPointer;
            try {
                Object[] args = {shifted};
                // Builds a pointer object from the shifted address through that class's
                // constructor taking a long.
                shiftedPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Writes the new pointer into scratch at offset 0, the only word scratch holds.
            try {
                Object[] args = new Object[2];
                args[1] = shiftedPointer;
                args[0] = 0L;
                MemoryRegion.class.getMethod("setPointer", long.class, Class.forName("")).invoke(pointerHolder, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // An earlier temporary is freed before its replacement is made, and the field is
            // nulled even when dispose throws.
            switch (null != temporary ? 1 : 0) {
                case 1:
                    {
                        int state5 = guardState;
                        int mixG = ((state5 ^ 0x45 | state5 & 0x45) << 1) - ~-(state5 ^ 0x45) - 1;
                        guardIndex = mixG % 128;
                        if (mixG % 2 == 0) {
                        }
                        try {
                            temporary.dispose();
                        } finally {
                            temporary = null;
                        }
                        int state6 = guardIndex;
                        int mixH = ((state6 ^ 0x11 | state6 & 0x11) << 1) - ~-(~(state6 & 0x11) & (state6 | 0x11)) - 1;
                        guardState = mixH % 128;
                        if (mixH % 2 != 0) {
                        }
                        int pad = 2 % 2;
                        break;
                    }
                default:
                    break;
            }
            MemoryRegion holder = scratch;
            long holderAddress;
            // scratch's own address is taken next; it must be the scratch allocated above, because
            // readInt later hands temporary to the native routine.
            try {
                Object[] args = {holder};
                holderAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Completes the chain temporary, then scratch, then primary + 78; temporary stores
            // scratch's address XORed with allocateLong's constant.
            temporary = allocateLong(holderAddress);
            int state7 = guardState;
            int mixI = (state7 ^ 0x33 | state7 & 0x33) << 1;
            int mixJ = state7 ^ 0x33;
            // mixI + (-mixJ) is 2 * (state | 0x33) - (state ^ 0x33), that is guardState + 51.
            int mixK = (mixI & -mixJ) + (mixI | -mixJ);
            guardIndex = mixK % 128;
            switch (mixK % 2 == 0 ? 0 : 1) {
                case 1:
                    return;
                default:
                    try {
                        int zero = 1 / 0;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Rebuilds the reallocate chain with a pointer-sized primary and then overwrites scratch's
     * first word with the caller's pointer, so temporary's masked address leads to that pointer
     * instead of into primary. Both branches of the switch do the same work, so guard parity does
     * not change the outcome. primary stays allocated until the next reallocate or release, but
     * scratch no longer refers to it.
     */
    public void setPointer(Pointer pointer) {
        try {
            int check = 2 % 2;
            int state = guardIndex;
            int key = -19;
            int negKey = -key;
            int mixA = state & ~negKey | negKey & ~state;
            int negKey2 = -key;
            int mixB = state ^ ~negKey2;
            int negShift = -((state & negKey2) << 1);
            int mixC = (mixA ^ -negShift) + ((mixA & -negShift) << 1);
            // These steps add 19: mixA is state ^ 19, -negShift is 2 * (state & 19), and their sum
            // is state + 19.
            guardState = mixC % 128;
            switch (mixC % 2 != 0 ? 19 : 36) {
                case 19:
                    {
                        // A pointer-sized request gives a primary of POINTER_SIZE + 105 bytes, for
                        // example 113 with 8-byte pointers; reallocate must run first so that
                        // scratch exists to be written.
                        reallocate(Native.POINTER_SIZE);
                        MemoryRegion region = scratch;
                        try {
                            Object[] args = new Object[2];
                            args[1] = pointer;
                            args[0] = 0L;
                            // The caller's pointer replaces the one reallocate stored at offset 0,
                            // and the reflective call passes the offset first and the pointer
                            // second.
                            MemoryRegion.class.getMethod("setPointer", long.class, Class.forName(""))
                                    .invoke(region, args);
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
                        reallocate(Native.POINTER_SIZE);
                        MemoryRegion region = scratch;
                        try {
                            Object[] args = new Object[2];
                            args[1] = pointer;
                            args[0] = 0L;
                            MemoryRegion.class.getMethod("setPointer", long.class, Class.forName(""))
                                    .invoke(region, args);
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
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Frees the three blocks that readInt owns: source, then target, then handle. source and
     * handle are nulled in a finally, and target's failure path nulls it before rethrowing; any
     * exception stops the method, so blocks later in the order stay allocated.
     */
    protected void releaseAll() {
        try {
            int check = 2 % 2;
            int state = guardState;
            int key = -(-63);
            // Reduces to guardState + 63: the inner term is ~63, which is -64, ~-(-64) is ~64,
            // which is -65, and state + 65 - 1 - 0 - 1 is state + 63.
            int mixA = state - ~-(~(key & ~0) & (key | 0xffffffff)) - 1 - ~-1 - 1;
            guardIndex = mixA % 128;
            if (mixA % 2 == 0) {
            }
            try {
                if (source != null) source.dispose();
            } finally {
                source = null;
            }
            int state2 = guardIndex;
            int key2 = -29;
            int negKey = -key2;
            int negKey2 = -key2;
            int mixB = state2 ^ ~negKey2;
            int mixC = (state2 & ~negKey | negKey & ~state2) + ((state2 & negKey2) << 1);
            guardState = mixC % 128;
            if (mixC % 2 != 0) {
            }
            int check2 = 2 % 2;
            // ~1 is -2, so guardState - ~1 - 1 is guardState + 1.
            int mixD = guardState - ~1 - 1;
            guardIndex = mixD % 128;
            // When target.dispose throws, the break out of the switch falls through to the two
            // lines after it, which null target and rethrow the failure; on success, break
            // disposeTarget skips them, so target ends up null either way.
            disposeTarget: {
                Throwable failure;
                switch (mixD % 2 == 0 ? 0 : 1) {
                    case 1:
                        try {
                            if (target != null) target.dispose();
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        target = null;
                        break disposeTarget;
                    default:
                        try {
                            if (target != null) target.dispose();
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                        target = null;
                        try {
                            ((NativeBlock) null).superHashCode();
                            break disposeTarget;
                        } catch (Throwable e) {
                            throw e;
                        }
                }
                target = null;
                throw failure;
            }
            int state3 = guardState;
            int mixE = ((state3 ^ 0x73 | state3 & 0x73) << 1) - (~(state3 & 0x73) & (state3 | 0x73));
            guardIndex = mixE % 128;
            switch (mixE % 2 == 0 ? 1 : 0) {
                case 1:
                    {
                        int pad = 5 / 5;
                        break;
                    }
                default:
                    {
                        int pad = 2 % 2;
                        break;
                    }
            }
            // handle is freed last, and its field is nulled even when dispose throws.
            try {
                if (handle != null) handle.dispose();
            } finally {
                handle = null;
            }
            int state4 = guardState;
            int key3 = -29;
            int negKey3 = -key3;
            int mixF = (state4 & ~negKey3 | negKey3 & ~state4) + ((state4 & -key3) << 1);
            guardIndex = mixF % 128;
            if (mixF % 2 == 0) {
            }
            int check3 = 2 % 2;
            int state5 = guardIndex;
            int mixG = state5 ^ ~111;
            int mixH = (state5 ^ 0x6f) - ~-(-((state5 & 0x6f) << 1)) - 1;
            guardState = mixH % 128;
            if (mixH % 2 != 0) {
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Copies the value into a new long-sized block after masking each byte with a rolling key. */
    private MemoryRegion longToMemory(long value) {
        // Called only from readInt, which stores the returned block in handle; the block holds the
        // masked form of value, and value itself is not kept.
        try {
            int check = 2 % 2;
            int seedA = 1522880982;
            // Rolling key state; it starts from the fixed seed and is recomputed after each byte,
            // so the mask for a byte depends on all the bytes before it.
            int mixer = 1522880982;
            int spare = 0;
            MemoryRegion region = new MemoryRegion(Native.getNativeSize(long.class) * 1);
            // One entry per byte of a long, which is 8 with JNA's 8-byte long.
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int idx = 0;
            int t1 = guardIndex - ~-(~(0xf & ~0) & (0xf | 0xffffffff)) - 1 - 1;
            guardState = t1 % 128;
            if (t1 % 2 != 0) {
            }
            int check2 = 2 % 2;
            while (true) {
                switch (idx < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class) ? 0 : 1) {
                    case 0:
                        {
                            int state = guardIndex;
                            int t2 = (state & ~81 | 0x51 & ~state) + ((state & 0x51) << 1);
                            guardState = t2 % 128;
                            if (t2 % 2 != 0) {
                            }
                            // Splits value little-endian: entry idx holds bits idx * 8 through idx
                            // * 8 + 7, so 0x0102 gives bytes[0] = 0x02 and bytes[1] = 0x01; the
                            // cast keeps only the low eight bits after the arithmetic shift.
                            bytes[idx] = (byte) (int) ((value & 255L << idx * 8) >> idx * 8);
                            int step = -(1 & ~-1 | ~0 & ~1);
                            // step evaluates to 2, because ~-1 is 0 and ~0 & ~1 is -2, and this
                            // line is idx + 2 - 0 - 1, so idx advances by one.
                            idx = ((idx | step) << 1) - (idx ^ step) - ~-1 - 1;
                            int state2 = guardState;
                            int t3 = ((state2 ^ 0x5d | state2 & 0x5d) << 1) - ~-(state2 ^ 0x5d) - 1;
                            guardIndex = t3 % 128;
                            if (t3 % 2 == 0) {
                            }
                            int check3 = 2 % 2;
                            continue;
                        }
                    default:
                        {
                            int pos = 0;
                            int state3 = guardState;
                            int key = -23;
                            int negKey = -key;
                            int t4 = state3 & ~negKey | negKey & ~state3;
                            int negKey2 = -key;
                            int t5 = state3 ^ ~negKey2;
                            int t6 = (state3 & negKey2) << 1;
                            int t7 = ((t4 | t6) << 1) - (t4 ^ t6);
                            guardIndex = t7 % 128;
                            if (t7 % 2 == 0) {
                            }
                            int check4 = 2 % 2;
                            while (true) {
                                switch (pos < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class) ? 74
                                        : 27) {
                                    case 74:
                                        {
                                            int state4 = guardIndex;
                                            int t8 = state4 & ~1 | 1 & ~state4;
                                            int t9 = state4 ^ ~1;
                                            int t10 = -((state4 & 1) << 1);
                                            int t11 = (t8 & -t10) + (t8 | -t10);
                                            guardState = t11 % 128;
                                            if (t11 % 2 != 0) {
                                            }
                                            // current is read before the byte is overwritten
                                            // below, so the key update uses the unmasked byte.
                                            byte current = bytes[pos];
                                            int u1 = 0xff ^ (current & ~-1 | ~0 & ~current);
                                            int u2 = 0xff ^ ~current;
                                            int u3 = 0xff & current;
                                            int u4 = ~(~0 & ~0) & (0xffffffff | 0xffffffff);
                                            int u5 = u3 ^ ~u4;
                                            int u6 = u3 & u4;
                                            int u7 = ~(u3 & ~0) & (u3 | 0xffffffff);
                                            int u8 = 0xffffffff ^ ~u7;
                                            int u9 = ~0 & u7;
                                            // factor collapses to ~(current & 0xff): u4 is 0, so
                                            // u6 is 0, and u9 equals u7, which is ~u3.
                                            int factor = u6 ^ u9 | u6 & u9;
                                            byte original = bytes[pos];
                                            int u10 = 0xff ^ ~mixer;
                                            byte mixByte = (byte) (0xff & mixer);
                                            int u11 = original ^ ~mixByte;
                                            int notBoth = ~(original & mixByte);
                                            int either = original ^ mixByte | original & mixByte;
                                            int u12 = notBoth ^ ~either;
                                            // notBoth & either is ~(a & b) & (a | b), which is a ^
                                            // b, so the byte is XORed with the low eight bits of
                                            // mixer.
                                            bytes[pos] = (byte) (notBoth & either);
                                            int shiftedLeft = mixer << pos % (Native.getNativeSize(int.class) * 8);
                                            int bits = Native.getNativeSize(int.class) * 8;
                                            int minusOne = -1;
                                            int bitsLess = bits - (~(minusOne & ~0) & (minusOne | 0xffffffff)) - 1;
                                            int rotation = pos % (Native.getNativeSize(int.class) * 8);
                                            int negRotation = -rotation;
                                            int negRotation2 = -rotation;
                                            // bitsLess works out to 31, and this shift amount to
                                            // 31 - pos, so for pos 3 mixer is shifted left by 3
                                            // and shifted right, unsigned, by 28.
                                            int shiftedRight = mixer
                                                    >>> ((bitsLess ^ negRotation | bitsLess & negRotation) << 1) - ~-(bitsLess & ~negRotation2 | negRotation2 & ~bitsLess) - 1;
                                            int rotA = ~(shiftedLeft & shiftedRight) & (shiftedLeft | shiftedRight);
                                            int rotB = shiftedLeft ^ ~shiftedRight;
                                            int rotC = shiftedLeft & shiftedRight;
                                            // rotA ^ rotC | rotA & rotC simplifies to shiftedLeft
                                            // | shiftedRight, and that combination times factor
                                            // becomes the key for the next byte.
                                            mixer = (rotA ^ rotC | rotA & rotC) * factor;
                                            int u13 = 0x6f & ~-1 | ~0 & ~111;
                                            int u14 = (pos & -u13) + (pos | -u13) - ~-1 - 1;
                                            int u15 = u14 & -110;
                                            int u16 = -110;
                                            int u17 = u14 ^ u16 | u14 & u16;
                                            // These steps add one to pos: u13 is -112, u14 is pos
                                            // + 111, and u15 + u17 is u14 + (-110).
                                            pos = (u15 ^ u17) + ((u15 & u17) << 1);
                                            int state5 = guardState + 7;
                                            guardIndex = state5 % 128;
                                            switch (state5 % 2 == 0 ? 1 : 0) {
                                                case 1:
                                                    {
                                                        int p1 = -5;
                                                        int p2 = 4 ^ ~p1;
                                                        int p3 = 4 & p1;
                                                        int p4 = -(4 ^ p1 | 4 & p1);
                                                        int p5 = (p3 ^ -p4) + ((p3 & -p4) << 1);
                                                        continue;
                                                    }
                                                default:
                                                    {
                                                        int p1 = 2 % 2;
                                                        continue;
                                                    }
                                            }
                                        }
                                    default:
                                        {
                                            long packed = 0L;
                                            int k = 0;
                                            int state6 = guardIndex;
                                            int t12 = 0x3f & ~-1 | ~0 & ~63;
                                            int t13 = (state6 ^ -t12) + ((state6 & -t12) << 1) - ~-1 - 1;
                                            guardState = t13 % 128;
                                            if (t13 % 2 != 0) {
                                            }
                                            int check5 = 2 % 2;
                                            while (true) {
                                                switch (k < Native.getNativeSize(long.class)
                                                        / Native.getNativeSize(byte.class) ? 0 : 1) {
                                                    case 1:
                                                        {
                                                            // Once k has passed the last byte, the reassembled
                                                            // word is written at offset 0 of the new block, and
                                                            // that block is returned.
                                                            try {
                                                                Object[] args = new Object[2];
                                                                args[1] = packed;
                                                                args[0] = 0L;
                                                                MemoryRegion.class.getMethod("setLong", long.class, long.class)
                                                                        .invoke(region, args);
                                                            } catch (Throwable e) {
                                                                Throwable cause = e.getCause();
                                                                if (cause != null) {
                                                                    throw cause;
                                                                }
                                                                throw e;
                                                            }
                                                            int state7 = guardIndex;
                                                            int key2 = -41;
                                                            int t14 = ((state7 | -key2) << 1) - (state7 ^ -key2);
                                                            guardState = t14 % 128;
                                                            switch (t14 % 2 != 0 ? 0 : 1) {
                                                                case 0:
                                                                    try {
                                                                        int zero = 50 / 0;
                                                                        return region;
                                                                    } catch (Throwable e) {
                                                                        throw e;
                                                                    }
                                                                default:
                                                                    return region;
                                                            }
                                                        }
                                                    default:
                                                        {
                                                            int state8 = guardState;
                                                            int key3 = -41;
                                                            int t15 = state8 ^ -key3;
                                                            int negKey3 = -key3;
                                                            int t16 = state8 ^ ~negKey3;
                                                            int t17 = (state8 & negKey3) << 1;
                                                            int t18 = (t15 & t17) + (t15 | t17);
                                                            guardIndex = t18 % 128;
                                                            switch (t18 % 2 == 0 ? 0 : 1) {
                                                                case 1:
                                                                    {
                                                                        byte b = bytes[k];
                                                                        int t19 = ~(b & ~0) & (b | 0xffffffff);
                                                                        int t20 = 0xff & ~t19 | t19 & ~255;
                                                                        // In this branch each masked byte is put back at its
                                                                        // little-endian position, the reverse of the split
                                                                        // above; the 0xff mask stops sign extension from a
                                                                        // negative byte from setting the higher bits.
                                                                        packed |= (long) (0xff & b) << k * 8;
                                                                        int t21 = (k ^ 1 | k & 1) << 1;
                                                                        int t22 = k & ~1 | 1 & ~k;
                                                                        // 2 * (k | 1) - (k ^ 1) is k + 1, so the next byte
                                                                        // is packed on the next pass.
                                                                        k = (t21 ^ -t22) + ((t21 & -t22) << 1);
                                                                        break;
                                                                    }
                                                                default:
                                                                    {
                                                                        byte b = bytes[k];
                                                                        int t21 = (k ^ 5 | k & 5) << 1;
                                                                        int t22 = -(k & ~5 | 5 & ~k);
                                                                        packed *= (long) (0x63a1 ^ b | 0x63a1 & b)
                                                                                >>> (t21 ^ t22) + ((t21 & t22) << 1);
                                                                        int t23 = k ^ ~166;
                                                                        int t24 = (k & 0xa6) + (k | 0xa6);
                                                                        int t25 = t24 ^ -65;
                                                                        int t26 = -((t24 & -65) << 1);
                                                                        k = (t25 ^ -t26) + ((t25 & -t26) << 1);
                                                                        break;
                                                                    }
                                                            }
                                                            int state9 = guardState;
                                                            int key4 = -(-91);
                                                            int t27 = -(key4 & ~-1 | ~0 & ~key4);
                                                            int t28 = (state9 & t27) + (state9 | t27);
                                                            int minus = -1;
                                                            int t29 = (t28 ^ minus) + ((t28 & minus) << 1);
                                                            guardIndex = t29 % 128;
                                                            if (t29 % 2 == 0) {
                                                            }
                                                            int check6 = 2 % 2;
                                                            continue;
                                                        }
                                                }
                                            }
                                        }
                                }
                            }
                        }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Hands the prepared blocks to the native routine and reads back the resulting int. */
    public int readInt() throws IOException {
        // Every call rebuilds source, target and handle, freeing the ones from the previous call
        // first, so readInt can be called repeatedly after a single reallocate.
        try {
            int check = 2 % 2;
            int state = guardIndex;
            // Twice (state | 0x5f) minus (state ^ 0x5f) is guardIndex + 95.
            int t1 = ((state | 0x5f) << 1) - (state ^ 0x5f);
            guardState = t1 % 128;
            ready: {
                switch (t1 % 2 != 0 ? 1 : 0) {
                    case 0:
                        // Without temporary there is no chain to pass, so control leaves the
                        // labelled block and reaches the IOException at its end.
                        if (temporary != null) {
                            break;
                        }
                        break ready;
                    default:
                        {
                            MemoryRegion current = temporary;
                            try {
                                int size = ((Object[]) null).length;
                                if (current != null) {
                                    break;
                                }
                                break ready;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                }
                int state2 = guardState;
                int key = -49;
                int negKey = -key;
                int t2 = (~(state2 & negKey) & (state2 | negKey)) + ((state2 & -key) << 1);
                guardIndex = t2 % 128;
                if (t2 % 2 == 0) {
                }
                int check2 = 2 % 2;
                int state3 = guardState;
                int t3 = ((state3 | 0x33) << 1) - (state3 ^ 0x33);
                guardIndex = t3 % 128;
                // Any source from an earlier call is freed before the new one is built, and it is
                // nulled even when dispose throws.
                disposeSource: {
                    switch (t3 % 2 == 0 ? 23 : 24) {
                        case 23:
                            {
                                MemoryRegion current = source;
                                int present;
                                try {
                                    int zero = 6 / 0;
                                    present = null != current ? 1 : 0;
                                } catch (Throwable e) {
                                    throw e;
                                }
                                switch (present) {
                                    case 0:
                                        break disposeSource;
                                    default:
                                        break;
                                }
                                break;
                            }
                        default:
                            switch (null != source ? 0 : 1) {
                                case 0:
                                    break;
                                default:
                                    break disposeSource;
                            }
                            break;
                    }
                    try {
                        source.dispose();
                    } finally {
                        source = null;
                    }
                    int t4 = guardIndex + 31;
                    guardState = t4 % 128;
                    if (t4 % 2 != 0) {
                    }
                    int check3 = 2 % 2;
                }
                int intSize = Native.getNativeSize(int.class) * 1;
                int negOffset = -intOffset;
                int offset = -negOffset;
                int t5 = intSize ^ ~offset;
                // The size expression is (a & b) - ~(a | b) - 1, which equals (a & b) + (a | b),
                // that is intSize + intOffset; with a 4-byte int that is 4 + 105 = 109 bytes.
                source = new MemoryRegion((intSize & offset) - ~-(-(intSize | -negOffset)) - 1);
                switch (null != target ? 1 : 0) {
                    case 1:
                        {
                            int state4 = guardIndex;
                            int key2 = -103;
                            int t6 = state4 & -key2;
                            int negKey2 = -key2;
                            int t7 = state4 ^ negKey2 | state4 & negKey2;
                            int t8 = (t6 ^ t7) + ((t6 & t7) << 1);
                            guardState = t8 % 128;
                            // Same failure handling as in releaseAll: target is nulled whether or
                            // not dispose throws, and a failure is rethrown after it is nulled.
                            disposeTarget: {
                                Throwable failure;
                                switch (t8 % 2 != 0 ? 1 : 0) {
                                    case 0:
                                        try {
                                            target.dispose();
                                        } catch (Throwable e) {
                                            failure = e;
                                            break;
                                        }
                                        target = null;
                                        break disposeTarget;
                                    default:
                                        try {
                                            target.dispose();
                                        } catch (Throwable e) {
                                            failure = e;
                                            break;
                                        }
                                        target = null;
                                        try {
                                            ((NativeBlock) null).superHashCode();
                                            break disposeTarget;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                }
                                target = null;
                                throw failure;
                            }
                            int check4 = 2 % 2;
                            break;
                        }
                    default:
                        break;
                }
                // target holds one pointer, at offset 0, to source + pointerOffset.
                target = new MemoryRegion(Native.getNativeSize(long.class) * 1);
                MemoryRegion pointerHolder = target;
                MemoryRegion valueRegion = source;
                long valueAddress;
                try {
                    Object[] args = {valueRegion};
                    valueAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // With source at address S the stored pointer is S + 92, and 92 + 4 stays within
                // the 109 bytes.
                long shifted = valueAddress + pointerOffset;
                Object shiftedPointer;
                try {
                    Object[] args = {shifted};
                    shiftedPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = new Object[2];
                    args[1] = shiftedPointer;
                    args[0] = 0L;
                    MemoryRegion.class.getMethod("setPointer", long.class, Class.forName("")).invoke(pointerHolder, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Any handle from an earlier call is freed before longToMemory builds a new one.
                switch (null != handle ? 27 : 74) {
                    case 74:
                        break;
                    default:
                        {
                            int state5 = guardIndex;
                            int key3 = -~-(-75);
                            int t9 = (state5 & key3) + (state5 | key3);
                            int t10 = (t9 & -1) + (t9 | -1);
                            guardState = t10 % 128;
                            if (t10 % 2 != 0) {
                            }
                            try {
                                handle.dispose();
                            } finally {
                                handle = null;
                            }
                            int state6 = guardIndex;
                            int key4 = -91;
                            int negKey4 = -key4;
                            int t11 = state6 & ~negKey4 | negKey4 & ~state6;
                            int negKey5 = -key4;
                            int t12 = state6 ^ ~negKey5;
                            int t13 = -((state6 & negKey5) << 1);
                            int t14 = (t11 & -t13) + (t11 | -t13);
                            guardState = t14 % 128;
                            if (t14 % 2 != 0) {
                            }
                            int check5 = 2 % 2;
                            break;
                        }
                }
                MemoryRegion holder = target;
                long holderAddress;
                try {
                    Object[] args = {holder};
                    holderAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // target's address is masked byte by byte into handle, giving the chain handle,
                // then target, then source + 92.
                handle = longToMemory(holderAddress);
                // Called with handle first and temporary second; nothing is taken from the call
                // itself, and the result is read from source afterwards.
                IdpPairLibC.LIBRARY._CiqoUC3HNRmuwpHcRE2NsvXU6u5rjy8yaVnG6DsF7et8(handle, temporary);
                MemoryRegion valueSource = source;
                long readOffset = pointerOffset;
                int intValue;
                try {
                    Object[] args = {readOffset};
                    // Reads the int at pointerOffset in source, the spot that target points at;
                    // getInt is invoked by reflection and its boxed result is unboxed by the cast.
                    intValue = (Integer) MemoryRegion.class.getMethod("getInt", long.class).invoke(valueSource, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int state7 = guardIndex;
                int t15 = -(0x3b & ~-1 | ~0 & ~59);
                int t16 = (state7 & t15) + (state7 | t15);
                int t17 = (t16 & -1) + (t16 | -1);
                guardState = t17 % 128;
                if (t17 % 2 != 0) {
                }
                return intValue;
            }
            // Reached only when temporary is null, that is, before any reallocate or setPointer or
            // after a release; the message text comes from decode.
            throw new IOException(decode(null, null,
                    "",
                    127).intern());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Frees the reallocate blocks first and then the readInt blocks, and both branches begin with
     * the same two calls; an exception from releaseMain stops the method before releaseAll runs.
     */
    public void release() {
        int check = 2 % 2;
        int state = guardIndex - (~(0x2d & ~0) & (0x2d | 0xffffffff));
        // state is guardIndex + 46, since ~45 is -46, and adding -1 gives guardIndex + 45 as the
        // value whose parity picks the branch.
        int t1 = (state ^ -1) + ((state & -1) << 1);
        guardState = t1 % 128;
        switch (t1 % 2 != 0 ? 9 : 4) {
            case 9:
                releaseMain();
                releaseAll();
                try {
                    ((NativeBlock) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                releaseMain();
                releaseAll();
                break;
        }
    }

    /** Decodes an obfuscated string from its byte, char or code form through the character table. */
    private static String decode(int[] codes, String chars, String data, int offset) {
        try {
            // The parameters are held as Object so that the same variables can later hold the
            // converted byte or char arrays.
            Object raw = data;
            Object text = chars;
            int check = 2 % 2;
            int state = guardIndex + 117;
            guardState = state % 128;
            convert: {
                if (state % 2 != 0) {
                    try {
                        int zero = 10 / 0;
                        if (raw == null) {
                            break convert;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                    // ISO-8859-1 turns each char of data into one byte, so the byte array has as
                    // many entries as the string has chars.
                    raw = ((String) raw).getBytes("ISO-8859-1");
                } else if (raw != null) {
                    raw = ((String) raw).getBytes("ISO-8859-1");
                }
            }
            byte[] bytes = (byte[]) raw;
            if (text != null) {
                int state2 = guardState + 95;
                guardIndex = state2 % 128;
                if (state2 % 2 == 0) {
                }
                // The char form is used only when bytesMode is off and reverseOrder is on.
                text = ((String) text).toCharArray();
            }
            char[] textChars = (char[]) text;
            int[] codeData = codes;
            char[] charData = textChars;
            byte[] byteData = bytes;
            int shift = offset;
            char[] table = charTable;
            int tableShift = charShift;
            // bytesMode selects the byte input; otherwise reverseOrder selects the char input, and
            // when neither flag is set the int codes are used.
            switch (bytesMode ? 17 : 88) {
                case 17:
                    {
                        byte[] input = byteData;
                        int count;
                        // The output has exactly one char per input byte, so empty input returns
                        // an empty string without reading the table.
                        char[] out = new char[count = byteData.length];
                        int pos = 0;
                        int state3 = guardState + 5;
                        guardIndex = state3 % 128;
                        if (state3 % 2 == 0) {
                        }
                        int check2 = 2 % 2;
                        while (pos < count) {
                            // Output runs backwards over the input, so out[0] comes from the last
                            // byte; each byte plus offset indexes charTable, and charShift is
                            // subtracted from that entry.
                            out[pos] = (char) (table[input[count - 1 - pos] + shift] - tableShift);
                            pos++;
                            int state4 = guardIndex + 25;
                            guardState = state4 % 128;
                            switch (state4 % 2 != 0 ? 1 : 0) {
                                case 0:
                                    {
                                        int pad = 2 % 2;
                                        continue;
                                    }
                                default:
                                    {
                                        int pad = 3 >>> 2;
                                        continue;
                                    }
                            }
                        }
                        return new String(out);
                    }
                default:
                    {
                        if (reverseOrder) {
                            char[] input = charData;
                            int count;
                            char[] out = new char[count = charData.length];
                            int pos = 0;
                            while (pos < count) {
                                // The char path also reverses the input, but it subtracts offset
                                // from each char before the table lookup.
                                out[pos] = (char) (table[input[count - 1 - pos] - shift] - tableShift);
                                pos++;
                                int state5 = guardIndex + 23;
                                guardState = state5 % 128;
                                switch (state5 % 2 != 0 ? 39 : 46) {
                                    case 39:
                                        {
                                            int pad = 5 >> 3;
                                            continue;
                                        }
                                    default:
                                        {
                                            int pad = 2 % 2;
                                            continue;
                                        }
                                }
                            }
                            return new String(out);
                        }
                        // Used when neither flag is set; it walks the int codes in the same
                        // reversed order and also subtracts offset.
                        int[] input = codeData;
                        int count;
                        char[] out = new char[count = codeData.length];
                        int pos = 0;
                        while (true) {
                            switch (pos < count ? 0 : 1) {
                                case 1:
                                    return new String(out);
                                default:
                                    {
                                        int state6 = guardIndex + 15;
                                        guardState = state6 % 128;
                                        if (state6 % 2 != 0) {
                                        }
                                        out[pos] = (char) (table[input[count - 1 - pos] - shift] - tableShift);
                                        pos++;
                                        continue;
                                    }
                            }
                        }
                    }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Called from the static initializer before the first decode; it sets the table, a shift of 93
     * and both mode flags, so decode takes its byte path.
     */
    static void initTables() {
        charShift = 93;
        charTable = new char[]{};
        bytesMode = true;
        reverseOrder = true;
    }

    /** Throws the given throwable without it having to be declared. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged even
        // when it is checked; the RuntimeException return type lets callers write throw
        // rethrow(e), although the method never returns normally.
        throw (T) thrown;
    }

    private int superHashCode() {
        // Returns Object's hash for this instance, since this class does not override hashCode.
        return super.hashCode();
    }

    /**
     * An inner class, so each region keeps a reference to the NativeBlock that created it; apart
     * from the constructor, its only change to JNA's Memory is a dispose that also updates two
     * counters.
     */
    class MemoryRegion extends Memory {
        /**
         * Shared by every region of every NativeBlock and rewritten on each dispose; they are
         * separate from the outer class's guard counters.
         */
        private static int lastState = 0;
        private static int stateIndex = 1;

        public MemoryRegion(long size) {
            // JNA allocates size bytes of native memory here, and this class later frees them
            // through dispose.
            super(size);
        }

        @Override
        public void dispose() {
            int check = 2 % 2;
            int state = stateIndex;
            int t1 = state ^ ~71;
            // (state & 71) - ~(state | 71) - 1 is (state & 71) + (state | 71), that is stateIndex
            // + 71.
            int t2 = (state & 0x47) - ~-(-(state | 0x47)) - 1;
            lastState = t2 % 128;
            if (t2 % 2 != 0) {
            }
            // Frees the native block through Memory.dispose; the counter updates before and after
            // this call do not change what is freed.
            super.dispose();
            int state2 = lastState;
            int t3 = state2 ^ ~1;
            // (state2 ^ 1) + 2 * (state2 & 1) is lastState + 1, which sets stateIndex for the next
            // dispose.
            int t4 = (state2 ^ 1) - ~((state2 & 1) << 1) - 1;
            stateIndex = t4 % 128;
            switch (t4 % 2 == 0 ? 96 : 76) {
                case 96:
                    try {
                        int size = ((Object[]) null).length;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return;
            }
        }
    }
}
