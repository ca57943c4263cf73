/*
 * Collects a device fingerprint once, at construction. The inherited helper is first prepared
 * (debug mode only), then receives the source's custom data, then the software and hardware parts
 * the source marks active. The bytes the helper then collects are kept in data until finalizeData
 * wipes them. Any IOException along the way becomes a DeviceFingerprintException with code 3100.
 */
package util.device.identity;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

import util.device.probe.CodecUtil;
import util.idp.core.SecureIdpCore;

/**
 * Device fingerprint of a {@link DeviceFingerprintSource}: the telephony identifiers while
 * device binding is on, then the custom data, the software and the hardware fingerprint as
 * the source selects them.
 */
public class DefaultFingerprintCollector extends AbstractFingerprintCollector {

	protected byte[] data = null;

	/**
	 * Collects nothing, so data stays null and getData returns null until a subclass fills it.
	 */
	protected DefaultFingerprintCollector() {
	}

	public DefaultFingerprintCollector(DeviceFingerprintSource source) throws DeviceFingerprintException {
		this.source = source;
		try {
			if (SecureIdpCore.isDebugMode()) {
				helper.prepare();
			}
			storeCustomData();
			collectSoftwareFingerprint();
			collectHardwareKey();
		} catch (IOException e) {
			throw new DeviceFingerprintException(3100, e, e.getMessage());
		}
		data = helper.collectData();
	}

	protected void storeCustomData() throws IOException {
		helper.append(source.getCustomData());
	}

	protected void collectSoftwareFingerprint() throws IOException {
		if (source.isActive(DeviceFingerprintSource.Type.SOFT)) {
			helper.appendSoft();
		}
	}

	protected void collectHardwareKey() throws IOException {
		if (source.isActive(DeviceFingerprintSource.Type.HARDWARE_KEY)) {
			helper.appendHardware();
		}
	}

	@Override
	public byte[] getData() {
		// Returns a copy, so callers cannot change or wipe the held bytes; returns null after
		// finalizeData.
		return data == null ? null : data.clone();
	}

	/** Wipes the collected data. */
	public void finalizeData() {
		// Overwrites the array itself before dropping the reference; copies already handed out by
		// getData keep their content.
		CodecUtil.scrambleBytes(data);
		data = null;
	}
}
