/*
 * Builds, once at class initialization, an array that maps each DskppPolicy.PolicyParamType
 * ordinal to a fixed label from 1 to 17, one labeled block per constant. Each block first stores
 * its label and, only if that store succeeds, updates two static int counters by adding a constant
 * and taking the result modulo 128. Every block reads one counter and overwrites the other, so
 * which earlier blocks ran decides every later value. A constant missing from the enum loaded at
 * run time makes its block skip both the store and the update.
 */
package util.dskpp.policy;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy;

/**
 * Switch table for {@link DskppPolicy.PolicyParamType}. Each mapped entry also
 * scrambles the two cursor values, whose results are otherwise unused.
 */
class DskppPolicyCursors {

	/**
	 * Indexed by ordinal and sized from values() at run time, so every ordinal the loaded enum has
	 * is in bounds; any slot no block fills keeps 0, because a new int array starts zeroed.
	 */
	static final int[] $SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType;
	/**
	 * Both counters stay in 0..127: each update adds a positive constant below 128 to a value
	 * already in that range, so the sum stays below 256 and the modulo never sees a negative
	 * number.
	 */
	private static int cursor;
	private static int pendingCursor;

	static {
		cursor = 0;
		// Set before any block runs, because the first block reads pendingCursor and starts from
		// this 1.
		pendingCursor = 1;
		$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType = new int[DskppPolicy.PolicyParamType.values().length];
		modeEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.MODE.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
				// A NoSuchFieldError means the loaded enum has no such constant; the break leaves
				// the slot at 0 and skips the counter update, so later blocks start from values
				// this block never touched.
				break modeEntry;
			}
			int current = pendingCursor;
			int step = -25;
			int xorPart = current ^ -step;
			int negatedStep = -step;
			int unusedMix = current ^ ~negatedStep;
			int carry = -((current & negatedStep) << 1);
			// (a & b) + (a | b) equals a + b, and here a + b is (current ^ 25) + 2 * (current &
			// 25), which is current + 25; with every constant present, pendingCursor 1 gives 26.
			int next = (xorPart & -carry) + (xorPart | -carry);
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		totpTimeIntervalEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.TOTP_TIME_INTERVAL.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
				break totpTimeIntervalEntry;
			}
			int current = cursor;
			int step = -(-73);
			int mask = step & ~-1 | ~0 & ~step;
			int sum = (current & -mask) + (current | -mask);
			// sum is current + 74, and this line yields sum - 1, so the net step is +73: cursor 26
			// gives 99.
			int next = ((sum | -1) << 1) - (sum ^ -1);
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 90 : 38) {
				case 90:
					{
						int padding = 3 >> 5;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		challengeLenEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.CHALLENGE_LEN.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
				break challengeLenEntry;
			}
			int current = cursor;
			int unusedMix = current ^ ~1;
			// The ~ and trailing -1 cancel, leaving (current & 1) + (current | 1), which is
			// current + 1: cursor 26 gives 27, which replaces the 99 that the previous block
			// stored in pendingCursor.
			int next = (current & 1) - ~(current ^ 1 | current & 1) - 1;
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 41 : 87) {
				case 41:
					{
						int base = -4;
						int negatedBase = -base;
						int padding = ((5 | -base) << 1) - ~-(~(5 & negatedBase) & (5 | negatedBase)) - 1;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		pinLenEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.PIN_LEN.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
				break pinLenEntry;
			}
			int current = cursor;
			int unusedMix = current ^ ~21;
			// Same AND-plus-OR identity, so the result is current + 21: 26 gives 47.
			int next = (current & 0x15) + (current ^ 0x15 | current & 0x15);
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 26 : 51) {
				case 51:
					{
						int padding = 2 % 2;
						break;
					}
				default:
					{
						int base = -3;
						int inverted = ~(base & ~0) & (base | 0xffffffff);
						int sum = (2 ^ -inverted) + ((2 & -inverted) << 1);
						int offset = -1;
						int padding = ((sum | offset) << 1) - (sum ^ offset);
						break;
					}
			}
		}
		maxAttacksEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.MAX_ATTACKS.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
				break maxAttacksEntry;
			}
			int current = cursor;
			int step = -115;
			int negatedStep = -step;
			int unusedMix = current ^ ~negatedStep;
			int andPart = current & negatedStep;
			int orPart = current | -step;
			// XOR plus the shifted AND adds andPart and orPart, which is current + 115: 26 gives
			// 141, reduced to 13.
			int next = (andPart ^ orPart) + ((andPart & orPart) << 1);
			pendingCursor = next % 128;
			if (next % 2 == 0) {}
			int padding = 2 % 2;
		}
		pinUseChangesEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.PIN_USE_CHANGES.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
				break pinUseChangesEntry;
			}
			int current = pendingCursor;
			int step = ~-(-91);
			// Twice the OR minus the XOR is current + 92, and ~-1 is 0, so the net step is +91: 13
			// gives 104.
			int next = ((current | -step) << 1) - (current ^ -step) - ~-1 - 1;
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		attackDelayEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.ATTACK_DELAY.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
				break attackDelayEntry;
			}
			int current = pendingCursor;
			int step = -39;
			int negatedStep = -step;
			int unusedMix = current ^ ~negatedStep;
			int operand = -step;
			// The nested negations and ~ reduce to (current & 39) + (current | 39), which is
			// current + 39: pendingCursor 13 gives 52.
			int next = (current & negatedStep) - ~-(-(current ^ operand | current & operand)) - 1;
			cursor = next % 128;
			switch (next % 2 != 0 ? 0 : 1) {
				case 0:
					{
						int padding = 3 >>> 3;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		secureModeEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.SECURE_MODE.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
				break secureModeEntry;
			}
			int current = cursor;
			int step = -(-123);
			// The masked expression equals ~123, so subtracting it and then 1 adds 123: cursor 52
			// gives 175, reduced to 47.
			int next = current - (~(step & ~0) & (step | 0xffffffff)) - 1;
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 0 : 1) {
				case 1:
					{
						int padding = 2 % 2;
						break;
					}
				default:
					{
						int padding = 5 >> 5;
						break;
					}
			}
		}
		passCodeLenEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.PASS_CODE_LEN.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
				break passCodeLenEntry;
			}
			int current = cursor;
			int step = -(-69);
			// Evaluates to 70; the trailing -1 on the next line makes the step +69, so 52 gives
			// 121.
			int operand = -(~(step & ~0) & (step | 0xffffffff));
			int next = (current ^ operand) + ((current & operand) << 1) - ~-1 - 1;
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 54 : 95) {
				case 54:
					{
						int padding = 4 % 2;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		otpProtectiveSuspendEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.OTP_PROTECTIVE_SUSPEND.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
				break otpProtectiveSuspendEntry;
			}
			int current = cursor;
			int step = -115;
			// XOR plus the shifted AND is current + 115: cursor 52 gives 167, reduced to 39.
			int next = (current ^ -step) + ((current & -step) << 1);
			pendingCursor = next % 128;
			switch (next % 2 == 0 ? 0 : 1) {
				case 0:
					{
						int padding = 4 >> 3;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		policyLevelEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.POLICY_LEVEL.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
				break policyLevelEntry;
			}
			// pendingCursor 39 plus 109 is 148, reduced to 20.
			int next = pendingCursor + 109;
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		transactionSignEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.TRANSACTION_SIGN.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
				break transactionSignEntry;
			}
			int current = pendingCursor;
			int step = -63;
			int negatedStep = -step;
			int unusedMix = current ^ ~negatedStep;
			int andPart = current & negatedStep;
			int operand = -step;
			int orPart = -(current ^ operand | current & operand);
			// -orPart is current | 63, so the sum is current + 63: 39 gives 102.
			int next = (andPart ^ -orPart) + ((andPart & -orPart) << 1);
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		trivialPinAllowedEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.TRIVIAL_PIN_ALLOWED.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
				break trivialPinAllowedEntry;
			}
			int current = pendingCursor;
			int step = -91;
			int negatedStep = -step;
			int shifted = (current ^ negatedStep | current & negatedStep) << 1;
			int xorPart = current ^ -step;
			// shifted minus xorPart is twice the OR minus the XOR, which is current + 91: 39 gives
			// 130, reduced to 2.
			int next = (shifted ^ -xorPart) + ((shifted & -xorPart) << 1);
			cursor = next % 128;
			switch (next % 2 != 0 ? 59 : 33) {
				case 33:
					{
						int padding = 2 % 2;
						break;
					}
				default:
					{
						int padding = 2 >>> 2;
						break;
					}
			}
		}
		numericOnlyPinAllowedEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.NUMERIC_ONLY_PIN_ALLOWED.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
				break numericOnlyPinAllowedEntry;
			}
			// The parenthesised value is ~105, so subtracting it and then 1 adds 105: 39 gives
			// 144, reduced to 16.
			int next = pendingCursor - (0x69 & ~-1 | ~0 & ~105) - 1;
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		pinVerificationActiveEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.PIN_VERIFICATION_ACTIVE.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
				break pinVerificationActiveEntry;
			}
			int current = pendingCursor;
			int step = -17;
			int negatedStep = -step;
			// The ~- and the trailing -1 cancel, leaving twice the OR minus the XOR, which is
			// current + 17: 39 gives 56.
			int next = ((current | -step) << 1) - ~-(current & ~negatedStep | negatedStep & ~current) - 1;
			cursor = next % 128;
			if (next % 2 != 0) {}
			int padding = 2 % 2;
		}
		otpComplexityEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.OTP_COMPLEXITY.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
				break otpComplexityEntry;
			}
			int current = cursor;
			int step = -25;
			int negatedStep = -step;
			int operand = -step;
			// The subtracted term equals current ^ 25, so the result is current + 25: cursor 56
			// gives 81.
			int next = ((current ^ negatedStep | current & negatedStep) << 1) - (~(current & operand) & (current | operand));
			pendingCursor = next % 128;
			if (next % 2 == 0) {}
			int padding = 2 % 2;
		}
		pinCachingEntry: {
			try {
				$SwitchMap$com$welrotec$idp$mobile$otp$provisioning$DskppPolicy$PolicyParamType[DskppPolicy.PolicyParamType.PIN_CACHING.ordinal()] = 17;
			} catch (NoSuchFieldError e) {
				break pinCachingEntry;
			}
			int current = pendingCursor;
			int step = -45;
			int xorPart = current ^ -step;
			int carry = -((current & -step) << 1);
			// Twice the OR minus the XOR of xorPart and the shifted AND adds them, which is
			// current + 45: pendingCursor 81 gives 126.
			int next = ((xorPart | -carry) << 1) - (xorPart ^ -carry);
			cursor = next % 128;
			switch (next % 2 != 0 ? 1 : 0) {
				case 1:
					{
						int padding = 4 << 4;
						break;
					}
				default:
					{
						int padding = 2 % 2;
						break;
					}
			}
		}
		// Runs after every block, whether or not the constants exist; - ~35 - 1 adds 35, so cursor
		// 126 gives 161, reduced to 33, the value pendingCursor keeps.
		int next = cursor - ~35 - 1;
		pendingCursor = next % 128;
		if (next % 2 == 0) {}
	}
}
