/*
 * Defers a server PIN request: when run, it passes the outer provisioner's context parameters, the
 * PIN policy and the PIN entry callback to the provisioning callback.
 */
package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningCallback;

class ServerPinRequestRunnable implements Runnable {

	@Override
	public void run() {
		// The parameters are read when run executes, not when this object is built.
		callback.onServerPinRequested( outer.context.getParameters(), policy, pinEntry );
	}

	final PinEntryCallback2 pinEntry;

	final DskppPinPolicy policy;

	final DskppProvisioningCallback callback;

	final DskppProvisioner2 outer;

	ServerPinRequestRunnable(DskppProvisioner2 outer1, DskppProvisioningCallback callback1, DskppPinPolicy policy1, PinEntryCallback2 callback2) {
		this.outer = outer1;
		this.callback = callback1;
		this.policy = policy1;
		this.pinEntry = callback2;
	}
}
