/*
 * Adapts an AuthInput to the ProtectorAuthInput interface: it holds the given input, returns it
 * unchanged, and passes wipe() straight through to it.
 */
package util.biometric;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;

public class AuthInputWrapper implements ProtectorAuthInput {

    private final AuthInput authInput;

    public AuthInputWrapper(@NonNull final AuthInput authInput) {
        this.authInput = authInput;
    }

    public AuthInput getAuthInput() {
        return this.authInput;
    }

    @Override
    public void wipe() {
        authInput.wipe();
    }
}
