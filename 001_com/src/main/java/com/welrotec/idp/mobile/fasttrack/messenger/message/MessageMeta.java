package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Metadata is optional; callers must handle a null map.
 */
public interface MessageMeta {

    /**
     * Retrieve service provider specific metadata for the message.
     * @return A provider specific map of metadata for this message.
     */
    @Nullable
    Map<String, String> getMeta();

}
