/*
 * Bridges token listener events to a TokenCreationCallback. Creation is delegated to the owning
 * TokenManagerImpl, while updateToken and onError each post a SuccessNotifier or ErrorNotifier to
 * a main-looper Handler, so the callback runs later on the main thread rather than on the
 * reporting one.
 */
package util.sdk.internal.callback;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.oath.OathToken;

import java.util.Map;

import util.otp.token.TokenListener;

class CallbackTokenListener implements TokenListener
{
    final TokenManagerImpl owner;
    final TokenManager.TokenCreationCallback callback;
    CallbackTokenListener(TokenManagerImpl owner, 
                          TokenManager.TokenCreationCallback callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public Token createToken(String s, byte[] bytes) throws IdpException 
    {
        // A null byte array selects the one-argument getToken; any other array, even an empty one,
        // goes to the two-argument form.
        return (null != bytes) ? owner.getToken(s, bytes)
                                       : owner.getToken(s);
    }

    @Override
    public void updateToken(Token token, Map<String, String> map) 
    {
        new Handler(Looper.getMainLooper()).post(
            new SuccessNotifier(this, token, map));
    }

    @Override
    public void onError(IdpException e) 
    {
        new Handler(Looper.getMainLooper()).post(
            new ErrorNotifier(this, e));
    }
}
