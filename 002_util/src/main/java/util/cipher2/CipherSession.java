/*
 * Keeps a block size and a raw key, and after setup holds a second key and an IV only in
 * XOR-masked form, next to clones of their masks. unmaskKey and unmaskIv rebuild the plain values
 * by XORing each masked copy with its stored mask, so setup has to run before either of them.
 * destroy passes the masked copies and the masks to ByteXorHelper.wipe, while reset restarts the
 * counter and swaps in an empty buffer. Every method also steps two static counters, shared by all
 * instances, modulo 128.
 */
package util.cipher2;

import java.util.concurrent.atomic.AtomicLong;
import util.crypt.ByteXorHelper;
import util.keys.Destroyable;

class CipherSession implements Destroyable {

    /**
     * Each reset call bumps it and then sets it back to 1, unless it has reached -2 or below with
     * a buffer present.
     */
    private final AtomicLong counter = new AtomicLong(0L);
    /**
     * Raw key from the constructor; getKey returns this same reference, and neither setup nor
     * destroy touches it.
     */
    private final byte[] key;
    private final int blockSize;
    /**
     * XOR of the setup IV with ivMask; it stays null until setup succeeds.
     */
    private byte[] maskedIv;
    private byte[] maskedKey;
    /**
     * Private clones of the caller's masks, so later edits to the caller's arrays do not change
     * unmasking.
     */
    private byte[] ivMask;
    private byte[] keyMask;
    /**
     * Null until the first reset, and an empty array after it.
     */
    private byte[] buffer;
    /**
     * Extra XOR term in decodeLiteral; the cast to char keeps only its low 16 bits.
     */
    private static long _xor = -8240128223870939114L;
    private static int phaseA = 0, phaseB = 1;

    CipherSession(int blockSize, byte[] key) {
        this.blockSize = blockSize;
        this.key = key;
    }

    @Override
    public void destroy() {
        {
            int entry = phaseB;
            // ~17 + 1 is -18, so step is entry + 18.
            int offset = ~17 + 1;
            int step = entry - offset;
            phaseA = step % 128;

            if (step % 2 != 0) {

            }
        }
        // Only the four arrays that setup builds are passed to wipe; key and buffer are not
        // passed.
        ByteXorHelper.wipe(maskedKey);
        ByteXorHelper.wipe(maskedIv);
        ByteXorHelper.wipe(keyMask);
        ByteXorHelper.wipe(ivMask);

        int exitStep = phaseA + 113;
        phaseB = exitStep % 128;

        switch (exitStep % 2 == 0 ? (7 + 3) : 26) {
            case 10:
                try {
                    ((CipherSession)null).hashCode();
                } catch (Throwable t) {
                    throw t;
                }
                break;
            case 26:
                break;
        }
    }

