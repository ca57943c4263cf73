/*
 * Forwards a tag and message to Android's debug-level log.
 */
package util.codec5;

import android.util.Log;

public final class DebugLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
