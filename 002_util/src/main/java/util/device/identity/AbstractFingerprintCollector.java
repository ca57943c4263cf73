/*
 * Gives fingerprint builders a shared Collector that appends device identifiers, custom data and
 * native fingerprint parts into one DeviceIdentifier buffer. Subclasses set source and read the
 * bytes back through getData. Data accumulates until refresh, so the order of the append calls
 * decides the resulting bytes.
 */
package util.device.identity;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

/**
 * Collects the device data of a device fingerprint from the sources of a
 * {@link DeviceFingerprintSource}.
 */
public abstract class AbstractFingerprintCollector {

	protected DeviceFingerprintSource source;

	/**
	 * One collector per instance, whose contents persist across calls until refresh.
	 */
	protected final Collector helper = new Collector();

	/**
	 * @return the collected fingerprint data.
	 */
	public abstract byte[] getData();

	/**
	 * Gathers the device data into one buffer through a {@link DeviceIdentifier}.
	 */
	protected static final class Collector {

		private final DeviceIdentifier identifier = new DeviceIdentifier();

		/** Adds the telephony identifiers of the device (device binding). */
		public void prepare() throws IOException {
			// The order becomes part of the collected bytes, so changing it changes every
			// fingerprint built from them.
			identifier.appendDeviceId();
			identifier.appendImei();
			identifier.appendMeid();
			identifier.appendSubscriberId();
		}

		/** Same as {@link #prepare()}. */
		public void release() throws IOException {
			prepare();
		}

		/**
		 * Adds one telephony identifier only, as devices of older system versions reported it:
		 * 1 device id, 2 IMEI of the slots, 3 MEID of the slots, 4 subscriber id.
		 */
		public void prepareVariant(int index) throws IOException {
			switch (index) {
				case 1:
					identifier.appendDeviceId();
					break;
				case 2:
					identifier.appendImeiFromSlots();
					break;
				case 3:
					identifier.appendMeidFromSlots();
					break;
				case 4:
					identifier.appendSubscriberId();
					break;
				// Any other index adds nothing, which leaves only the parts appended later.
				default:
					break;
			}
		}

		/** Adds the software fingerprint (secure setting of the device). */
		public void appendSoft() throws IOException {
			identifier.appendSecureSetting();
		}

		/** Adds the fingerprint encoded by the SDK's native library. */
		public void appendHardware() throws IOException {
			identifier.appendEncodedFingerprint();
		}

		public void append(byte[] data) throws IOException {
			identifier.append(data);
		}

		public byte[] collectData() {
			return identifier.getCollectedBytes();
		}

		/** Same as {@link #collectData()}. */
		public byte[] computeSecret() {
			return collectData();
		}

		/** Drops the data collected so far. */
		public void refresh() {
			identifier.reset();
		}
	}
}
