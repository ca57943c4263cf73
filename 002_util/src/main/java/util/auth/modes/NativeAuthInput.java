package util.auth.modes;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.sun.jna.Pointer;

/**
 * An {@link AuthInput} that exposes a native handle.
 */
public interface NativeAuthInput extends AuthInput {
  /**
   * Returns the native handle of this input.
   *
   * @return The native handle
   */
  Pointer getHandle();
}
