package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;

/**
 * A parsed DSKPP server response that carries the key package and the PIN settings of the new token.
 */
interface PinStore {
    SecureString getPinBackup();

    SecureString getServerNonce();

    SecureString getServerId();

    SecureString getServerKey();

    SecureString getServerMac();

    SecureString getKeyPackage();

    SecureString getWrappingKey();

    String getUsername();

    boolean isServerPin();

    boolean isPinEnabled();

    DskppPinPolicy.PinComplexity getPinComplexity();

    int getMinPinLength();

    int getMaxPinLength();

    void reset();
}
