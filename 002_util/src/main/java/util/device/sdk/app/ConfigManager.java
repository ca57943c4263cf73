/*
 * Process-wide holder of one Context: init stores it in the single instance and getContext reads
 * it back, returning null until init has run.
 */
package util.device.sdk.app;

import android.content.Context;

/**
 * Holds the application context the secure storage works in.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Marked volatile so that a context set by init on one thread is visible to getContext on
     * other threads.
     */
    private volatile Context context;

    private ConfigManager() {
    }

    public static void init(final Context context) {
        INSTANCE.context = context;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }
}
