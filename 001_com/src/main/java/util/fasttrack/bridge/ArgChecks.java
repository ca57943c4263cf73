/*
 * Static helpers that reject null or empty arguments with a message-less IllegalArgumentException,
 * and that check the SDK core is configured before a facade call, failing with either an
 * IllegalStateException or a FastTrackException.
 */
package util.fasttrack.bridge;

import android.util.Base64;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;

import java.util.List;

/**
 * Argument and state checks of the FastTrack facade. A bad argument is reported with an
 * {@link IllegalArgumentException}, a facade that is not built yet with an
 * {@link IllegalStateException}.
 */
public final class ArgChecks {

    private ArgChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgs(Object... values) {
        // The varargs array itself is checked first, because a literal null passed alone can
        // arrive as a null array rather than as one null element.
        checkNotNull(values);
        for (Object value : values) {
            checkNotNull(value);
        }
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    public static void requireInput(Object input) {
        checkNotNull(input);
    }

    public static void checkNotEmpty(String value) {
        // An empty string is refused just like null; a whitespace-only string passes.
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkString(String value) {
        checkNotEmpty(value);
    }

    public static void requireString(String value) {
        checkNotEmpty(value);
    }

    public static void requireList(List<?> values) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws unless the SDK core has been configured (FastTrack.Builder.build()). */
    public static void requireReady() {
        if (!IdpCore.isConfigured()) {
            throw new IllegalStateException();
        }
    }

    /** The bytes of a Base64 encoded activation code. */
    public static byte[] toBytes(String encoded) {
        // DEFAULT tolerates line breaks in the input. Malformed Base64 makes Base64.decode throw
        // an IllegalArgumentException.
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /** Throws unless the core below the facade is configured. */
    public static void verify() throws FastTrackException {
        if (!IdpCore.isConfigured()) {
            // Unlike requireReady, this reports an unconfigured core as a checked INTERNAL_ERROR
            // with no message.
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, (String) null);
        }
    }
}
