package util.auth.modes;

import com.welrotec.idp.mobile.authentication.IdpAuthException;

/**
 * A callback that an authentication mode handler exposes to validate and apply
 * a message.
 */
public interface ModeCallback {

  /**
   * Return value reports whether the message is accepted.
   */
  boolean validate(String message) throws IdpAuthException;
  void apply(String message) throws IdpAuthException;
}
