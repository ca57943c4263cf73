package com.welrotec.idp.mobile.msp;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.ArrayList;
import java.util.List;

import util.device.probe.SecureBytes;
import util.security.keys.KeyConfiguration;

/**
 * The keys with which MSP frames are verified (signature keys) and decrypted (obfuscation
 * keys). Built with {@link Builder} and handed to the core with
 * {@code IdpCore.updateConfigurations}.
 */
public abstract class MspConfiguration implements IdpConfiguration {

    @Override
    public String getConfigurationName() {
        // The same name for every instance, whatever keys it holds.
        return MspConfiguration.class.getName();
    }

    /**
     * Builder of an {@link MspConfiguration}.
     */
    public static class Builder {

        /**
         * Empty by default, so build works even if a setter is never called.
         */
        private List<byte[]> obfuscationKeys = new ArrayList<>();
        private List<MspSignatureKey> signatureKeys = new ArrayList<>();

        /**
         * The list is kept by reference and read only in build, so changes made to it before build
         * are included; a null list makes build throw NullPointerException.
         */
        public Builder setObfuscationKeys(List<byte[]> obfuscationKeys) {
            this.obfuscationKeys = obfuscationKeys;
            return this;
        }

        public Builder setSignatureKeys(List<MspSignatureKey> signatureKeys) {
            this.signatureKeys = signatureKeys;
            return this;
        }

        public MspConfiguration build() {
            List<SecureByteArray> keys = new ArrayList<>();
            for (byte[] key : obfuscationKeys) {
                keys.add(new SecureBytes(key, false));
            }
            // A copy of the list, so changes to the builder's list after build do not reach the
            // configuration.
            return new KeyConfiguration(keys, new ArrayList<>(signatureKeys));
        }
    }
}
