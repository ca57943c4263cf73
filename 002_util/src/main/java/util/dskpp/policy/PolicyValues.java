/*
 * Keeps one int per policy parameter so a DskppPolicy can answer from plain fields: setValue
 * writes and getValue reads the field chosen by the parameter's enum ordinal, 0 through 16, and
 * unset parameters read as 0. Any other ordinal makes both methods throw IllegalArgumentException,
 * whose message prefix decodeString rebuilds at run time from the static tables set in the static
 * initializer. decodeString in turn relies on decodeMethodName and on the keyBytes table that init
 * fills first.
 */
package util.dskpp.policy;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy;

public class PolicyValues extends DskppPolicy {
	// one stored value per policy parameter, in the order of the parameter cases
	private int paramValue1 = 0;
	private int paramValue2 = 0;
	private int paramValue3 = 0;
	private int paramValue4 = 0;
	private int paramValue5 = 0;
	private int paramValue6 = 0;
	private int paramValue7 = 0;
	private int paramValue8 = 0;
	private int paramValue9 = 0;
	private int paramValue10 = 0;
	private int paramValue11 = 0;
	private int paramValue12 = 0;
	private int paramValue13 = 0;
	private int paramValue14 = 0;
	private int paramValue15 = 0;
	private int paramValue16 = 0;
	private int paramValue17 = 0;
	private static int offsetKey;
	private static int addKey;
	private static int charKey;
	private static byte[] encodedBytes;
	private static short[] encodedShorts;
	private static byte[] keyBytes;
	private static int keyValue;

	static {
		// init runs before anything else, so keyBytes is in place before decodeMethodName can be
		// reached.
		init();
		encodedBytes = new byte[] { (byte) 116, (byte) 86, (byte) 155, (byte) 127, (byte) 157, (byte) 134, (byte) 154, (byte) 125, (byte) 159, (byte) 127, (byte) 222, (byte) 74, (byte) 141, (byte) 127, (byte) 144, (byte) 145, (byte) 141, (byte) 142, (byte) 137, (byte) 144, (byte) 147, (byte) 167, (byte) 195, (byte) 116, (byte) 86, (byte) 145, (byte) 139, (byte) 142, (byte) 187, (byte) 0 };
		// These keys cancel against decodeString's arguments; for example, offset 1021281060 plus
		// offsetKey -1021281060 gives a table base of 0.
		charKey = 1373341745;
		addKey = 75;
		offsetKey = -1021281060;
	}

	@Override
	public int getValue(DskppPolicy.PolicyParamType paramName) {
		int value;
		// Fields are matched by ordinal, so reordering the enum constants would remap every stored
		// value; a null paramName fails here with NullPointerException.
		switch (paramName.ordinal()) {
		case 0:
			value = paramValue1;
			break;
		case 1:
			value = paramValue2;
			break;
		case 2:
			value = paramValue3;
			break;
		case 3:
			value = paramValue4;
			break;
		case 4:
			value = paramValue5;
			break;
		case 5:
			value = paramValue6;
			break;
		case 6:
			value = paramValue7;
			break;
		case 7:
			value = paramValue8;
			break;
		case 8:
			value = paramValue9;
			break;
		case 9:
			value = paramValue10;
			break;
		case 10:
			value = paramValue11;
			break;
		case 11:
			value = paramValue12;
			break;
		case 12:
			value = paramValue13;
			break;
		case 13:
			value = paramValue14;
			break;
		case 14:
			value = paramValue15;
			break;
		case 15:
			value = paramValue16;
			break;
		case 16:
			value = paramValue17;
			break;
		default:
			// The message is decoded only on this failure path, and the parameter is appended to
			// it.
			throw new IllegalArgumentException(decodeString((byte) 0, -45, (short) 114, 1021281060, -1373341676).intern() + paramName);
		}
		return value;
	}

