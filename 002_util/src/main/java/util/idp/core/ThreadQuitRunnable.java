/*
 * Runs as a repeating check on the SecureIdpCore handler thread. It loads a FilterSpec through
 * ResourceLoader from the application context and, when flag bit 4 is set, scans its exclude
 * entries. A matching entry removes this runnable's pending posts and quits the handler thread,
 * first releasing the secret store session if DeviceCapabilities reports the device compromised.
 * Without a match, the shared handlerRunnable is posted again, so checking repeats. decryptString
 * builds the comparison strings from keyChars.
 */
package util.idp.core;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import util.collect.ObjectBuffer;
import util.collect.FilterSpec;
import util.collect.NameValuePair;
import util.collect.ResourceLoader;

final class ThreadQuitRunnable implements Runnable {
    private static char[] keyChars;

    static {
        keyChars = new char[]{};
    }


    @Override
    public void run() {
        boolean quit = false;
        ResourceLoader loader = new ResourceLoader();
        try {
            FilterSpec filterSpec = (FilterSpec) loader.load(ApplicationContextHolder.getContext(), 131200);
            // Bit test example: flags of 6 gives 6 & 4 = 4 and the entries are scanned; flags of 3
            // gives 0 and control goes straight to rescheduling.
            if ((filterSpec.flags & 4) == 4) {
                ObjectBuffer<NameValuePair> excludes = filterSpec.excludes;
                // Every entry matching one of the two expected values stops the worker thread
                for (int i = 0; i < excludes.size(); i++) {
                    NameValuePair p = excludes.get(i);
                    // The values are compared with equals, so calling intern does not change the
                    // outcome of the match.
                    if (!p.value.equals(decryptString(false, "", new int[]{})
                            .intern()
                    ) &&
                            !p.value.equals(decryptString(true, "", new int[]{})
                                    .
                                            intern()
                            )) {
                        continue;
                    }
                    // The session is released only when the device is reported compromised, and
                    // before the thread is quit.
                    if (DeviceCapabilities.isCompromised()) {
                        ByteCodec.secretStore.releaseSession();
                    }
                    SecureIdpCore.handler.removeCallbacks(this);
                    SecureIdpCore.handlerThread.quitSafely();
                    quit = true;
                }
            }
        } catch (util.collect.CodedException e) {
            // A failed load keeps the quit state reached so far
        }
        // quit stays false when the flag bit is clear, no entry matched, or the load threw before
        // a match, so the check runs again after 3_000 ms.
        if (!quit) {
            SecureIdpCore.handler.postDelayed(SecureIdpCore.handlerRunnable, 3_000);
        }
    }

    /**
     * Copies keys[1] chars of keyChars from index keys[0], optionally folds in the given bytes,
     * rotates left by keys[3], reverses when decrypt is set, then subtracts keys[2] from every
     * char.
     */
    private static String decryptString(boolean decrypt, String hexString, int[] keys) {
        try {
            byte[] bytes = hexString != null ? hexString.getBytes("") : null;
            int keyIndex = keys[0];
            int keyLength = keys[1];
            int cipherMode = keys[2];
            int backReference = keys[3];

            char[] keyString = new char[keyLength];
            System.arraycopy(
                    keyChars,
                    keyIndex,
                    keyString,
                    0,
                    keyLength
            );

            if (bytes != null) {
                char[] floatingString = new char[keyLength];
                char nextKey = 0;
                for (int idx = 0; idx < keyLength; idx++) {
                    if (bytes[idx] == 1) {
                        // Each char is doubled, plus one where the byte is 1, minus the previous
                        // result: key 5, byte 1, previous 3 gives 10 + 1 - 3 = 8.
                        floatingString[idx] = (char) ((keyString[idx] << 1) + 1 - nextKey);
                    } else {
                        floatingString[idx] = (char) ((keyString[idx] << 1) - nextKey);
                    }
                    nextKey = floatingString[idx];
                }
                keyString = floatingString;
            }

            if (backReference > 0) {
                char[] dst = new char[keyLength];
                System.arraycopy(keyString, 0, dst, 0, keyLength);
                // Rotation example: length 5 and backReference 2 turn abcde into cdeab.
                System.arraycopy(dst, 0, keyString, keyLength - backReference, backReference);
                System.arraycopy(dst, backReference, keyString, 0, keyLength - backReference);
            }

            if (decrypt) {
                char[] reversed = new char[keyLength];
                for (int j = 0; j < keyLength; j++) {
                    reversed[j] = keyString[keyLength - j - 1];
                }
                keyString = reversed;
            }

            if (cipherMode > 0) {
                for (int i = 0; i < keyLength; i++) {
                    keyString[i] -= keys[2];
                }
            }
            return new String(keyString);
        } catch (Throwable thrown) {
            // Any failure, including a checked encoding exception, leaves this method unchecked
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
