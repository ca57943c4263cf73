package com.welrotec.idp.mobile.fasttrack.protector.cap;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.util.Map;

/**
 * A callback to be used when creating a {@link CapTokenDevice}.
 */
public interface CapTokenDeviceCreationCallback extends MobileProtector.TokenDeviceCallback
{
    /**
     * Called when the {@link CapTokenDevice} has been successfully created.
     *
     * @param tokenDevice  The newly created {@link CapTokenDevice}.
     * @param attributeMap A map of token attributes.
     */
    void onSuccess(CapTokenDevice tokenDevice, Map<String, String> attributeMap);
}
