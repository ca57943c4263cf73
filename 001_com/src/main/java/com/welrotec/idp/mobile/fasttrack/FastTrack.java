package com.welrotec.idp.mobile.fasttrack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.thalesgroup.welrotec.securelog.SecureLog;
import com.thalesgroup.welrotec.securelog.SecureLogConfig;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.IdpFastTrack;

/**
 * Provides methods to create Protectors that authenticate users.
 */

public abstract class FastTrack {

  /**
   * Builder to create an instance of FastTrack.
   */
  public static class Builder {
    private final WeakReference<Context> contextRef;
    private boolean deviceBinding = DefaultSettings.DEVICE_BINDING;
    private String password;
    private List<byte[]> mspObfuscationKeys;
    private List<TransactionSignatureKey> mspVerificationKeys;
    private String activationCode = null;

    public Builder(@NonNull Context context) {
      ArgChecks.checkNotNull(context);

      contextRef = new WeakReference<>(context);
    }

    /**
     * Gets a new FastTrack instance.
     *
     * @return The FastTrack instance.
     */
    public FastTrack build() {
      ApplicationContextHolder.setContext(contextRef.get());

      IdpFastTrack.initialize(password, mspObfuscationKeys, mspVerificationKeys, deviceBinding,
          activationCode);
      return IdpFastTrack.getInstance();
    }

    /**
     * Sets the activation code.
     *
     * @param activationCode
     *          The activation code.
     * @return Modified Builder object.
     */
    public Builder withActivationCode(@NonNull String activationCode) {
      ArgChecks.checkNotNull(activationCode);

      this.activationCode = activationCode;

      return this;
    }

    /**
     * A boolean flag to enable or disable device binding.
     *
     * {@link DefaultSettings#DEVICE_BINDING}
     *
     * @param deviceBinding
     *          Device binding flag (true means enabled).
     * @return Modified Builder object.
     */
    public Builder withDeviceBinding(boolean deviceBinding) {
      this.deviceBinding = deviceBinding;
      return this;
    }

    /**
     * Sets the protection password.
     *
     * @param password
     *          Protection password.
     * @return Modified Builder object.
     */
    public Builder withPassword(@NonNull String password) {
      ArgChecks.checkNotNull(password);

      this.password = password;

      return this;
    }

    /**
     * Sets the MSP obfuscation keys.
     *
     * @param mspObfuscationKeys
     *          The obfuscation key(s).
     * @return Modified Builder object.
     */
    public Builder withMspObfuscationKeys(List<byte[]> mspObfuscationKeys) {
      ArgChecks.checkNotNull(mspObfuscationKeys);

      this.mspObfuscationKeys = mspObfuscationKeys;

      return this;
    }

    /**
     * Sets the MSP verification keys.
     *
     * @param mspVerificationKeys
     *          The verification key(s).
     * @return Modified Builder object.
     */
    public Builder withMspVerificationKeys(List<TransactionSignatureKey> mspVerificationKeys) {
      ArgChecks.checkNotNull(mspVerificationKeys);

      this.mspVerificationKeys = mspVerificationKeys;

      return this;
    }
  }

  /**
   * Gets the singleton instance of FastTrack.
   *
   * @return The FastTrack object.
   */
  public static FastTrack getInstance() {
    return IdpFastTrack.getInstance();
  }

  /**
   * Checks if the device is rooted or not.
   *
   * @return True if the device is rooted.
   */
  public boolean isRooted() {
    return IdpFastTrack.getInstance().isRooted();
  }

  /**
   * Gets version of the Mobile SDK.
   *
   * @return The version number.
   */
  @NonNull
  public static String getVersion() {
    return IdpCore.getVersion();
  }

  /**
   * Configures IDP SDK logging by delegating to IdpCore.
   *
   * @param config
   *          SecureLog configuration object
   * @return SecureLog object
   */
  public static SecureLog configureSecureLog(SecureLogConfig config) {
    return IdpCore.configureSecureLog(config);
  }

  /**
   * Verifies whether the Mobile SDK is configured.
   *
   * @return True if configured, false otherwise.
   */
  public static boolean isConfigured() {
    return IdpFastTrack.isConfigured();
  }

  /**
   * Creates an OATH Mobile Protector builder.
   *
   * @param activationUrl
   *          The protector activation URL.
   * @param user
   *          The name of the end user who is associated with the Mobile Protector.
   * @param provisioningProtocol
   *          Provisioning protocol.
   * @param protectorPassword
   *          The password to protect the Mobile Protector.
   * @param secret
   *          The Mobile Protector secret.
   * @param otpSignature
   *          The signature.
   * @return The OATH Mobile Protector builder.
   */
  public abstract OathMobileProtector.Builder getOathMobileProtectorBuilder(
      @NonNull URL activationUrl, @Nullable String user,
      @NonNull MobileProtector.ProvisioningProtocol provisioningProtocol,
      @NonNull String protectorPassword, @NonNull byte[] secret, @NonNull byte[] otpSignature);

  /**
   * Gets the OATH Mobile Protector instance.
   *
   * @return The OATH Mobile Protector object.
   */
  public abstract OathMobileProtector getOathMobileProtectorInstance();

  /**
   * Creates a CAP Mobile Protector builder.
   *
   * @param activationUrl
   *          The activation URL.
   * @param user
   *          The name of the end user who is associated with the Mobile Protector.
   * @param provisioningProtocol
   *          Provisioning protocol.
   * @param protectorPassword
   *          The password to protect the Mobile Protector.
   * @param certificate
   *          The certificate.
   * @param signature
   *          The signature.
   * @return The CAP Mobile Protector builder.
   */
  public abstract CapMobileProtector.Builder getCapMobileProtectorBuilder(
      @NonNull URL activationUrl, @Nullable String user,
      @NonNull MobileProtector.ProvisioningProtocol provisioningProtocol,
      @NonNull String protectorPassword, @NonNull byte[] certificate, @NonNull byte[] signature);

  /**
   * Gets the CAP Mobile Protector instance.
   *
   * @return The CAP Mobile Protector object.
   */
  public abstract CapMobileProtector getCapMobileProtectorInstance();

  /**
   * Gets an OOB Mobile Messenger builder.
   *
   * @param endpointUrl
   *          The endpoint URL.
   * @param applicationId
   *          Application identifier.
   * @param packageIdentifier
   *          Package identifier.
   * @param obfuscationKey
   *          Obfuscation key.
   * @param certificate
   *          Certificate.
   * @return The MobileMessenger.Builder object.
   */
  public abstract MobileMessenger.Builder getMobileMessengerBuilder(@NonNull URL endpointUrl, @NonNull
      String applicationId, @NonNull String packageIdentifier, @NonNull byte[] obfuscationKey,
      @NonNull byte[] certificate);

  /**
   * Gets the OOB Messenger instance.
   *
   * @return The MobileMessenger object.
   */
  public abstract MobileMessenger getMobileMessengerInstance();
}
