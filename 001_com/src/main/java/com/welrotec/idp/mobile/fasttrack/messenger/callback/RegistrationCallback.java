/*
 * Receives a registration outcome: a RegistrationResponse with the client id and pending-message
 * flag, or a FastTrackException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

public interface RegistrationCallback {
    void onRegistrationResponse(@NonNull RegistrationResponse response);
    
    void onError(@NonNull FastTrackException exception);
}
