package com.welrotec.idp.mobile.core.passwordmanager;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * The application password that protects the secrets the SDK keeps on the device. Secrets can
 * be read only while the password manager is logged in.
 */
public interface PasswordManager {

    /**
     * Opens the password protected storage.
     *
     * @param password the application password, or null if no password is set.
     * @throws PasswordManagerException if the password is wrong or the storage fails.
     */
    void login(SecureString password) throws PasswordManagerException;

    /**
     * Closes the password protected storage.
     *
     * @throws PasswordManagerException if the storage fails.
     */
    void logout() throws PasswordManagerException;

    /**
     * @return true while the storage is open.
     * @throws PasswordManagerException if the storage fails.
     */
    boolean isLoggedIn() throws PasswordManagerException;

    /**
     * @return true if an application password has been set.
     * @throws PasswordManagerException if the storage fails.
     */
    boolean isPasswordSet() throws PasswordManagerException;

    /**
     * Changes the application password.
     *
     * @param oldPassword the current password, or null if none is set.
     * @param newPassword the new password, or null to remove the password.
     * @throws PasswordManagerException if the old password is wrong or the storage fails.
     */
    void changePassword(SecureString oldPassword, SecureString newPassword) throws PasswordManagerException;
}
