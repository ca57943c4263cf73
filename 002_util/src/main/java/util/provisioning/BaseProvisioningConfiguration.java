/*
 * Abstract base for provisioning configurations: subclasses open a session from a one-time
 * password, and the protocol version comes from the inherited provisioningProtocol field.
 */
package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

public abstract class BaseProvisioningConfiguration extends ProvisioningConfiguration {
  
  public BaseProvisioningConfiguration(int protocolVersion) {
    super(protocolVersion);
  }
  public abstract ProvisioningSession2 openSession(String otp);

  /**
   * Returns provisioningProtocol unchanged, because the flag arithmetic only advances the
   * counters: flagA 0 gives flagB 29, then 99.
   */
  public int getProtocolVersion() {
    int d = (2 % 2);
    {
      int b = flagA;
      int z = b & 29;
      int n = b | 29;
      int h = ((z | n) << 1) - (z ^ n);
      flagB = h % 128;
      // field inherited from ProvisioningConfiguration
      int q = provisioningProtocol;
      {
        int b_ = flagA;
        int o = ((b_ | 100) << 1) - (b_ ^ 100) - 1;
        flagB = o % 128;
      }
      return q;
    }
  }
  private static int flagA = 0;
  private static int flagB = 1;
}
