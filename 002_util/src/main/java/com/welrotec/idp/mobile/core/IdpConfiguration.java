package com.welrotec.idp.mobile.core;

/**
 * Describes an IDP config. Use this interface to group properties of an IDP configuration.
 */
public interface IdpConfiguration {

    /**
     * Returns the name of the IDP config.
     *
     * @return The config name.
     */
    String getConfigurationName();
}
