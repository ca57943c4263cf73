/*
 * Throws a NullPointerException with no message as soon as any passed argument is null.
 */
package util.preconditions;

import android.support.annotation.NonNull;

public class Preconditions {

    public static void requireAllNonNull(@NonNull Object... params) {
        for (Object param : params) {
            if (param == null) {
                throw new NullPointerException();
            }
        }
    }
}
