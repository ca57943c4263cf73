/*
 * Entry point for biometric authentication. create checks its argument and builds a service. The
 * first constructor call that finds the static handlers unset creates them and opens the session
 * bridge with them. Each instance then lazily builds and keeps its auth mode and container, while
 * canAuthenticate asks a new status checker on every call. Strings passed to checks are rebuilt
 * from a static character table that is set when the class loads.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;

import util.device.probe.CodecUtil;
import util.auth.biometric.BioFingerprintHandler;
import util.auth.biometric.NativeCallbackHandler;
import util.auth.biometric.SecureCallback;
import util.auth.biometric.SessionBridge;
import util.biometric.BiometricStatusChecker;
import util.biometric.BiometricAuthAdapter;

public class BiometricAuthService
{
 private BiometricAuthMode authMode;
 private BiometricAuthAdapter container;
 /**
  * Shared by all instances; the constructor treats null here as the sign that the session bridge
  * has not been opened yet.
  */
 private static NativeCallbackHandler modeProvider = null;

 private static SecureCallback modeHandler = null;

 private static char[] stringTable;

 static
 {
 initStringTable();
 }

 public static BiometricAuthService create(AuthenticationModule authenticationService)
 {
 CodecUtil.requireNonNull(authenticationService,
 decodeString("",
 true, new int[]{}).intern());
 return new BiometricAuthService(authenticationService);
 }

 private BiometricAuthService(AuthenticationModule authenticationService)
 {
 // Later instances skip this block and reuse the static handler pair already registered with the
 // bridge.
 if (modeProvider == null) {
 modeProvider = new NativeCallbackHandler();
 modeHandler = new SecureCallback();
 SessionBridge.instance.open(modeProvider, modeHandler);
 }
 }

 public BiometricAuthMode getAuthMode()
 {
 // Built on first call and kept, so later calls on the same instance return the same mode object.
 if (null == this.authMode) {
 this.authMode = new BioFingerprintHandler();
 }
 return this.authMode;
 }

 public int canAuthenticate()
 {
 // Nothing is cached, so each call reports the status at the time of the call.
 return new BiometricStatusChecker().getBiometricStatus();
 }

 /**
  * Synchronized so concurrent first calls on one instance build only one adapter; the adapter is
  * handed this service.
  */
 public synchronized BiometricContainer getBiometricContainer()
 {
 if (this.container == null) {
 this.container = new BiometricAuthAdapter(this);
 }
 return this.container;
 }

 // Rebuilds a string from a slice of the character table: optional mask, rotation, reversal and shift.
 private static String decodeString(String mask, boolean reverse, int[] params)
 {
 try {
 byte[] maskBytes = null;
 if (mask != null) {
 maskBytes = mask.getBytes("ISO-8859-1");
 }
 // params holds offset, length, shift and rotation in that order, so it needs at least four
 // entries, and offset plus length must lie within the table or arraycopy throws.
 int offset = params[0];
 int length = params[1];
 int shift = params[2];
 int rotation = params[3];
 char[] chars = new char[length];
 System.arraycopy(stringTable, offset, chars, 0, length);
 if (maskBytes != null) {
 char[] decoded = new char[length];
 char previous = '\0';
 for (int i = 0; i < length; i++) {
 // Each char is doubled, plus one where the mask byte is 1, minus the previous result: char 5,
 // mask 1, previous 3 gives 10 + 1 - 3 = 8. The mask must be at least length bytes long.
 if (maskBytes[i] == 1) {
 decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
 } else {
 decoded[i] = (char) ((chars[i] << 1) - previous);
 }
 previous = decoded[i];
 }
 chars = decoded;
 }
 // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
 if (rotation > 0) {
 char[] copy = new char[length];
 System.arraycopy(chars, 0, copy, 0, length);
 System.arraycopy(copy, 0, chars, length - rotation, rotation);
 System.arraycopy(copy, rotation, chars, 0, length - rotation);
 }
 if (reverse) {
 char[] reversed = new char[length];
 for (int i = 0; i < length; i++) {
 reversed[i] = chars[length - i - 1];
 }
 chars = reversed;
 }
 if (shift > 0) {
 for (int i = 0; i < length; i++) {
 chars[i] -= shift;
 }
 }
 return new String(chars);
 } catch (Throwable thrown) {
 throw sneakyThrow(thrown);
 }
 }

 static void initStringTable()
 {
 // Run from the static initializer, so the table is set before any decodeString call, including
 // the one in create.
 stringTable = new char[]{};
 }

 // Rethrows any throwable without declaring it.
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
 {
 throw (T) thrown;
 }
}
