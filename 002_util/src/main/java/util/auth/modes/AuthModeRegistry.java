package util.auth.modes;

import java.util.ArrayList;
import java.util.List;
import util.auth.biometric.BioFingerprintHandler;

/**
 * A registry for all registered authentication mode handlers.
 * <p>
 * This registry supports only {@link AuthModeHandler}s, i.e. such implementations of
 * {@link com.welrotec.idp.mobile.authentication.AuthMode}.
 * </p>
 */
public class AuthModeRegistry {
  
  private static List<AuthModeHandler> modes = new ArrayList<>();
  
  static {
    // The fingerprint handler is registered when the class loads, so it always takes its id before
    // any later registration.
    register(new BioFingerprintHandler());
  }
  
  public static void register(final AuthModeHandler mode) {
    
    // A handler whose id is already registered is ignored.
    for (AuthModeHandler existingMode : modes) {
      // Handlers are matched by id alone, so a later handler sharing an id with one already
      // present is dropped and the first one stays.
      if (existingMode.getId() == mode.getId()) {
        return;
      }
    }
    modes.add(mode);

  }
  
  public static List<AuthModeHandler> getModes() {
    // Returns a copy, so callers can iterate or modify the result without touching the registry's
    // list.
    return new ArrayList<>(modes);
  }

  private int hashCodeOf() {
    return super.hashCode();
  }
}
