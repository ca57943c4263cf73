/*
 * Runs as a single Robolectric test that prints FastTrack's version and configured flag, then
 * tries a build with device binding. The configured flag is printed again on both paths, and the
 * rooted check runs only when build returns. A failed build is caught as any Throwable, so the run
 * reports the failure instead of failing the test.
 */
package com.example.fasttrack;

import android.content.Context;

import com.welrotec.idp.mobile.fasttrack.FastTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK used as an application uses it, with Robolectric playing the phone: build FastTrack
 * from the application context, then ask it for its version, its state and the root state of
 * the device. Prints what comes back, and where the start stops when it does.
 *
 * <p>Run: {@code mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        print("FastTrack.getVersion()   = " + FastTrack.getVersion());
        print("FastTrack.isConfigured() = " + FastTrack.isConfigured());

        FastTrack fastTrack;
        try {
            fastTrack = new FastTrack.Builder(context)
                    .withDeviceBinding(true)
                    .build();
        } catch (Throwable stop) {
            print("FastTrack.Builder.build() stopped: " + stop);
            // Prints only the innermost frame, the place where the build stopped.
            StackTraceElement where = stop.getStackTrace()[0];
            print("  at " + where);
            // Printed again so the output shows whether the failed build still left FastTrack
            // marked as configured.
            print("FastTrack.isConfigured() = " + FastTrack.isConfigured());
            return;
        }
        print("FastTrack.isConfigured() = " + FastTrack.isConfigured());
        print("fastTrack.isRooted()     = " + fastTrack.isRooted());
    }

    private static void print(String line) {
        System.out.println("[ExampleApp] " + line);
    }
}
