/*
 * Runs one request: run logs a debug line, passes the body and parameters to the dispatcher's
 * exchange, and gives the returned packet to the listener's onButtonPress. A ClientException or
 * IllegalArgumentException from that block is turned into a new ClientException carrying the
 * message read reflectively, which goes to the listener's onEvent instead. Other failures leave
 * run unwrapped. Private decoders rebuild the log strings and the reflected method name, and
 * static counters shared by all instances are updated along the way.
 */
package util.net.session;

import util.a.y.client.ClientException;
import util.codec5.DebugLog;
import util.listeners.ButtonTapListener;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

// Runnable that sends the request body and parameters through the dispatcher and hands
// the result, or the failure wrapped in a ClientException, to the listener.
class RequestTask implements Runnable {
    /**
     * Offset applied to every char in decrypt; set to 191 in the static initializer.
     */
    private static int decodeKey;
    private static int stateFlag;
    private static int stateCounter;
    final ButtonTapListener listener;
    final byte[] body;
    final ParamMap params;
    private static byte[] decodeTable;
    private static int tableVersion;
    final RequestDispatcher dispatcher;

    /**
     * Only stores the references; nothing is sent until run is called.
     */
    RequestTask(final RequestDispatcher dispatcher, final byte[] body, final ParamMap params, final ButtonTapListener listener) {
        this.dispatcher = dispatcher;
        this.body = body;
        this.params = params;
        this.listener = listener;
    }

    public void run() {
        try {
            int padding = 2 % 2;
            int n = stateCounter;
            int n2 = -95;
            // (n & 95) + (n | 95) equals n + 95, so with stateCounter 1 the sum is 96 and
            // stateFlag becomes 96.
            int n3 = (n & -n2) + (n | -n2);
            stateFlag = n3 % 128;
            if (n3 % 2 != 0) {
            }
            handled: {
                try {
                    // Logging comes first, so the line appears even when the exchange then throws.
                    DebugLog.debug(decrypt("", 268, 10, 5, true).intern(), decrypt("", 293, 26, 1, false).intern());
                    final RequestTypes.Base resultPacket = this.dispatcher.exchange(this.body, this.params);
                    this.listener.onButtonPress(resultPacket);
                }
                catch (ClientException e) {
                    String message;
                    try {
                        // Reads the message through a no-argument method looked up by name and
                        // invoked on the caught exception; when reflection fails, a present cause
                        // is rethrown, so an error raised inside that method surfaces as itself.
                        Class<?> type = ClientException.class;
                        byte zero = (byte) 0;
                        message = (String) type.getMethod(decodeString(zero, zero, zero), (Class<?>[]) null).invoke(e, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    // Only the message text is passed on, so the original stack trace and cause do
                    // not reach the listener.
                    this.listener.onEvent(new ClientException(message));
                    break handled;
                }
                catch (IllegalArgumentException argument) {
                    String message;
                    try {
                        Class<?> type = IllegalArgumentException.class;
                        byte zero = (byte) 0;
                        message = (String) type.getMethod(decodeString(zero, zero, zero), (Class<?>[]) null).invoke(argument, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    this.listener.onEvent(new ClientException(message));
                    break handled;
                }
                int n4 = stateFlag + 91;
                stateCounter = n4 % 128;
                if (n4 % 2 == 0) {
                }
                int padding2 = 2 % 2;
            }
            int n5 = stateCounter;
            int n6 = -3;
            // (n5 ^ 3) + ((n5 & 3) << 1) equals n5 + 3, since XOR adds without carries and the
            // shifted AND supplies them.
            int n7 = (n5 ^ -n6) + ((n5 & -n6) << 1);
            stateFlag = n7 % 128;
            if (n7 % 2 != 0) {
                ((RequestTask) null).superHashCode();
            }
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rebuilds a string from encoded chars: offset by init and the key, then optional rotation and reversal.
    private static String decrypt(String query, int init, int count, int shift, final boolean direction) {
        Object o = query;
        int padding = 2 % 2;
        int n = stateCounter + 9;
        stateFlag = n % 128;
        if (n % 2 != 0) {
        }
        if (o != null) {
            int n2 = stateFlag + 29;
            stateCounter = n2 % 128;
            if (n2 % 2 == 0) {
                o = ((String) o).toCharArray();
                int trap = 13 / 0;
            } else {
                o = ((String) o).toCharArray();
            }
            int padding2 = 2 % 2;
        }
        char[] source = (char[]) o;
        char[] array = new char[count];
        int i = 0;
        int n3 = stateCounter + 91;
        stateFlag = n3 % 128;
        if (n3 % 2 == 0) {
            int filler = 2 % 2;
        } else {
            int filler = 5 >>> 4;
        }
        // In the even branch each char becomes init plus the source char minus decodeKey; e.g.
        // init 300 and source 2 give 302 minus 191, which is 111.
        while (i < count) {
            int n4 = stateCounter + 39;
            stateFlag = n4 % 128;
            if (n4 % 2 == 0) {
                array[i] = (char) (init + source[i]);
                array[i] -= decodeKey;
                i++;
            } else {
                array[i] = (char) (init - source[i]);
                array[i] += decodeKey;
                i += 22;
            }
            int padding3 = 2 % 2;
        }
        // Same left rotation as in Envelope; shift must not exceed count.
        if (shift > 0) {
            char[] copy = new char[count];
            System.arraycopy(array, 0, copy, 0, count);
            System.arraycopy(copy, 0, array, count - shift, shift);
            System.arraycopy(copy, shift, array, 0, count - shift);
        }
        if (direction) {
            char[] reversed = new char[count];
            for (int j = 0; j < count; j++) {
                reversed[j] = array[count - j - 1];
            }
            array = reversed;
            int padding4 = 2 % 2;
        }
        return new String(array);
    }

    // Builds a string byte by byte, each value derived from the previous one and the next table entry.
    private static String decodeString(final byte valueSeed, final byte indexSeed, final byte lengthSeed) {
        // Each seed lowers a starting point: value 103 by 4 per unit, size 10 by 2 and the table
        // index 3 by 3.
        int value = 103 - 4 * valueSeed;
        final byte[] table = decodeTable;
        int size = 10 - 2 * lengthSeed;
        int written = 0;
        int index = 3 - 3 * indexSeed;
        final byte[] array = new byte[size];
        int temp = 0;
        int delta = 0;
        boolean emit;
        // With a null table the first step derives a value from the initial index and value before
        // anything is written.
        if (table == null) {
            temp = index;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        // Alternates between writing the current value and deriving the next one as previous value
        // plus the next table byte minus 7, e.g. 103 and 12 give 108; the table must reach the
        // final index.
        while (true) {
            if (emit) {
                array[written] = (byte) value;
                index++;
                if (++written == size) {
                    // The hibyte constructor maps each byte to a char in 0..255, with no charset
                    // involved.
                    return new String(array, 0);
                }
                temp = value;
                delta = table[index];
                emit = false;
                continue;
            }
            value = temp + delta - 7;
            emit = true;
        }
    }

    private static void initStatics() {
        RequestTask.decodeTable = new byte[0];
        RequestTask.tableVersion = 115;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns Object's identity-based hashCode, bypassing any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    static {
        // initStatics runs before the counters and key are assigned.
        initStatics();
        RequestTask.stateFlag = 0;
        RequestTask.stateCounter = 1;
        RequestTask.decodeKey = 191;
    }
}
