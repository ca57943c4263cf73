package com.thalesgroup.welrotec.securelog;

import java.io.File;

/**
 * Stand-in for the maker's secure-log configuration (its library is not in the tree and no
 * registry serves it). It says where the log is written and the lowest level it keeps.
 */
public final class SecureLogConfig {

    private final File file;
    private final int level;

    /**
     * @param file  the file the entries are appended to, or null to keep them in memory only
     * @param level the lowest level kept, as in android.util.Log (VERBOSE 2 ... ASSERT 7)
     */
    public SecureLogConfig(File file, int level) {
        this.file = file;
        this.level = level;
    }

    public File getFile() {
        return file;
    }

    public int getLevel() {
        return level;
    }
}
