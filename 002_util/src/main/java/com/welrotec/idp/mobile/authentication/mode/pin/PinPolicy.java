package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * The PIN policy of an authenticatable entity. No member of it is used yet: util.pin.PinChanger
 * only keeps a reference to one.
 */
public interface PinPolicy {
}
