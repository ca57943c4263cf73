/*
 * Calls a three-argument idp-shared symbol, which JNA finds only if its exported name equals this
 * method's name.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding09 extends Library {
    IdpSharedBinding09 instance = Native.loadLibrary("idp-shared", IdpSharedBinding09.class);

    int _KtGpiBpRci1thW7QcBtvPcMNLNZhRkDpdqyaL49ARDSyEpSWuMuxUK(
        Object grid,
        Object topcsr,
        Object outs
    );
}
