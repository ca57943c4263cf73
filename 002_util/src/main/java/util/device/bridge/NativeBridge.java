/*
 * Every native PIN call follows one pattern. The arguments are copied into fresh native blocks,
 * the export runs through status or result, and any output is read back from memory the call
 * wrote. Handles come back through pointer-sized blocks that are cleared first, so a call that
 * writes nothing leaves ref holding a null pointer. The int methods pass the library status
 * through unchanged, and callers decide what a failure means.
 */
package util.device.bridge;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.memory2.IdpSharedBinding08;
import util.memory2.IdpSharedBinding12;
import util.memory2.IdpSharedBinding13;
import util.memory2.IdpSharedBinding14;
import util.memory2.IdpSharedBinding35;
import util.memory2.IdpSharedBinding39;
import util.memory2.IdpSharedBinding42;
import util.memory2.IdpSharedBinding44;
import util.memory2.IdpSharedBinding48;
import util.memory2.IdpSharedBinding49;
import util.memory2.IdpSharedBinding51;
import util.nativemem2.IdpPairLibA;
import util.nativemem2.IdpSextLib;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.result;
import static util.memory.NativeBlocks.status;

/**
 * Java face of the "idp-shared" calls on a PIN held in native memory: NativePinAuthInput opens,
 * reads and releases it, and PinRuleValidator checks the PIN rules on it. Each call passes a
 * status block (a one-byte result block for the checks) and one native block per argument, in
 * the order of the parameters; the int calls return the status, the checks whether the library
 * set the result byte.
 * <p>
 * Nothing in the tree tells which export does which call. Each call takes, by its number of
 * arguments, the lowest-numbered export of util.memory2 that no other file uses (then those of
 * util.nativemem2): two arguments 35, 39, 42, 44, 48, 49, 51 and IdpPairLibA; three 08, 12, 13;
 * four 14; six IdpSextLib.
 */
public class NativeBridge {

    public static final NativeBridge INSTANCE = new NativeBridge();

    private NativeBridge() {
    }

    /** Copies the PIN and its alphabet into native memory; sets the new key handle in ref. */
    public int openBuffer(PointerByReference ref, byte[] pin, int length, short[] alphabet, int alphabetLength) {
        Memory out = new Memory(Native.POINTER_SIZE);
        out.clear();
        // Two bytes per char. Math.max keeps the size above zero, because JNA rejects zero-size
        // Memory, so an empty alphabet still gets a one-byte block.
        Memory chars = new Memory(Math.max(1, alphabet.length) * 2L);
        chars.write(0, alphabet, 0, alphabet.length);
        // length and alphabetLength travel separately from the arrays, and nothing here checks
        // them against pin.length or alphabet.length.
        int code = status(status -> IdpSextLib.LIBRARY._HQ38T9VjVMign41bXsnpZnWVU9L2mB7T1(status, out, bytesBlock(pin),
                intBlock(length), chars, intBlock(alphabetLength)));
        // Read after the call so the handle the library wrote is returned. It is set even when the
        // status code reports a failure.
        ref.setValue(out.getPointer(0));
        return code;
    }

    /** Opens a session on a key handle; sets the new session handle in ref. */
    public int openHandle(PointerByReference ref, Pointer key) {
        Memory out = new Memory(Native.POINTER_SIZE);
        out.clear();
        int code = status(status -> IdpSharedBinding08.instance._2hhFvpN1PJf5btWVjDxWWfHToLpg5HyEhF1dG1y6XLsf(status,
                out, pointerBlock(key)));
        ref.setValue(out.getPointer(0));
        return code;
    }

    /** Copies the PIN of a key handle into buffer. */
    public int readInto(byte[] buffer, Pointer key) {
        // The block is sized to the caller's buffer, with at least one byte, and exactly
        // buffer.length bytes are copied back whatever the status.
        Memory out = new Memory(Math.max(1, buffer.length));
        out.clear();
        int code = status(status -> IdpSharedBinding12.instance._3Jgfue26Wunnn7vWcJ6dVhHDqM9UWS3kP(status, out,
                pointerBlock(key)));
        out.read(0, buffer, 0, buffer.length);
        return code;
    }

    /** Releases a key handle. */
    public int releaseHandle(Pointer key) {
        return status(status -> IdpSharedBinding35.instance._6jvE2QzWEhjapEQkshretLQ4mJf9BqAgLR96DLsxnums(status,
                pointerBlock(key)));
    }

    /** Resets a key handle when it is finalized. */
    public int resetDevice(Pointer key) {
        return status(status -> IdpSharedBinding39.instance._Gss9mxWU1kt4wf15Waf4Bvqp2dEtwU8Ju(status,
                pointerBlock(key)));
    }

    /** Closes a session handle when it is finalized. */
    public int queryCount(Pointer session) {
        return status(status -> IdpSharedBinding42.instance._Gss9mxWU1ksxxVYjuqVubedNAfmjkWsA6(status,
                pointerBlock(session)));
    }

    /** Closes a session handle when its input is wiped. */
    public int queryLength(Pointer session) {
        return status(status -> IdpSharedBinding44.instance._5nNjX7xDEpGR5BqV8q9Dvg(status, pointerBlock(session)));
    }

    /** Whether the handle holds a PIN. */
    public boolean isReady(Pointer key) {
        // true only when the library set the one-byte result block.
        return result(result -> IdpSharedBinding48.instance._GHCTPQZAz7vPP6G2DNLeGnVoeAcAqno8E(result,
                pointerBlock(key)));
    }

    /** Whether two handles hold the same PIN. */
    public boolean verifyHandle(Pointer key, Pointer other) {
        // Each handle is passed in its own pointer block, in parameter order.
        return result(result -> IdpSharedBinding13.instance
                ._5AKvUgfFvxTJ5HK3QPtPq3hG6N7t6oYCtTLxgLuUpT8hzNtNsAQSoHN(result, pointerBlock(key),
                        pointerBlock(other)));
    }

    /** Whether the PIN reads the same backwards (PinRulePalindrome). */
    public boolean isActive(Pointer key) {
        return result(result -> IdpSharedBinding49.instance._HekSnw3GYtWb3jCzbdYRmz(result, pointerBlock(key)));
    }

    /** Whether the PIN is a series of digits (PinRuleSeries). */
    public boolean isPresent(Pointer key) {
        return result(result -> IdpSharedBinding51.instance._6dtEUkUM1WPMyciGXn8zgDr9r4df2K8siRogJfJrG6yc(result,
                pointerBlock(key)));
    }

    /** Whether the PIN repeats one digit (PinRuleUniform). */
    public boolean isEnabled(Pointer key) {
        return result(result -> IdpPairLibA.LIBRARY._D77kJfwkbn5UJDdtnZxnBCnmPSud6pvzkiw8p5Y8Hv6E(result,
                pointerBlock(key)));
    }

    /** Whether the PIN length lies outside minimum..maximum (PinRuleLength). */
    public boolean applySetting(Pointer key, int minimum, int maximum) {
        // minimum and maximum go in as separate int blocks in that order. true means out of range,
        // so a 4-digit PIN with limits 4 to 8 gives false.
        return result(result -> IdpSharedBinding14.instance._F2Q8SjfKJL7nxcwYh1jpAKL9HaWpn43Kh(result,
                pointerBlock(key), intBlock(minimum), intBlock(maximum)));
    }
}
