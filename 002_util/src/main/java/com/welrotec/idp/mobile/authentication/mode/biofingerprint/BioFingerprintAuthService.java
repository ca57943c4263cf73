/*
 * Fingerprint authentication service whose first construction creates a process-wide callback
 * handler and store and opens them on SessionBridge.instance. Instances then lazily build and
 * cache their auth mode and authenticator container. Support and configuration checks pick a
 * checker by Android SDK level on every call.
 */
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import android.os.Build;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.AuthService;
import com.welrotec.idp.mobile.authentication.AuthenticationModule;

import util.auth.biometric.BioFingerprintAuthenticator;
import util.auth.biometric.BioFingerprintHandler;
import util.auth.biometric.FingerprintChecker;
import util.auth.biometric.NativeCallbackHandler;
import util.auth.biometric.SecureCallback;
import util.auth.biometric.SessionBridge;
import util.auth.biometric.StoreFlags;
import util.device.probe.CodecUtil;

/** [Deprecated]
 * Authentication service for the biofingerprint authentication mode.
 */
@Deprecated
public class BioFingerprintAuthService implements AuthService {

    /**
     * Built on first use by getBioFingerprintContainer and reused afterwards.
     */
    private BioFingerprintAuthenticator container;

    /**
     * Replaced on every isSupported or isConfigured call, so it only holds the checker from the
     * latest check.
     */
    private StoreFlags sensorChecker;

    private BioFingerprintAuthMode authMode;

    /**
     * Static, so all instances share it; created together with sharedStore by the first
     * constructor run.
     */
    private static NativeCallbackHandler sharedState = null;

    private static SecureCallback sharedStore = null;

    /** Value subtracted from every character while decoding a string. */
    private static int charOffset = 136;

    /**
     * Creates a new BioFingerprintAuthService
     *
     * @param authModule an AuthenticationModule
     * @return BioFingerprintAuthService
     */
    public static BioFingerprintAuthService create(final AuthenticationModule authModule) {
        // The module is passed to CodecUtil.requireNonNull with a message before any instance is
        // built.
        CodecUtil.requireNonNull(authModule, decodeString(false, 0x25, "", 0xe7, 0x25).intern());
        return new BioFingerprintAuthService(authModule);
    }

    private BioFingerprintAuthService(final AuthenticationModule authModule) {
        // Only the first instance creates the pair and opens the session; later instances see
        // non-null fields and skip this block.
        if (sharedState == null) {
            sharedState = new NativeCallbackHandler();
            sharedStore = new SecureCallback();
            SessionBridge.instance.open(sharedState, sharedStore);
        }
    }

    /**
     * Returns the BioFingerprintAuthMode, creating it on first use.
     * @return BioFingerprintAuthMode
     */
    public BioFingerprintAuthMode getBioAuthMode() {
        // Created on the first call, then the same handler object is returned each time.
        if (null == authMode) {
            authMode = new BioFingerprintHandler();
        }
        return authMode;
    }

    @Override
    public boolean isSupported() {
        // SDK 23 and later use FingerprintChecker, older levels use StoreFlags; the assignment
        // compiles only because FingerprintChecker is a StoreFlags subtype.
        if (Build.VERSION.SDK_INT >= 23) {
            sensorChecker = new FingerprintChecker();
        }
        else {
            sensorChecker = new StoreFlags();
        }
        return sensorChecker.isReady();
    }

    @Override
    public boolean isConfigured() {
        if (Build.VERSION.SDK_INT >= 23) {
            sensorChecker = new FingerprintChecker();
        }
        else {
            sensorChecker = new StoreFlags();
        }
        // Unlike isSupported, which asks isReady, this asks the checker's isActive.
        return sensorChecker.isActive();
    }

    /**
     * Returns the BioFingerprintAuthMode of this service.
     * @return AuthMode
     */
    @Override
    public AuthMode getAuthMode() {
        return getBioAuthMode();
    }

    /**
     * Get the biofingerprint container
     * @return BioFingerprintContainer
     */
    public synchronized BioFingerprintContainer getBioFingerprintContainer() {
        // The synchronized method keeps concurrent callers from building two authenticators.
        if (container == null) {
            container = new BioFingerprintAuthenticator(this);
        }
        return container;
    }

    // Shifts every character, rotates the result and optionally reverses it.
    private static String decodeString(boolean reverse, int shiftVal, String seq, int offset, int arrSize) {
        char[] arr_ = null == seq ? null : seq.toCharArray();
        char[] res_ = new char[arrSize];
        for (int i_ = 0; i_ < arrSize; i_++) {
            // Each output char is offset plus the source char minus charOffset, with char
            // arithmetic wrapping modulo 65536.
            res_[i_] = (char) (offset + arr_[i_]);
            res_[i_] -= charOffset;
        }
        // A positive shiftVal rotates left: with arrSize 5 and shiftVal 2, "abcde" becomes
        // "cdeab".
        if (shiftVal > 0) {
            char[] tempRes_ = new char[arrSize];
            System.arraycopy(res_, 0, tempRes_, 0, arrSize);
            System.arraycopy(tempRes_, 0, res_, arrSize - shiftVal, shiftVal);
            System.arraycopy(tempRes_, shiftVal, res_, 0, arrSize - shiftVal);
        }
        // Reversal runs after the rotation, so "cdeab" would become "baedc".
        if (reverse) {
            char[] tempRes_ = new char[arrSize];
            for (int i_ = 0; i_ < arrSize; i_++) {
                tempRes_[i_] = res_[arrSize - i_ - 1];
            }
            res_ = tempRes_;
        }
        return new String(res_);
    }

}
