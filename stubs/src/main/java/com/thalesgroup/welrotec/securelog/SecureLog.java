package com.thalesgroup.welrotec.securelog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's secure log (its library is not in the tree and no registry serves
 * it). It keeps the entries at or above its configured level and appends each one as a line
 * to the configured file.
 */
public final class SecureLog {

    private final SecureLogConfig config;
    private final List<String> entries = new ArrayList<>();

    private SecureLog(SecureLogConfig config) {
        this.config = config;
    }

    /** Makes the log the config describes. */
    public static SecureLog configure(SecureLogConfig config) {
        return new SecureLog(config);
    }

    /** Keeps the entry and writes it to the file, unless its level is below the configured one. */
    public synchronized void log(int level, String tag, String message) {
        if (level < config.getLevel()) {
            return;
        }
        String entry = level + "/" + tag + ": " + message;
        entries.add(entry);
        if (config.getFile() != null) {
            try (Writer out = new FileWriter(config.getFile(), true)) {
                out.write(entry + "\n");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The entries kept so far, oldest first. */
    public synchronized List<String> getEntries() {
        return new ArrayList<>(entries);
    }
}
