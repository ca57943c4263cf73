/*
 * Declares an empty supertype for CAP settings; the software CAP settings interface extends it.
 */
package com.welrotec.idp.mobile.otp.cap;

public interface CapSettings {
}
