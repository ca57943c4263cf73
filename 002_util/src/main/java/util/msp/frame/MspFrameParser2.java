/*
 * Turns raw MSP frame bytes into typed data objects. parse wraps the bytes in an MspFrameParser.
 * parseMspData checks that the payload starts with 0xD1 and passes it to parseData, which reads in
 * order: tag, length, version, 8-byte timestamp, service id, a type byte, a tag-12 app name, then
 * tag/length/value fields up to the end of the data element. It returns CapData or OathData.
 * findField and filterFields query the resulting field list by tag. Error texts come from
 * decodeString, which reads the static tables that initTables fills.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspData;
import com.welrotec.idp.mobile.msp.MspField;
import com.welrotec.idp.mobile.msp.MspFrame;
import com.welrotec.idp.mobile.msp.MspParser;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.codec.TlvReader;
import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.stream.CountingInputStream;
import util.stream.StrictInputStream;

/**
 * Instances hold no state of their own; the only shared state is the static table and mode fields
 * below.
 */
public class MspFrameParser2 implements MspParser {

	private static final String TAG;

	/**
	 * decodeString reads these four fields. reverseMode is checked before useAltTable, so when
	 * both are true the reverse branch is used.
	 */
	private static char[] charTable;
	private static int tableOffset;
	private static boolean useAltTable;
	private static boolean reverseMode;

	static
	{
		// This runs first so that the tables are set before any later static use.
		initTables();
		TAG = MspFrameParser2.class.getSimpleName();
	}

	@Override
	public MspFrame parse(byte[] frame) throws MspException {
		CodecUtil.requireAllNonNull(frame);
		// No content checks happen here; the 0xD1 check and the layout checks run in parseMspData.
		return new MspFrameParser(frame);
	}

	@Override
	public MspData parseMspData(MspFrame mspFrame) throws MspException {
		CodecUtil.requireAllNonNull(mspFrame);
		// The frame must be one built by parse, otherwise the cast throws ClassCastException.
		MspFrameParser frame = (MspFrameParser) mspFrame;
		byte[] payload = frame.getPayload();

		// Check that this is MSP data (first byte 0xD1)
		if ((payload[0] & 0xFF) != 209) {
			throw new MspException(-1, decodeString(null, null, "", 127).intern());
		}

		// Now create data from the frame's payload
		return parseData(payload);
	}

