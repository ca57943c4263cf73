/*
 * Extends OobErrorResponse with a pending-message flag. The constructors that take a Base, Session
 * or Auth request hand it to the superclass and then to initFromResponse, which copies a boolean
 * from the request into pending according to its runtime type. The constructor that takes only an
 * OobException leaves pending false. isMessagePending returns the flag. The two methods share
 * static counters: initFromResponse writes opState from opIndex, and isMessagePending writes
 * opIndex from opState, so the branch each picks depends on earlier calls of the other.
 */
package util.oob;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobMessageResponse;

import util.secrets.RequestTypes.Auth;
import util.secrets.RequestTypes.Base;
import util.secrets.RequestTypes.Payload;
import util.secrets.RequestTypes.Session;

public class OobMessageResponseImpl extends OobErrorResponse implements OobMessageResponse {
    /**
     * Defaults to false. It stays false for a null request, for the exception-only constructor,
     * and for a request that is none of Payload, Session and Auth.
     */
    private boolean pending;
    private static int opState;
    private static int opIndex;
    private static byte[] stringBytes;
    private static int stringSeed;

    static {
        initTables();
        opState = 0;
        opIndex = 1;
    }

    /**
     * All three values go to the superclass first, and then the request's flag is copied.
     */
    public OobMessageResponseImpl(Base request, OobException exception, String throwable) {
        super(request, exception, throwable);
        initFromResponse(request);
    }

    public OobMessageResponseImpl(Session request) {
        super(request);
        initFromResponse(request);
    }

    public OobMessageResponseImpl(Auth request) {
        super(request);
        initFromResponse(request);
    }

    /**
     * initFromResponse is skipped, so pending keeps its default of false.
     */
    public OobMessageResponseImpl(OobException oobThrowable) {
        super(oobThrowable);
    }

