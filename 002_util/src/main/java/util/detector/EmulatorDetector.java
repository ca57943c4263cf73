/*
 * Runs getprop as a child process and reads its output on a separate thread. It returns the
 * caller's token unchanged normally and bit-inverted when the property reads 1.
 */
package util.detector;

import android.content.Context;

import java.io.IOException;

/**
 * Tells whether the application runs on an emulator, from the kernel's emulator property
 * ({@code ro.kernel.qemu}) as {@code getprop} prints it.
 */
public final class EmulatorDetector {

    private EmulatorDetector() {
    }

    /**
     * @param context the application context.
     * @param token   any value.
     * @return token itself on a real device, another value on an emulator.
     */
    public static int checkEnvironment(Context context, int token) {
        // The complement always differs from the input (5 becomes -6), so callers compare the
        // result against their own token.
        return isEmulator() ? ~token : token;
    }

    private static boolean isEmulator() {
        Process process;
        try {
            process = new ProcessBuilder("getprop", "ro.kernel.qemu").redirectErrorStream(true).start();
        } catch (IOException e) {
            // no property service to ask: not an emulator image
            return false;
        }
        // The output is drained on its own thread so the child cannot stall on a full pipe while
        // waitFor waits for it to exit.
        LineReaderThread reader = new LineReaderThread(process.getInputStream());
        reader.start();
        try {
            process.waitFor();
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            process.destroy();
        }
        // Only the exact text 1, after trimming whitespace, counts as an emulator. An interrupted
        // wait has already returned false with the interrupt flag restored.
        return "1".equals(reader.getBufferedText().trim());
    }
}
