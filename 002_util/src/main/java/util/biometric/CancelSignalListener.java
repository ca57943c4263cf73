/*
 * Reacts to the signal's cancellation by posting an ErrorNotifyRunnable through the originating
 * click listener's authenticator.
 */
package util.biometric;

import android.os.CancellationSignal;

class CancelSignalListener implements CancellationSignal.OnCancelListener {

  final CancelClickListener clickListener;
  CancelSignalListener(CancelClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void onCancel() {

    clickListener.authenticator.runOnMainThread(new ErrorNotifyRunnable(this));

  }
}
