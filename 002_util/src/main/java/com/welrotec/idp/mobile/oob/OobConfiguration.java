/*
 * Out-of-Band settings built through a Builder. Each field starts at a default, and build passes
 * the current values to OobConfigurationImpl. Because the configuration name is the class name, a
 * newer OobConfiguration takes the place of the earlier one in the core.
 */
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;

import util.oob.OobConfigurationImpl;

/**
 * The Out-of-Band settings: the policy on a rooted device, the TLS settings and the device
 * fingerprint source. Built with {@link Builder} and handed to the core with
 * {@code IdpCore.updateConfigurations}.
 */
public abstract class OobConfiguration implements IdpConfiguration {

    /**
     * What an OOB operation does on a rooted device.
     */
    public enum OobRootPolicy {
        /** The operation goes on. */
        IGNORE,
        /** The operation fails. */
        FAIL
    }

    @Override
    public String getConfigurationName() {
        return OobConfiguration.class.getName();
    }

    /**
     * Builder of an {@link OobConfiguration}.
     */
    public static class Builder {

        /**
         * Defaults for anything left unset: a rooted device is ignored, TLS uses 30000 ms with
         * nothing pinned, and the fingerprint is software-only with no custom data.
         */
        private OobRootPolicy rootPolicy = OobRootPolicy.IGNORE;
        private TlsConfiguration tlsConfiguration = new TlsConfiguration();
        private DeviceFingerprintSource fingerprintSource = DeviceFingerprintSource.DEFAULT;

        /**
         * No null check is done here; a null passed to any setter reaches OobConfigurationImpl as
         * it is.
         */
        public Builder setRootPolicy(OobRootPolicy rootPolicy) {
            this.rootPolicy = rootPolicy;
            return this;
        }

        public Builder setTlsConfiguration(TlsConfiguration tlsConfiguration) {
            this.tlsConfiguration = tlsConfiguration;
            return this;
        }

        public Builder setDeviceFingerprintSource(DeviceFingerprintSource fingerprintSource) {
            this.fingerprintSource = fingerprintSource;
            return this;
        }

        /**
         * Builds from the current values each time, so one builder can make several
         * configurations.
         */
        public OobConfiguration build() {
            return new OobConfigurationImpl(rootPolicy, tlsConfiguration, fingerprintSource);
        }
    }
}