    // Keeps key and IV only xor-masked with copies of the given masks
    void setup(byte[] key, byte[] iv, byte[] keyMask, byte[] ivMask) {
        int unused = 2 % 2;

        int entryStep = phaseA + 45;
        phaseB = entryStep % 128;

        if (entryStep % 2 == 0) {
        }

        // A null key goes to the final throw, and a null iv breaks out of this labeled block to
        // the same throw.
        checks:
        switch (key != null ? 0 : 1) {
            case 0: {
                // ~53 + 1 is -54, so keyStep is phaseA + 54.
                int keyStep = phaseA - (~53 + 1);
                phaseB = keyStep % 128;

                switch (keyStep % 2 == 0 ? 0 : 1) {
                    case 0: {
                        int ivState;
                        try {
                            int length = ((Object[]) null).length;
                            ivState = iv != null ? 28 : 8;
                        } catch (Throwable t) {
                            throw t;
                        }
                        if (ivState == 8) {
                            break checks;
                        }
                        break;
                    }
                    default:
                        if (iv != null) {
                            break;
                        }
                        break checks;
                }

                // A null keyMask, or further in a null ivMask, breaks out to the final throw.
                switch (keyMask != null ? 47 : 21) {
                    case 21:
                        break;
                    default: {
                        int maskState = phaseA;
                        int maskBias = -(3);
                        int maskStep = (maskState & -maskBias) + (maskState | -maskBias);
                        phaseB = maskStep % 128;

                        if (maskStep % 2 == 0) {
                        }

                        if (ivMask == null) {
                            break;
                        }

                        // Each mask must be as long as its value; a mismatch on either pair
                        // reaches the throw after this switch.
                        switch (keyMask.length == key.length ? 0 : 1) {
                            case 1:
                                break;
                            default: {
                                int lengthStep = phaseB + 47;
                                phaseA = lengthStep % 128;

                                if (lengthStep % 2 != 0) {
                                }

                                if (ivMask.length != iv.length) {
                                    break;
                                }

                                // Example: a key byte 0x5A with mask byte 0x0F is stored as 0x55,
                                // and unmaskKey gives back 0x55 ^ 0x0F = 0x5A.
                                this.keyMask = keyMask.clone();
                                this.ivMask = ivMask.clone();
                                maskedIv = ByteXorHelper.xorBytes(iv, ivMask);
                                maskedKey = ByteXorHelper.xorBytes(key, keyMask);

                                int doneStep = phaseB + 27;
                                phaseA = doneStep % 128;

                                if (doneStep % 2 != 0) {
                                    try {
                                        int length = ((Object[]) null).length;
                                        return;
                                    } catch (Throwable t) {
                                        throw t;
                                    }
                                }
                                return;
                            }
                        }
                        // Thrown when every argument is present but a mask length differs;
                        // decodeLiteral supplies the message.
                        throw new IllegalArgumentException(decodeLiteral("")
                                .intern());
                    }
                }
                break;
            }
            default:
                break;
        }
        // Any null argument ends here.
        throw new IllegalArgumentException(decodeLiteral("")
                .intern());
    }

    byte[] unmaskIv() {
        int unused = 2 % 2;

        int entryStep = phaseA + 125;
        phaseB = entryStep % 128;

        if (entryStep % 2 == 0) {
        }

        // Relies on setup having filled maskedIv and ivMask; XOR is its own inverse, so this
        // yields the IV that was given to setup.
        byte[] iv = ByteXorHelper.xorBytes(maskedIv, ivMask);

        int exitStep = phaseA + 77;
        phaseB = exitStep % 128;

        if (exitStep % 2 == 0) {
        }

        return iv;
    }

    byte[] unmaskKey() {
        int unused = 2 % 2;

        int entryStep = phaseA + 11;
        phaseB = entryStep % 128;

        if (entryStep % 2 == 0) {
        }

        // The same inverse XOR for the key; this is the setup key, not the constructor key that
        // getKey returns.
        byte[] plainKey = ByteXorHelper.xorBytes(maskedKey, keyMask);
        int current = phaseB;
        int bias = -(17);
        // The xor plus twice the and equals current + 17.
        int exitStep = (current ^ -bias) + (current & -bias) * 2;
        phaseA = exitStep % 128;

        if (exitStep % 2 != 0) {
        }

        return plainKey;
    }

    void reset() {
        int unused = 2 % 2;

        int entryStep = phaseA + 43;
        phaseB = entryStep % 128;

        if (entryStep % 2 == 0) {
        }

        // previous is the count before this call; the count starts at 0 and is set back to 1
        // below, so previous is 0 on the first call and 1 on each later one.
        long previous = counter.getAndIncrement();
        keep:
        {
            restart:
            switch (previous <= -2L ? 47 : 33) {
                case 33:
                    break;
                default: {
                    // ~73 + 1 is -74, so step is phaseB + 74.
                    int step = phaseB - (~73 + 1);
                    phaseA = step % 128;

                    switch (step % 2 != 0 ? 1 : 0) {
                        case 1: {
                            byte[] current = buffer;
                            int state;
                            try {
                                int fault = 4 / 0;
                                state = current == null ? 0 : 1;
                            } catch (Throwable t) {
                                throw t;
                            }
                            switch (state) {
                                case 0:
                                    break restart;
                                default:
                                    break keep;
                            }
                        }
                        default:
                            // A null buffer leads to the restart, and an existing buffer skips it.
                            switch (buffer == null ? 1 : 0) {
                                case 1:
                                    break restart;
                                default:
                                    break keep;
                            }
                    }
                }
            }
            // Restart: the counter goes back to 1, so the next reset sees previous as 1.
            previous = 0L;
            counter.set(1L);
            int resetStep = phaseB + 9;
            phaseA = resetStep % 128;

            if (resetStep % 2 != 0) {
            }
            int done = 2 % 2;
        }

        // Runs on every path and replaces any earlier buffer with a new empty array.
        buffer = new byte[]{};

        int last = phaseB;
        // The xor plus twice the and equals last + 123.
        int lastStep = (last ^ 0x7b) + (last & 0x7b) * 2;
        phaseA = lastStep % 128;

        if (lastStep % 2 != 0) {
        }
    }

