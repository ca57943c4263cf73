package com.welrotec.idp.mobile.fasttrack.protector.oath;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.util.Map;

/**
 * A callback to be used when creating a {@link OathTokenDevice}.
 */
public interface OathTokenDeviceCreationCallback extends MobileProtector.TokenDeviceCallback
{
    /**
     * Called when the {@link OathTokenDevice} has been successfully created.
     *
     * @param tokenDevice  The newly created {@link OathTokenDevice}.
     * @param attributeMap A map of token attributes.
     */
    void onSuccess(OathTokenDevice tokenDevice, Map<String, String> attributeMap);

}
