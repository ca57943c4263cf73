/*
 * Runnable that holds one ImagePreviewView and, each time run is called, moves that view's
 * scrollView to the bottom. It also updates two static counters that are shared by all instances.
 */
package util.sdk.core.ui;

import android.view.View;

import util.a.y.preview.ImagePreviewView;

/**
 * Scrolls the preview's scroll view to the bottom.
 */
class ScrollToBottomTask implements Runnable {
    final ImagePreviewView imagePreviewView;

    ScrollToBottomTask(ImagePreviewView imagePreviewView) {
        this.imagePreviewView = imagePreviewView;
    }

    private static int stateA = 0;
    private static int stateB = 1;

    public void run() {
        int o = 2 % 2;
        int counter = stateB + 47;
        stateA = counter % 128;
        if (counter % 2 != 0) {
        }

        // fullScroll(FOCUS_DOWN) jumps straight to the end of the content; scrollView must already
        // be set when run executes.
        imagePreviewView.scrollView.fullScroll(View.FOCUS_DOWN);

        counter = stateB + 83;
        stateA = counter % 128;
        if (counter % 2 != 0) {
            ((ScrollToBottomTask) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
