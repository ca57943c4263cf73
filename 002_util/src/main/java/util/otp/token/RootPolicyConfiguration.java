/*
 * OTP configuration that adds a token root policy, fixed at construction and read back through the
 * getter.
 */
package util.otp.token;

import com.welrotec.idp.mobile.otp.OtpConfiguration;

public class RootPolicyConfiguration extends OtpConfiguration {
    /**
     * The constructor always overwrites this IGNORE default, even with null.
     */
    private TokenRootPolicy rootPolicy = TokenRootPolicy.IGNORE;

    public RootPolicyConfiguration(final TokenRootPolicy rootPolicy) {
        this.rootPolicy = rootPolicy;
    }

    public TokenRootPolicy getTokenRootPolicy() {
        return rootPolicy;
    }
}
