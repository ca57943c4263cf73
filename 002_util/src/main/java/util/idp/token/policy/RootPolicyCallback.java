/*
 * JNA callback with one int argument; the library reports a root policy result by calling invoke.
 */
package util.idp.token.policy;

import com.sun.jna.Callback;

/**
 * Native callback through which the SDK's native library reports the outcome of a root policy
 * request.
 */
public interface RootPolicyCallback extends Callback {

    void invoke(int result);
}
