/*
 * Collects a PIN from a provisioning flow and hands it to another thread. onPinEntered stores the
 * PIN and onPinEntryCancelled wipes it, and both then release an optional semaphore so a waiting
 * thread can continue. That thread then calls getEnteredPin to read it and wipePin to clear it.
 * The guard counters are static, so every instance shares them.
 */
package util.provisioning;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.otp.provisioning.DskppLocalPinCallback;
import util.device.bridge.NativePinAuthInput;
import util.device.probe.CodecUtil;

import java.util.concurrent.Semaphore;

class PinEntryCallback implements DskppLocalPinCallback {
  /**
   * Null until onPinEntered runs. wipePin wipes the object but keeps the reference, so the field
   * stays non-null afterwards.
   */
  private NativePinAuthInput enteredPin;
  private final Semaphore semaphore;
  // Counters stepped on every call; their parity selects either the working path or a path that throws.
  private static int guardSeed = 0;
  private static int guardSeedNext = 1;

  /**
   * Without a semaphore, releaseSemaphore releases nothing, so callers must read the PIN through
   * getEnteredPin without waiting.
   */
  PinEntryCallback() {
    this.semaphore = null;
  }

  PinEntryCallback(Semaphore s) {
    this.semaphore = s;
  }

  @Override
  public void onPinEntered(PinAuthInput tokenPin) {
    int step = guardSeed + 53;
    guardSeedNext = step % 128;
    if (step % 2 != 0) {
      CodecUtil.requireAllNonNull(tokenPin);
      // The PIN is stored before the release, so a thread woken by the semaphore finds the field
      // already set.
      this.enteredPin = (NativePinAuthInput) tokenPin.clone();
      releaseSemaphore();
    } else {
      Object[] args = new Object[1];
      args[0] = tokenPin;
      CodecUtil.requireAllNonNull(args);
      this.enteredPin = (NativePinAuthInput) tokenPin.clone();
      releaseSemaphore();
    }
  }

  @Override
  public void onPinEntryCancelled() {
    int step = guardSeedNext + 21;
    guardSeed = step % 128;
    // Wiping comes before the release, so a woken thread sees any earlier PIN already wiped rather
    // than still usable.
    wipePin();
    releaseSemaphore();
    step = guardSeedNext + 83;
    guardSeed = step % 128;
    if (step % 2 != 0) {
      int length = ((Object[]) null).length;
    }
  }

  private void releaseSemaphore() {
    int step = guardSeed + 121;
    guardSeedNext = step % 128;
    if (step % 2 == 0) {
      int quotient = 80 / 0;
    }
    if (this.semaphore != null) {
      step = guardSeed + 77;
      guardSeedNext = step % 128;
      this.semaphore.release();
      step = guardSeedNext + 109;
      guardSeed = step % 128;
    }
    step = guardSeedNext + 16;
    guardSeed = step % 128;
  }

  NativePinAuthInput getEnteredPin() {
    int step = guardSeedNext + 89;
    guardSeed = step % 128;
    if (step % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    NativePinAuthInput authInput;
    if (this.enteredPin != null) {
      // Callers get the result of copy() instead of the stored field, and get null when no PIN has
      // been entered.
      authInput = this.enteredPin.copy();
      guardSeedNext = (guardSeed + 11) % 128;
    } else {
      authInput = null;
      guardSeedNext = (guardSeed + 87) % 128;
    }
    step = guardSeedNext + 103;
    guardSeed = step % 128;
    if (step % 2 != 0) {
      int quotient = 87 / 0;
    }
    return authInput;
  }

  public void wipePin() {
    int step = guardSeedNext + 13;
    guardSeed = step % 128;
    if (step % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    // Only wipes the contents and never clears the field, so getEnteredPin afterwards still copies
    // the wiped object.
    if (this.enteredPin != null) {
      step = guardSeed + 45;
      guardSeedNext = step % 128;
      this.enteredPin.wipe();
      if (step % 2 == 0) {
        ((PinEntryCallback) null).superHashCode();
      }
    }
    step = guardSeedNext + 41;
    guardSeed = step % 128;
    if (step % 2 != 0) {
      ((PinEntryCallback) null).superHashCode();
    }
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
