/*
 * Marker type for PIN-based modes; it adds nothing to AuthMode.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthMode;

public abstract interface PinAuthMode extends AuthMode
{
}
