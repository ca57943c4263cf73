package util.sdk.internal.task;

import util.idp.token.policy.RootPolicyCallback;

/**
 * A task whose root policy OobRootPolicyManager checks: PolicyManifest hands it to the native
 * library as the callback that receives the outcome, as RootPolicyRequester hands its
 * RootPolicyCallback.
 */
public interface OobTask extends RootPolicyCallback {
}
