/*
 * Two values telling whether the payload is a static or a dynamic code.
 */
package com.welrotec.idp.mobile.qr.emv.transaction;

/**
 * Point of initiation method (ID "01"): "11" for a static code, "12" for a dynamic one.
 */
public enum PointOfInitiationMethod {
    STATIC,
    DYNAMIC
}