    @Override
    public boolean isMessagePending() {
        try {
            int unused = 2 % 2;
            int state = opState;
            int mixed = state ^ ~107;
            // The first term is state ^ 107, and minus ~c minus 1 adds c, the shifted AND, so next
            // is opState + 107.
            int next = (state & ~107 | 0x6b & ~state) - ~((state & 0x6b) << 1) - 1;
            opIndex = next % 128;
            if (next % 2 == 0) {}
            boolean result = pending;
            int current = opState;
            int negated = -21;
            int low = current & -negated;
            int high = current | -negated;
            // low | high is current | 21 and low ^ high is current ^ 21, so step is current + 21.
            // For example, after a Session request built on a fresh class, opState is 86, so step
            // is 107, which is odd, and case 88 returns the flag.
            int step = ((low | high) << 1) - (low ^ high);
            opIndex = step % 128;
            // The counter selects the path; the even path also makes a reflective call
            switch (step % 2 == 0 ? 69 : 88) {
                case 88:
                    return result;
                default:
                    try {
                        try {
                            Class type = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            ((Integer) type.getMethod(decodeString(first, second, (byte) second), null).invoke(null, null)).intValue();
                            return result;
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
            }
        } catch (Throwable thrown) {
            // Checked failures from the reflective call leave the method without being declared.
            throw rethrow(thrown);
        }
    }

    private void initFromResponse(Base request) {
        try {
            int unused = 2 % 2;
            // Before any isMessagePending call, opIndex is 1, so entry is 18.
            int entry = opIndex + 17;
            opState = entry % 128;
            if (entry % 2 != 0) {}
            // A null request skips every type check, so pending is left unchanged.
            switch (request != null ? 1 : 0) {
                case 1:
                    {
                        int current = opIndex;
                        int negated = -59;
                        // The XOR plus the shifted AND is the sum, so step is opIndex + 59; from 1
                        // it is 60, which is even, and case 0 is chosen.
                        int step = (current ^ -negated) + ((current & -negated) << 1);
                        opState = step % 128;
                        // The labelled block lets a request that is not a Payload skip the Payload
                        // assignment with break payload. A Payload request instead falls out of
                        // the switches into it.
                        payload: {
                            switch (step % 2 != 0 ? 1 : 0) {
                                case 0:
                                    switch (request instanceof Payload ? 1 : 0) {
                                        case 1:
                                            break;
                                        default:
                                            break payload;
                                    }
                                    break;
                                default:
                                    {
                                        boolean isPayload = request instanceof Payload;
                                        int selector;
                                        try {
                                            int length = ((Object[]) null).length;
                                            selector = isPayload ? 0 : 1;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                        switch (selector) {
                                            case 0:
                                                break;
                                            default:
                                                break payload;
                                        }
                                        break;
                                    }
                            }
                            int base = opIndex;
                            int constant = -47;
                            int positive = -constant;
                            int positiveCopy = -constant;
                            // Twice (base | 47) minus (base ^ 47) is base + 47; the - ~-x - 1
                            // terms reduce to subtracting x.
                            int next = ((base ^ positive | base & positive) << 1) - ~-(base & ~positiveCopy | positiveCopy & ~base) - 1;
                            opState = next % 128;
                            if (next % 2 != 0) {}
                            // For a Payload, the flag comes from its enabled field, while Session
                            // and Auth supply a field named pending.
                            pending = ((Payload) request).enabled;
                            int after = opIndex;
                            int offset = -5;
                            int offsetPositive = -offset;
                            int xorPart = ~(after & offsetPositive) & (after | offsetPositive);
                            int offsetCopy = -offset;
                            int mixed = after ^ ~offsetCopy;
                            int carry = -((after & offsetCopy) << 1);
                            // The AND plus the OR of two numbers is their sum, so with -carry this
                            // is (after ^ 5) + ((after & 5) << 1), which is after + 5.
                            int sum = (xorPart & -carry) + (xorPart | -carry);
                            opState = sum % 128;
                            if (sum % 2 != 0) {}
                            int padding = 2 % 2;
                        }
                        // The Session and Auth checks run after the Payload one, and each
                        // overwrites pending. A request matching several of these types therefore
                        // ends with the value from the last match, in the order Payload, Session,
                        // Auth.
                        switch (request instanceof Session ? 0 : 1) {
                            case 0:
                                {
                                    int sessionBase = opIndex;
                                    int sessionConstant = -103;
                                    int sessionPositive = -sessionConstant;
                                    // (base & 103) minus ~(base | 103) minus 1 is (base & 103) +
                                    // (base | 103), which is base + 103. From opIndex 1 this gives
                                    // 104, which is even, so the default case copies the flag.
                                    int sessionStep = (sessionBase & -sessionConstant) - ~(sessionBase ^ sessionPositive | sessionBase & sessionPositive) - 1;
                                    opState = sessionStep % 128;
                                    switch (sessionStep % 2 != 0 ? 23 : 9) {
                                        case 23:
                                            pending = ((Session) request).pending;
                                            try {
                                                int length = ((Object[]) null).length;
                                                break;
                                            } catch (Throwable e) {
                                                throw e;
                                            }
                                        default:
                                            pending = ((Session) request).pending;
                                            break;
                                    }
                                    int padding = 2 % 2;
                                    break;
                                }
                            default:
                                break;
                        }
                        switch (request instanceof Auth ? 1 : 0) {
                            case 1:
                                {
                                    int authBase = opIndex;
                                    int authConstant = -37;
                                    int authPositive = -authConstant;
                                    int shifted = (authBase ^ authPositive | authBase & authPositive) << 1;
                                    int authPositiveCopy = -authConstant;
                                    int authXor = ~(authBase & authPositiveCopy) & (authBase | authPositiveCopy);
                                    // (x & -y) + (x | -y) is x - y, so this is 2 * (base | 37) -
                                    // (base ^ 37), which is base + 37. From opIndex 1 it is 38,
                                    // which is even, and the default case is taken.
                                    int authStep = (shifted & -authXor) + (shifted | -authXor);
                                    opState = authStep % 128;
                                    switch (authStep % 2 != 0 ? 23 : 76) {
                                        case 23:
                                            pending = ((Auth) request).pending;
                                            try {
                                                int zero = 60 / 0;
                                                break;
                                            } catch (Throwable e) {
                                                throw e;
                                            }
                                        default:
                                            pending = ((Auth) request).pending;
                                            break;
                                    }
                                    int padding = 2 % 2;
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                default:
                    break;
            }
            int tail = opIndex;
            int tailConstant = -85;
            int tailPositive = -tailConstant;
            int tailCopy = -tailConstant;
            int tailMixed = tail ^ ~tailCopy;
            // The XOR plus the shifted AND gives tail + 85; from opIndex 1 it is 86, which is
            // even, so the default case returns without the reflective call.
            int tailStep = (tail & ~tailPositive | tailPositive & ~tail) + ((tail & tailCopy) << 1);
            opState = tailStep % 128;
            // The counter selects the path; one path makes a reflective call before returning
            switch (tailStep % 2 != 0 ? 0 : 1) {
                case 0:
                    try {
                        try {
                            Class type = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            ((Integer) type.getMethod(decodeString(first, second, (byte) second), null).invoke(null, null)).intValue();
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
            // Checked failures escape undeclared, including from the constructors that call this
            // method.
            throw rethrow(thrown);
        }
    }

    // Builds a string from the encoded byte table
    private static String decodeString(short charSeed, short lengthSeed, byte offsetSeed) {
        // The output holds 3 * lengthSeed + 8 bytes, and the first byte is 104 - 4 * charSeed. The
        // index starts at 3 - 3 * offsetSeed and is incremented before each read, and each later
        // byte is the previous byte plus the entry plus 3. For (0, 0, 0) this gives 8 bytes, with
        // the first read at index 4.
        int count = 3 * lengthSeed;
        count += 8;
        byte[] table = stringBytes;
        int index = 3 - 3 * offsetSeed;
        int pos = 0;
        int value = 104 - 4 * charSeed;
        byte[] out = new byte[count];
        count--;
        int previous = 0;
        int delta = 0;
        int emit;
        // With no table, the loop starts in its compute step, seeding previous with count and
        // delta with value.
        if (table == null) {
            previous = count;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) value;
                // Returns once slot count, the last after the decrement, has been written.
                if (pos == count) {
                    return new String(out, 0);
                }
                previous = value;
                index++;
                pos++;
                delta = table[index];
                emit = 0;
                continue;
            }
            value = previous + delta + 3;
            emit = 1;
        }
    }

    /**
     * Run from the static initializer before the counters get their starting values 0 and 1.
     */
    private static void initTables() {
        stringBytes = new byte[]{};
        stringSeed = 49;
    }

    /**
     * The generic cast erases to Throwable, so any throwable passes through without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
