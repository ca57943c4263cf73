package util.auth.modes;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.IdpAuthException;

/**
 * Any auth mode provider needs to implement this interface in addition to {@link AuthMode}.
 * Handlers are registered with the {@link AuthModeRegistry}, which keeps at most one
 * handler per id.
 */
public interface AuthModeHandler extends AuthMode {
  /**
   * Id compared by the registry to keep one handler per id.
   */
  int getId();
  ModeCallback getCallback();
  void authenticate(final String message, final AuthInput input)
      throws IdpAuthException;
  void reset(final String message)
      throws IdpAuthException;
}
