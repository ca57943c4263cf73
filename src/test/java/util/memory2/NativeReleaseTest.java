package util.memory2;

import org.junit.Test;

/**
 * The native session bridges hand buffers to idp-shared through these holders and release them
 * when a call ends or the holder is collected, also after a call that failed before its buffers
 * were made. Releasing a holder whose buffers were never allocated, or releasing it twice, frees
 * what is there and throws nothing. The other holders of this kind load hidden tables in their
 * static init, which are emptied, so only these two can be made here.
 */
public class NativeReleaseTest {

    @Test
    public void releasesHoldersWhoseBuffersWereNeverAllocated() {
        NativeHandle handle = new NativeHandle();
        handle.close();
        handle.close();
        new NativeIntBuffer().disposeAll();
    }
}
