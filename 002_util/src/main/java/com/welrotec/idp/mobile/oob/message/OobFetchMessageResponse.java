package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.oob.OobMessageResponse;

/**
 * The response to a fetch: the status and, when one was waiting, the fetched message.
 */
public interface OobFetchMessageResponse extends OobMessageResponse {

    /**
     * @return the fetched message, or null when none was fetched.
     */
    OobIncomingMessage getOobIncomingMessage();
}
