package util.provisioning;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.otp.provisioning.DskppServerPinCallback;

import util.device.bridge.NativePinAuthInput;
import util.device.probe.CodecUtil;

import java.util.concurrent.Semaphore;

/**
 * PIN entry callback used during provisioning. Keeps copies of the entered
 * PINs and signals a waiting thread once the entry is finished.
 */
class PinEntryCallback2 implements DskppServerPinCallback
{
   private final Semaphore entrySemaphore;
   private NativePinAuthInput serverPin;
   private NativePinAuthInput userPin;

   /**
    * Initializes the callback without semaphore signaling.
    */
   PinEntryCallback2()
   {
      this.entrySemaphore = null;
   }

   /**
    * Initializes the callback with semaphore signaling.
    */
   PinEntryCallback2(final Semaphore semaphore)
   {
      entrySemaphore = semaphore;
   }

   @Override
   public void onPinEntered(final PinAuthInput serverPin, final PinAuthInput userPin)
   {
      CodecUtil.requireAllNonNull(serverPin);
      CodecUtil.requireAllNonNull(userPin);

      // Stores its own copies, so the stored PINs do not depend on what happens later to the
      // inputs passed in.
      this.serverPin = (NativePinAuthInput) serverPin.clone();
      this.userPin = (NativePinAuthInput) userPin.clone();
      // Released only after both copies are stored, so a thread woken by the semaphore can already
      // read both PINs.
      releaseSemaphore();
   }

   @Override
   public void onPinEntryCancelled()
   {
      // Cancelling also releases the semaphore, so a waiting thread is not left blocked. The
      // waiter must tell cancel from entry on its own.
      wipePins();
      releaseSemaphore();
   }

   /**
    * Releases the semaphore waiting for the PIN entry completion.
    */
   private void releaseSemaphore()
   {
      if (entrySemaphore != null)
      {
         this.entrySemaphore.release();
      }
   }

   /**
    * Gets the server PIN.
    * 
    * <p>
    * Null value indicates that no PIN has been entered yet.
    */
   NativePinAuthInput getServerPin()
   {
      // Returns a copy, so a caller can wipe what it gets back without touching the stored PIN.
      return (this.serverPin != null) ? this.serverPin.copy() : null;
   }

   /**
    * Gets the user PIN.
    * 
    * <p>
    * Null value indicates that no PIN has been entered yet.
    */
   NativePinAuthInput getUserPin()
   {
      return (this.userPin != null) ? this.userPin.copy() : null;
   }

   /**
    * Wipes but keeps the references. After this, the getters return copies of wiped PINs rather
    * than null.
    */
   public void wipePins()
   {
      if (this.serverPin != null)
      {
         this.serverPin.wipe();
      }
      if (this.userPin != null)
      {
         this.userPin.wipe();
      }
   }
}
