package util.credential.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import org.junit.Test;

import util.idp.core.CodedException;

/**
 * J4: when the password session cannot be opened, SecureIdpCore.getPasswordManager hands out a
 * password manager made from that error; every operation then reports it.
 */
public class PasswordManagerImplTest {

    @Test
    public void managerOfAFailedSessionReportsTheFailureOnEveryOperation() {
        PasswordManager manager = new PasswordManagerImpl(new CodedException(3210, "no session"));
        Operation[] operations = {
                () -> manager.login(null),
                manager::logout,
                manager::isLoggedIn,
                manager::isPasswordSet,
                () -> manager.changePassword(null, null)};
        for (Operation operation : operations) {
            try {
                operation.run();
                fail("no failure reported");
            } catch (PasswordManagerException e) {
                assertEquals(3210, e.getCode());
                assertEquals(1001, e.getDomain());
            }
        }
    }

    private interface Operation {
        void run() throws PasswordManagerException;
    }
}
