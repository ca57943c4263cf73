/*
 * Registration result: a non-null client id and a message-pending flag.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;

public interface RegistrationResponse {

    @NonNull String getClientId();

    boolean isMessagePending();
    
}
