/*
 * Handles a dialog button click by cancelling the shared CancellationSignal, after first attaching
 * a CancelSignalListener that reacts to that cancellation.
 */
package util.biometric;

import android.content.DialogInterface;
import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;

class CancelClickListener implements DialogInterface.OnClickListener {

  final CancellationSignal signal;
  final BiometricAuthenticationCallbacks callbacks;
  final BiometricAuthenticator authenticator;
  CancelClickListener(BiometricAuthenticator authenticator, CancellationSignal signal, BiometricAuthenticationCallbacks callbacks) {
    this.authenticator = authenticator;
    this.signal = signal;
    this.callbacks = callbacks;
  }

  public void onClick(DialogInterface dialog, int which) {

    // The listener is attached before cancel() so the cancellation this click triggers reaches it.
    signal.setOnCancelListener(new CancelSignalListener(this));
    signal.cancel();

  }
}
