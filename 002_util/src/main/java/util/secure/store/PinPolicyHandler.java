package util.secure.store;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;

import java.util.List;

/**
 * Interface for implementations of policy rules for PIN management.
 */
public interface PinPolicyHandler {

  /**
   * Apply a PIN policy to the ruleset used for PIN validation.
   *
   * @param pinPolicy
   *          The PIN policy
   */
  void applyPolicy(DskppPinPolicy pinPolicy);

  /**
   * Retrieve the displayable message accompanying the given PIN policy.
   *
   * @param pinPolicy
   *          The PIN policy
   * @return The policy message
   */
  String getPolicyMessage(DskppPinPolicy pinPolicy);

  /**
   * Set the name of the ruleset used for PIN validation.
   *
   * @param policy
   *          The ruleset name
   */
  void setPolicyName(String policy);

  /**
   * Validate the given PIN using a set of rules. The pinList argument contains
   * context data which can be used for the validation, as pairs of a string
   * and a secure string.
   *
   * @param pin
   *          The PIN
   * @param pinList
   *          Context data to validate against
   * @return The validation result code
   */
  int validatePin(SecureString pin, List<Pair<String, SecureString>> pinList);
}
