package com.welrotec.idp.mobile.fasttrack;

import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;

import java.util.HashMap;
import java.util.Map;

/**
 * Default settings for Mobile Protector and Mobile Messenger objects.
 */
public final class DefaultSettings {

  /**
   * Device fingerprint source.
   */
  public static final MobileFingerprintSource DEVICE_FINGERPRINT_SOURCE =
      MobileFingerprintSource.DEFAULT;

  /**
   * Token root policy.
   *
   * @see MobileProtector.RootPolicy
   */
  public static final MobileProtector.RootPolicy TOKEN_ROOT_POLICY =
      MobileProtector.RootPolicy.FAIL;

  /**
   * Out-of-Band root policy.
   *
   * @see MobileMessenger.RootPolicy
   */
  public static final MobileMessenger.RootPolicy OOB_ROOT_POLICY =
      MobileMessenger.RootPolicy.FAIL;

  /**
   * Settings for secure connections.
   */
  public static final MobileTlsConfiguration TLS_CONFIGURATION = new MobileTlsConfiguration();

  /**
   * Device binding flag.
   *
   * @see FastTrack.Builder#withDeviceBinding
   */
  public static final boolean DEVICE_BINDING = true;

  /**
   * Flag that causes a new activation to fail if the Mobile SDK instance and
   * persisted data is in an invalid state.
   *
   * @see #DEVICE_BINDING
   */
  public static final boolean BOOLEAN_FAIL_IF_INVALID = true;

  /**
   * The set of headers sent with a provisioning request.
   */
  public static final Map<String, String> PROVISIONING_REQUEST_HEADERS = new HashMap<>();

  /**
   * TOTP length in digits.
   */
  public static final int OATH_TOTP_SETTINGS_TOTP_LENGTH = 8;

  /**
   * TOTP start time.
   */
  public static final long OATH_TOTP_SETTINGS_START_TIME = 0;

  /**
   * TOTP time step size in seconds or minutes.
   */
  public static final int OATH_TOTP_SETTINGS_TIME_STEP_SIZE = 30;

  /**
   * TOTP hash algorithm.
   *
   * @see OathMobileProtector.HashAlgorithm
   */
  public static final OathMobileProtector.HashAlgorithm OATH_TOTP_SETTINGS_HASH_ALGO =
      OathMobileProtector.HashAlgorithm.SHA1;

  /**
   * TOTP time step type.
   *
   * @see OathMobileProtector.TimeStepType
   */
  public static final OathMobileProtector.TimeStepType OATH_TOTP_SETTINGS_TIME_STEP_TYPE =
      OathMobileProtector.TimeStepType.SECONDS;

  /**
   * HOTP length in digits.
   */
  public static final int OATH_HOTP_SETTINGS_HOTP_LENGTH = 8;

  /**
   * HOTP hash algorithm.
   *
   * @see OathMobileProtector.HashAlgorithm
   */
  public static final OathMobileProtector.HashAlgorithm OATH_HOTP_SETTINGS_HASH_ALGO =
      OathMobileProtector.HashAlgorithm.SHA1;

  /**
   * OCRA start time.
   */
  public static final int OATH_OCRA_SETTINGS_START_TIME = 0;

  /**
   * OCRA suite.
   */
  public static final String OATH_OCRA_SETTINGS_OCRA_SUITE = "OCRA-1:HOTP-SHA1-8:QN08-T30S";

  /**
   * DCVV time step size.
   */
  public static final int OATH_DCVV_SETTINGS_TIME_STEP_SIZE = 20;

  /**
   * DCVV digit length.
   */
  public static final int OATH_DCVV_SETTINGS_DCV_LENGTH = 3;

  /**
   * DCVV maximum digit length.
   */
  public static final int OATH_DCVV_SETTINGS_DCV_LENGTH_MAX = 4;

  /**
   * DCVV time step type.
   *
   * @see OathMobileProtector.TimeStepType
   */
  public static final OathMobileProtector.TimeStepType OATH_DCVV_SETTINGS_TIME_STEP_TYPE =
      OathMobileProtector.TimeStepType.MINUTES;

  /**
   * DCVV hash algorithm.
   *
   * @see OathMobileProtector.HashAlgorithm
   */
  public static final OathMobileProtector.HashAlgorithm OATH_DCVV_SETTINGS_HASH_ALGO =
      OathMobileProtector.HashAlgorithm.SHA1;

  /**
   * DCVV start time.
   */
  public static final long OATH_DCVV_SETTINGS_START_TIME = 0;

  /**
   * Minimum OATH passcode length.
   */
  public static final int MINIMUM_OATH_OTP_LENGTH = 6;

  /**
   * Maximum OATH passcode length.
   */
  public static final int MAXIMUM_OATH_OTP_LENGTH = 10;

  /**
   * MAC pad setting.
   */
  public static final byte[] CAP_SETTINGS_MAC_PAD = new byte[] {
    (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
  };

  /**
   * CDOL setting.
   */
  public static final byte[] CAP_SETTINGS_CDOL = new byte[] {};

  /**
   * Issuer Proprietary Bitmap (IPB) setting.
   */
  public static final byte[] CAP_SETTINGS_IPB = new byte[] {
    0, 0, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  /**
   * IAF setting.
   */
  public static final byte CAP_SETTINGS_IAF = (byte) 0x80;

  /**
   * IAD setting.
   */
  public static final byte[] CAP_SETTINGS_IAD = new byte[] {};

  /**
   * Cryptogram Information Data (CID) setting.
   */
  public static final byte CAP_SETTINGS_CID = (byte) 0x80;

  /**
   * Maximum CDOL length in bytes.
   */
  public static final int CAP_SETTINGS_MAXIMUM_CDOL_LENGTH = 252;
}
