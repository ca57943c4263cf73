/*
 * Callback that receives the result of an asynchronous clear-notification-profiles request.
 */
package com.welrotec.idp.mobile.oob.notification;

import com.welrotec.idp.mobile.oob.OobResponse;

public interface OobClearNotificationProfileCallback {
    void onClearNotificationProfileResult(OobResponse clearNotificationProfileResponse);
}
