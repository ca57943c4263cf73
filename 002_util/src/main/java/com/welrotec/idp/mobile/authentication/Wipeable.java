package com.welrotec.idp.mobile.authentication;

/**
 * Base interface for all entities which need to be removed from memory.
 */
public interface Wipeable {

    /**
     * Clears the content from memory.
     */
    void wipe();

}
