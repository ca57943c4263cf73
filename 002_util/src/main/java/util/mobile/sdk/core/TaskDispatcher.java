/*
 * Runs notifiers one at a time, in submission order, on a single background thread shared by every
 * user of INSTANCE.
 */
package util.mobile.sdk.core;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import util.jna.NativeApi;

/**
 * Runs event notifiers on a background thread of its own.
 */
public enum TaskDispatcher {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Runs the notifier on the dispatcher thread.
     *
     * @param task the notifier to run.
     * @param wait true to return only once the notifier has run.
     */
    public void submit(final NativeApi.Events.Notifier task, boolean wait) {
        // Submitted as a Runnable that calls task.callback; when wait is false the Future is
        // dropped, so an exception thrown by the notifier never reaches the caller.
        Future<?> done = executor.submit(task::callback);
        if (wait) {
            try {
                done.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without waiting further; the notifier
                // may still run.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // Rethrows the notifier's own exception as the cause, unwrapped from
                // ExecutionException.
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