	protected MspData parseData(final byte[] payload) throws MspException {
		CodecUtil.requireAllNonNull(payload);

		try {
			// The counting layer sits under the strict reader so that byte positions can be
			// measured as fields are consumed.
			CountingInputStream cin = new CountingInputStream(new ByteArrayInputStream(payload));
			StrictInputStream pin = new StrictInputStream(cin);

			// Read the Data tag (no need to validate, we've already peeked at it)
			pin.read();

			long pos = cin.getCount();
			int dataLength = TlvReader.readLength(pin, Integer.MAX_VALUE);
			// Bytes taken by the length encoding. For example, count 1 before and 3 after gives
			// lengthSize 2.
			int lengthSize = (int) (cin.getCount() - pos);

			// Make sure the payload holds the tag byte, the length bytes and dataLength bytes of data
			if (payload.length < dataLength + 1 + lengthSize) {
				throw new MspException(-1, decodeString(null, null, "", 127).intern());
			}

			// Next read the version
			int vers = pin.read();
			int version = vers & 0xFF;

			long timestamp = TlvReader.readLong(pin.readBytes(8));

			byte svcId = pin.readByte();
			// Masked to 0..255 so that the nibble shifts below see no sign bits.
			int typeByte = pin.readByte() & 0xFF;
			// High nibble selects the algorithm, low nibble is the type
			int type = typeByte & 0xF;

			// Get the algorithm
			MspBaseAlgorithm algorithm = null;
			// For example, typeByte 0x21 gives high nibble 2, which selects BASE_OATH, and type 1.
			switch ((typeByte >> 4) & 0xF) {
			case 1:
				algorithm = MspBaseAlgorithm.BASE_CAP;
				break;
			case 2:
				algorithm = MspBaseAlgorithm.BASE_OATH;
				break;
			case 3:
				algorithm = MspBaseAlgorithm.BASE_GPF;
				break;
			default:
				// Unknown algorithm
				throw new MspException(-2, decodeString(null, null, "", 127).intern());
			}

			try {
				// Returns -1 for an unmapped type; isSupported rejects that value below.
				int algoId = algorithmCode(algorithm, type);

				// Now read the app name
				int tag = pin.read();
				if (tag != 12) {
					throw new MspException(-1, decodeString(null, null, "", 127).intern());
				}
				int len = TlvReader.readLength(pin, Integer.MAX_VALUE);
				// The name must fit in the payload bytes not yet consumed.
				if (len < 0 || len > payload.length - cin.getCount()) {
					throw new MspException(-1, decodeString(null, null, "", 127).intern());
				}
				byte[] appNameBuf = pin.readBytes(len);
				String appName = new String(appNameBuf, decodeString(null, null, "", 127).intern());

				// End position of the data element in the stream
				long remove = dataLength + 1 + lengthSize;
				// Only some CAP and OATH ids pass this check, so GPF data is rejected here.
				if (!isSupported(algorithm, algoId)) {
					throw new MspException(-2, decodeString(null, null, "", 127).intern());
				}
				// Read the following fields
				List<MspField> fields = readFields(algoId, cin, pin, remove);

				if (algorithm == MspBaseAlgorithm.BASE_CAP) {
					return new CapData(algorithm, type, svcId, appName, timestamp, fields, version, typeByte);
				} else if (algorithm == MspBaseAlgorithm.BASE_OATH) {
					return new OathData(algorithm, type, svcId, appName, timestamp, fields, version, typeByte);
				}
				// Unknown algorithm
				throw new MspException(-2, decodeString(null, null, "", 127).intern());
			} catch (IOException e) {
			}
		} catch (IOException e) {
		}
		// Any IOException from the reads above falls through to this point and becomes error code
		// -1.
		throw new MspException(-1, decodeString(null, null, "", 127).intern());
	}

	/**
	 * Each loop pass reads one field: a tag via readTag, a single length byte (0..255), then that
	 * many value bytes. The check runs before each field, so a field that starts before remove is
	 * read whole.
	 */
	private List<MspField> readFields(int algoId, CountingInputStream cin, StrictInputStream pin, long remove) throws IOException, MspException {
		CodecUtil.requireAllNonNull(cin, pin);

		List<MspField> fields = new ArrayList<>();
		// Read the following fields
		while (cin.getCount() < remove) {
			int fieldTag = TlvReader.readTag(pin, Integer.MAX_VALUE);
			int fieldLen = pin.readByte() & 0xFF;
			byte[] value = pin.readBytes(fieldLen);
			MspField field = new TlvField(fieldTag, toFieldBytes(value));

			// Incomplete fields with tag 0xE3 or 0x9F37 are rejected
			boolean complete = field.isComplete() != MspField.FieldCompleteness.INCOMPLETE;
			// Incomplete fields with any other tag are kept.
			if (!complete && (fieldTag == 227 || fieldTag == 40759)) {
				throw new MspException(-1, decodeString(null, null, "", 127).intern());
			}
			fields.add(field);
		}
		return fields;
	}