    int getBlockSize() {
        int unused = 2 % 2;

        int entryStep = phaseB + 109;
        phaseA = entryStep % 128;

        if (entryStep % 2 != 0) {
        }

        // Returned unchanged; the counter updates around it do not alter it.
        int size = blockSize;

        int current = phaseB;
        int bias = -(81);
        int exitStep = (current ^ -bias) + (current & -bias) * 2;
        phaseA = exitStep % 128;

        switch (exitStep % 2 != 0 ? 90 : 57) {
            case 90:
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable t) {
                    throw t;
                }
            case 57:
                break;
        }

        return size;
    }

    byte[] getKey() {
        int unused = 2 % 2;

        // ~-(-81) + 1 is -81, so step is phaseB + 81.
        int step = phaseB - (~-(-81) + 1);
        phaseA = step % 128;

        switch (step % 2 != 0 ? 1 : 0) {
            case 1:
                byte[] current = key;
                try {
                    int fault = 20 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            case 0:
                break;
        }

        return key;
    }

    byte[] getBuffer() {
        int unused = 2 % 2;

        int step = phaseA + 113;
        phaseB = step % 128;

        switch (step % 2 == 0 ? 37 : 29) {
            case 37:
                byte[] current = buffer;
                try {
                    int fault = 92 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            case 29:
                break;
        }

        // Null before the first reset.
        return buffer;
    }

    // Decodes an obfuscated string constant
    private static String decodeLiteral(String obf) {
        Object value = obf;
        int unused = 2 % 2;
        int entryStep = phaseA + 77;
        phaseB = entryStep % 128;
        convert:
        {
            switch (entryStep % 2 == 0 ? 1 : 0) {
                case 0:
                    if (value == null) {
                        break convert;
                    }
                    break;
                default: {
                    int present;
                    try {
                        int fault = 87 / 0;
                        present = value != null ? 73 : 48;
                    } catch (Throwable t) {
                        throw t;
                    }
                    if (present == 48) {
                        break convert;
                    }
                    break;
                }
            }
            value = ((String) value).toCharArray();
            int done = 2 % 2;
        }
        char[] cstr = (char[]) value;
        // The first char only seeds the per-position XOR and is not copied, so the result is one
        // char shorter than the input.
        char xor = cstr[0];
        char[] result = new char[cstr.length - 1];
        int i = 1;
        // phaseA is set once here and never changes inside the loop, so roundStep keeps one value
        // for all rounds.
        int loopStep = phaseB + 35;
        phaseA = loopStep % 128;
        switch (loopStep % 2 != 0 ? 1 : 0) {
            case 0:
                int even = 2 % 2;
                break;
            default:
                int shifted = 4 >> 2;
                break;
        }
        while (i < cstr.length) {
            int roundStep = phaseA + 9;
            phaseB = roundStep % 128;
            if (roundStep % 2 == 0) {
                result[i / 1] = (char) (cstr[i] & i >>> xor | _xor);
                i += 124;
            } else {
                // Position i of the input lands at i - 1 and is XORed with i times the seed char
                // and with the low 16 bits of _xor.
                result[i - 1] = (char) (cstr[i] ^ i * xor ^ _xor);
                i++;
            }
            int tail = 2 % 2;
        }
        return new String(result);
    }

}
