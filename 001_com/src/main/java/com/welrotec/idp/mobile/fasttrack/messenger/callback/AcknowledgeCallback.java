/*
 * Receives the outcome of acknowledgeMessage: onAcknowledgeSuccess on success, or onError with a
 * FastTrackException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

public interface AcknowledgeCallback {

    void onError(@NonNull FastTrackException exception);

    void onAcknowledgeSuccess();

}
