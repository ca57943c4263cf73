/*
 * Builds and holds a device fingerprint secret. reset chooses which telephony identifiers to
 * collect, then appends custom data, the soft part and the hardware part through overridable
 * hooks, and keeps the collected bytes. The constructor collects once, and later reset calls
 * recollect only when refresh is set or after wipe. getData hands out clones, while wipe and
 * destroy scramble the held secret.
 */
package util.device.identity;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

import util.device.probe.CodecUtil;
import util.devicefingerprint.EnabledFingerprintSource;
import util.idp.core.SecureIdpCore;

/**
 * Device fingerprint secret of a {@link DeviceFingerprintSource}. With variant set, the
 * telephony part is the identifier variant of the given index (see
 * {@link Collector#prepareVariant(int)}) instead of all identifiers.
 */
public class BaseToken extends AbstractFingerprintCollector {

	protected byte[] secret = null;

	private boolean variant;
	private int index;

	protected BaseToken() {
	}

	public BaseToken(DeviceFingerprintSource source) throws DeviceFingerprintException {
		this(source, false, 0);
	}

	public BaseToken(DeviceFingerprintSource source, boolean variant, int index) throws DeviceFingerprintException {
		this.source = source;
		this.variant = variant;
		this.index = index;
		try {
			// With refresh false, the passed index is not used. The stored index applies only when
			// variant is set. IO failures become DeviceFingerprintException 3100.
			reset(false, index);
		} catch (IOException e) {
			throw new DeviceFingerprintException(3100, e, e.getMessage());
		}
	}

	/**
	 * Collects the secret unless it is held already; with refresh the held secret is dropped
	 * first and the identifier variant of the given index is collected.
	 */
	public void reset(boolean refresh, int index) throws IOException, DeviceFingerprintException {
		if (refresh) {
			CodecUtil.scrambleBytes(secret);
			secret = null;
			helper.refresh();
		}
		if (secret == null) {
			// A source with an enabled flag decides for itself, and other sources follow the SDK
			// debug mode. When disabled, no telephony identifiers are added.
			boolean enabled = source instanceof EnabledFingerprintSource
					? ((EnabledFingerprintSource) source).isEnabled() : SecureIdpCore.isDebugMode();
			if (enabled) {
				// A refresh always uses the given index, so reset(true, 2) adds only the slot
				// IMEIs. Without refresh, the constructor's index applies when variant is set, and
				// otherwise all identifiers are added.
				if (refresh || variant) {
					applyIndex(refresh ? index : this.index);
				} else {
					helper.release();
				}
			} else {
				initSource();
			}
			// The hook order fixes the byte order: telephony, then custom data, soft and hardware.
			prepareFingerprint();
			collectFingerprint();
			finalizeFingerprint();
			// Once set, the secret is kept across reset(false, ...) calls until it is wiped or
			// refreshed.
			secret = helper.computeSecret();
		}
	}

	/** Collects the telephony identifier variant of the given index. */
	protected void applyIndex(int index) throws IOException {
		helper.prepareVariant(index);
	}

	/** Starts a collection without telephony identifiers. */
	protected void initSource() {
		helper.refresh();
	}

	protected void prepareFingerprint() throws IOException {
		helper.append(source.getCustomData());
	}

	protected void collectFingerprint() throws IOException {
		if (source.isActive(DeviceFingerprintSource.Type.SOFT)) {
			helper.appendSoft();
		}
	}

	protected void finalizeFingerprint() throws IOException {
		if (source.isActive(DeviceFingerprintSource.Type.HARDWARE_KEY)) {
			helper.appendHardware();
		}
	}

	@Override
	public byte[] getData() {
		// A clone is returned so callers cannot alter the held secret. The result is null after a
		// wipe.
		return secret == null ? null : secret.clone();
	}

	/** Same as {@link #getData()}. */
	public byte[] computeFingerprint() {
		return getData();
	}

	/** Wipes the secret. */
	public void wipe() {
		CodecUtil.scrambleBytes(secret);
		secret = null;
	}

	/** Wipes the secret and the collected data. */
	public void destroy() {
		wipe();
		// The collector is cleared as well, so the next reset starts from empty data.
		helper.refresh();
	}
}