	public void setValue(DskppPolicy.PolicyParamType paramName, int value) {
		switch (paramName.ordinal()) {
		case 0:
			paramValue1 = value;
			break;
		case 1:
			paramValue2 = value;
			break;
		case 2:
			paramValue3 = value;
			break;
		case 3:
			paramValue4 = value;
			break;
		case 4:
			paramValue5 = value;
			break;
		case 5:
			paramValue6 = value;
			break;
		case 6:
			paramValue7 = value;
			break;
		case 7:
			paramValue8 = value;
			break;
		case 8:
			paramValue9 = value;
			break;
		case 9:
			paramValue10 = value;
			break;
		case 10:
			paramValue11 = value;
			break;
		case 11:
			paramValue12 = value;
			break;
		case 12:
			paramValue13 = value;
			break;
		case 13:
			paramValue14 = value;
			break;
		case 14:
			paramValue15 = value;
			break;
		case 15:
			paramValue16 = value;
			break;
		case 16:
			paramValue17 = value;
			break;
		default:
			// Same message as in getValue, so both methods reject an unknown ordinal the same way.
			throw new IllegalArgumentException(decodeString((byte) 0, -45, (short) 114, 1021281060, -1373341676).intern() + paramName);
		}
	}

	private static String decodeString(byte xorKey, int length, short shift, int offset, int firstChar) {
		try {
			StringBuilder result = new StringBuilder();
			// For the calls in this class, -45 plus addKey 75 gives a count of 30, so the
			// table-length branch is skipped.
			int count = length + addKey;
			// a count of -1 means the real length is stored in the table
			boolean lengthFromTable = count == -1;
			if (lengthFromTable) {
				if (encodedBytes != null) {
					count = (byte) (encodedBytes[offset + offsetKey] + addKey);
				} else {
					count = (short) (encodedShorts[offset + offsetKey] + addKey);
				}
			}
			if (count > 0) {
				// The walk starts at the end of the run: 1021281060 + 30 - 2 - 1021281060 = 28,
				// and the loop then reads 29 entries, from 28 down to 0.
				int index = offset + count - 2 + offsetKey + (lengthFromTable ? 1 : 0);
				char c = (char) (firstChar + charKey);
				result.append(c);
				for (int k = 1; k < count; k++) {
					if (encodedBytes != null) {
						// Each char is the previous char plus a shifted, xored table entry, so the
						// entries act as running deltas.
						c += (byte) (encodedBytes[index--] + shift) ^ xorKey;
					} else {
						c += (short) (encodedShorts[index--] + shift) ^ xorKey;
					}
					result.append(c);
				}
			}
			try {
				Class c = Object.class;
				byte key = (byte) 0;
				// Looks up a public no-argument method on Object, named by decodeMethodName, and
				// invokes it on the builder to obtain the String.
				return (String) c.getMethod(decodeMethodName(key, (byte) (key | 6), (byte) 0), null).invoke(result, null);
			} catch (Throwable e) {
				// Reflective invocation wraps the target's exception, so the cause is rethrown in
				// its place when present.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
		} catch (Throwable undeclared) {
			// sneakyThrow rethrows any throwable without a throws clause; its return type lets
			// this line be written as a throw.
			throw sneakyThrow(undeclared);
		}
	}

	private static String decodeMethodName(int count, int index, byte seed) {
		// With the arguments 0, 6 and 0 from decodeString, value starts at 116, the buffer holds 8
		// bytes, and index becomes 10.
		int value = 116 - 12 * seed;
		int size = 2 * count;
		size += 8;
		int position = 0;
		byte[] table = keyBytes;
		index += 4;
		byte[] result = new byte[size];
		size--;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null) {
			previous = value;
			delta = index;
			emit = false;
		} else {
			emit = true;
		}
		// The passes alternate: an emit pass writes value, advances index and reads the next
		// delta, and the next pass sets value to previous - delta + 3. Deltas come from
		// keyBytes[11] through [17], and the loop stops after writing position 7.
		while (true) {
			if (emit) {
				index++;
				result[position] = (byte) value;
				if (position == size) {
					// Each byte becomes one char with a high byte of 0.
					return new String(result, 0);
				}
				previous = value;
				position++;
				delta = table[index];
				emit = false;
				continue;
			}
			value = previous + -delta + 3;
			emit = true;
		}
	}

	private static void init() {
		keyBytes = new byte[] { 81, -116, -124, -42, 10, -15, 14, 40, -41, 14, 2, 8, 31, -30, 5, 12, -2, 10 };
		keyValue = 206;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates unchanged and the method never
		// returns normally.
		throw (T) thrown;
	}

}
