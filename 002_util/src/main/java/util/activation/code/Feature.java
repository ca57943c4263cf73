package util.activation.code;

/**
 * Features that an activation code can enable. Each feature is one bit of the code's serial,
 * counted from the lowest bit of its last byte (see {@link ActivationCode#matchesDevice}).
 */
public enum Feature {
	VIC(0),
	OATH_PROVISIONING(1),
	SECURE_INPUT(2);

	private final int id;

	Feature(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}
}
