/*
 * A plain success-or-error callback whose onError carries the FastTrackException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

public interface MobileMessengerCallback {

    void onSuccess();

    void onError(FastTrackException exception);
}
