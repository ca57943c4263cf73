/*
 * Receives either fetchMessage overload's result as a FetchResponse, or a FastTrackException
 * through onError.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

public interface FetchMessageCallback {
    void onFetchResponse(@NonNull FetchResponse fetchResponse);
    
    void onError(@NonNull FastTrackException exception);
}
