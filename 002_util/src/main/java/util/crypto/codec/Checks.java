/*
 * Rejects Android resource ids that cannot name any resource.
 */
package util.crypto.codec;

import util.collect.CodedException;

/**
 * Checks of the resource loader's arguments.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * @param resourceId an Android resource id (0xPPTTEEEE)
     * @throws CodedException if the id names no package or no type, so no resource can have it
     */
    public static void verify(final int resourceId) {
        // 0x7f010001 passes; 0x00010001 (package byte 0) and 0x7f000001 (type byte 0) throw.
        if ((resourceId >>> 24) == 0 || ((resourceId >>> 16) & 0xff) == 0) {
            throw new CodedException();
        }
    }
}
