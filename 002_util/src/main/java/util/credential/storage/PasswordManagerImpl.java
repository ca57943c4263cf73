/*
 * Implements the PasswordManager API by forwarding each operation to the password session of an
 * ObservableSettings. The second constructor makes an instance with no session, so that every call
 * rethrows the stored failure.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.idp.core.CodedException;

/**
 * {@link PasswordManager} over the password session of an {@link ObservableSettings}. Made
 * from the error that kept the session from opening, every operation reports that error.
 */
public class PasswordManagerImpl implements PasswordManager {

	private final PasswordSession session;
	private final CodedException failure;

	/**
	 * Opens or reuses the settings' session during construction; failures propagate to the caller.
	 */
	public PasswordManagerImpl(ObservableSettings settings) throws PasswordManagerException, CodedException {
		this.session = settings.openSession();
		this.failure = null;
	}

	/**
	 * failure must not be null, or session() would throw NullPointerException instead of reporting
	 * it.
	 */
	public PasswordManagerImpl(CodedException failure) {
		this.session = null;
		this.failure = failure;
	}

	private PasswordSession session() throws PasswordManagerException {
		if (session == null) {
			// Carries the failure's code and message, and keeps the failure as the cause.
			throw new PasswordManagerException(failure.getCode(), failure.getMessage(), failure);
		}
		return session;
	}

	@Override
	public void login(SecureString password) throws PasswordManagerException {
		session().acquire(password);
	}

	@Override
	public void logout() throws PasswordManagerException {
		session().release();
	}

	@Override
	public boolean isLoggedIn() throws PasswordManagerException {
		return session().isOpen();
	}

	@Override
	public boolean isPasswordSet() throws PasswordManagerException {
		return session().isPasswordSet();
	}

	@Override
	public void changePassword(SecureString oldPassword, SecureString newPassword) throws PasswordManagerException {
		session().changePassword(oldPassword, newPassword);
	}
}
