/*
 * Runnable posted by CallbackTokenListener.updateToken that hands the stored token and raw-typed
 * map to the creation callback's onSuccess when the main thread runs it.
 */
package util.sdk.internal.callback;

import com.welrotec.idp.mobile.otp.Token;

import java.util.Map;

class SuccessNotifier implements Runnable
{
    final CallbackTokenListener owner;
    final Token token;
    final Map map;
    SuccessNotifier(CallbackTokenListener owner, Token token, Map map)
    {
        this.owner = owner;
        this.token = token;
        this.map = map;
    }
    
    @Override
    public void run() 
    {
        owner.callback.onSuccess(token, map);
    }
}
