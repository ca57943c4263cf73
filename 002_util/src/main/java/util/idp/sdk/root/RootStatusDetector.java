/*
 * Maps the native root check onto the two RootStatus values. Each call runs the check again; no
 * result is cached.
 */
package util.idp.sdk.root;

import com.welrotec.idp.mobile.core.root.RootDetector;

/**
 * Root detector of the SDK core. The checks run in the SDK's native library (loaded by
 * ApplicationContextHolder; it is not part of this tree, so without it the check throws
 * UnsatisfiedLinkError).
 */
public class RootStatusDetector implements RootDetector {

    public RootStatusDetector() {
    }

    @Override
    public RootStatus getRootStatus() {
        // true from the library gives ROOTED and false gives NOT_ROOTED; this method never returns
        // any other status.
        return isRooted() ? RootStatus.ROOTED : RootStatus.NOT_ROOTED;
    }

    private static native boolean isRooted();
}
