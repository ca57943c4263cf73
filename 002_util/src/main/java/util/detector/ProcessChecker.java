/*
 * Returns the caller's token, or its bitwise complement, depending on the debuggable bit in the
 * application flags.
 */
package util.detector;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the application's process may be debugged, from the debuggable flag of the
 * application.
 */
public final class ProcessChecker {

    private ProcessChecker() {
    }

    /**
     * @param context the application context.
     * @param token   any value.
     * @return token itself when the application is not debuggable, another value when it is.
     */
    public static int checkProcessFlags(Context context, int token) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The complement always differs from the token: 0 becomes -1, and 7 becomes -8.
        return debuggable ? ~token : token;
    }
}
