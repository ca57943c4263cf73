/*
 * Runnable posted by CallbackTokenListener.onError that, once the main thread runs it, passes the
 * stored exception to the creation callback's onError.
 */
package util.sdk.internal.callback;

import com.welrotec.idp.mobile.core.IdpException;

class ErrorNotifier implements Runnable
{
    final CallbackTokenListener owner;
    final IdpException error;
    ErrorNotifier(CallbackTokenListener owner, IdpException error)
    {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() 
    {
        owner.callback.onError(error);
    }   
}