	/**
	 * Maps the low nibble to an id: OATH 0..10 gives 32..42, CAP 0..4 gives 16..20, GPF 0..1 gives
	 * 48..49, and anything else gives -1. For example, CAP with type 3 gives 19.
	 */
	private static int algorithmCode(MspBaseAlgorithm baseAlgo, int serviceCode) {
		CodecUtil.requireAllNonNull(baseAlgo);

		if (baseAlgo == MspBaseAlgorithm.BASE_OATH) {
			switch (serviceCode) {
			case 0:
				return 32;
			case 1:
				return 33;
			case 2:
				return 34;
			case 3:
				return 35;
			case 4:
				return 36;
			case 5:
				return 37;
			case 6:
				return 38;
			case 7:
				return 39;
			case 8:
				return 40;
			case 9:
				return 41;
			case 10:
				return 42;
			default:
				return -1;
			}
		}
		if (baseAlgo == MspBaseAlgorithm.BASE_CAP) {
			switch (serviceCode) {
			case 0:
				return 16;
			case 1:
				return 17;
			case 2:
				return 18;
			case 3:
				return 19;
			case 4:
				return 20;
			default:
				return -1;
			}
		}
		if (baseAlgo == MspBaseAlgorithm.BASE_GPF) {
			switch (serviceCode) {
			case 0:
				return 48;
			case 1:
				return 49;
			default:
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Accepts CAP ids 16..19 and OATH ids 32..34 only. CAP type 4 (id 20), OATH types 3..10 and
	 * every GPF id return false.
	 */
	private static boolean isSupported(MspBaseAlgorithm baseAlgo, int algoId) {
		CodecUtil.requireAllNonNull(baseAlgo);
		if (baseAlgo == MspBaseAlgorithm.BASE_CAP) {
			switch (algoId) {
			case 16:
			case 17:
			case 18:
			case 19:
				return true;
			default:
				return false;
			}
		}
		if (baseAlgo == MspBaseAlgorithm.BASE_OATH) {
			switch (algoId) {
			case 32:
			case 33:
			case 34:
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	private static SecureStringImpl toFieldBytes(byte[] value) {
		CodecUtil.requireAllNonNull(value);
		return new SecureStringImpl(value, false);
	}

	/**
	 * Returns the first field with a matching tag, or null. Each element is cast to TlvField, so a
	 * list holding other MspField types throws.
	 */
	protected static MspField findField(List<MspField> fields, int fieldTag) {
		CodecUtil.requireAllNonNull(fields);
		for (MspField field : fields) {
			if (((TlvField) field).getTag() == fieldTag) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Keeps list order and returns a new list, which is empty when no tag matches.
	 */
	protected static List<MspField> filterFields(List<MspField> fields, int fieldTag) {
		CodecUtil.requireAllNonNull(fields);
		List<MspField> filtered = new ArrayList<>();
		for (MspField field : fields) {
			if (((TlvField) field).getTag() != fieldTag) {
				continue;
			}
			filtered.add(field);
		}
		return filtered;
	}

	/**
	 * The mode fields decide the source: the seed bytes, the chars of str, or altStr. Each element
	 * is read from last to first, offset by osc, looked up in charTable, and reduced by
	 * tableOffset.
	 */
	private static String decodeString(String str, int[] altStr, String seed, int osc) {
		try {
			byte buffer[];
			if (null != seed)
				buffer = seed.getBytes("");
			else
				buffer = null;

			char result[];
			if (null != str)
				result = str.toCharArray();
			else
				result = null;

			char newStr[] = null;
			char oscTab[] = charTable;
			int osl = tableOffset;

			// The output length always equals the length of the chosen source.
			if (reverseMode)
				newStr = new char[buffer.length];
			else if (useAltTable)
				newStr = new char[result.length];
			else
				newStr = new char[altStr.length];

			if (reverseMode)
			{
				for (int ii = 0; ii < newStr.length; ii++)
					newStr[ii] = (char)(oscTab[osc + buffer[buffer.length - ii - 1]] - osl);
			}
			else if (useAltTable)
			{
				for (int ii = 0; ii < newStr.length; ii++)
					newStr[ii] = (char)(oscTab[result[result.length - ii - 1] - osc] - osl);
			}
			else
			{
				for (int ii = 0; ii < newStr.length; ii++)
					newStr[ii] = (char)(oscTab[altStr[altStr.length - ii - 1] - osc] - osl);
			}
			return new String(newStr);
		} catch (Throwable t) {
			// Any failure, checked or not, propagates as is, without wrapping.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sets the mode and table fields that decodeString reads.
	 */
	static void initTables()
	{
		tableOffset = 119;
		charTable = new char[] {  };
		reverseMode = true;
		useAltTable = true;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged, and no value is
		// ever returned.
		throw (T) thrown;
	}
}
