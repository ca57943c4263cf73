/*
 * Gathers device and subscriber identifiers into one byte buffer that callers can read, reset or
 * pass on. The constructor gets a TelephonyManager through a reflective call on the application
 * context. Each append method then reads one value, either by reflection through names built by
 * decodeLookup or by direct TelephonyManager calls, and writes its bytes to the shared buffer when
 * the value is non-null. The telephony-based readers act only below API level 29, and some only
 * from 26. The static block must set the table and shift before any decoding runs, and the order
 * in which callers invoke the append methods fixes the byte layout, since no separators are
 * written.
 */
package util.device.identity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import util.cipher3.CryptoUtil;
import util.idp.core.ByteCodec;
import util.hex.HexCodec;
import util.device.probe.CodecUtil;
import util.device.probe.DeviceIdReader;

public class DeviceIdentifier {
	
	/**
	 * Captured once per instance; every reflective call on the context uses it as the receiver.
	 */
	private Context context = ApplicationContextHolder.getContext();
	/**
	 * Final and set to null in the static block, so the constructor always takes the reflective
	 * lookup branch.
	 */
	private static final TelephonyManager cachedManager;
	private TelephonyManager telephonyManager;
	/**
	 * Holds every appended value in call order; reset swaps in a new stream instead of clearing
	 * this one.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Subtracted from every character that decodeString produces.
	 */
	private static int charShift;
	private static byte[] lookupTable;
	/**
	 * Base index: lookupOffset + 3 is the start used for every telephony class-name lookup below.
	 */
	private static int lookupOffset;

	static {
		initTable();
		initShift();
		cachedManager = null;
	}

	public DeviceIdentifier(){
		try {
			if(cachedManager != null){
				telephonyManager = cachedManager;
			} else {
				// The service name comes from decodeString, and the class and method names from
				// decodeLookup; the method is then invoked on context with that name.
				String serviceName = decodeString(3, 131, 5, "", true).intern();
				Object service;
				try {
					Class<?> contextClass = Class.forName(decodeLookup((short) lookupTable[26], (byte) lookupTable[16], (byte) lookupTable[26]));
					short methodKey = (short) lookupTable[85];
					service = contextClass.getMethod(decodeLookup(methodKey, (byte) (methodKey - 4), (byte) -lookupTable[25]), String.class)
							.invoke(context, serviceName);
				} catch (Throwable t) {
					// Reflection wraps failures of the called method in an
					// InvocationTargetException, so the cause is rethrown to surface the original
					// error; a throwable with no cause is rethrown as is.
					Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				// A null result leaves telephonyManager null, which every append method checks; an
				// object of another type fails this cast.
				telephonyManager = (TelephonyManager) service;
			}
		} catch (Throwable t) {
			// Rethrows unchanged through sneakyThrow, so checked exceptions leave the constructor
			// without being declared.
			throw sneakyThrow(t);
		}
	}

	@Deprecated
	@SuppressLint("MissingPermission, HardwareIds")
	public void appendDeviceId() throws IOException{
		try {
			if(null != telephonyManager){
				// Levels 29 and above write nothing; below 26 the getter is reached by reflection,
				// and from 26 to 28 through DeviceIdReader.
				if(Build.VERSION.SDK_INT < 29){
					if(Build.VERSION.SDK_INT < 26){
						Object deviceId;
						try {
							// The same reflective getter is invoked twice: once to test for null
							// and once to read the string that is written.
							deviceId = Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]))
									.getMethod(decodeLookup((short) 128, (byte) lookupTable[19], (byte) -lookupTable[25]), (Class<?>[]) null)
									.invoke(telephonyManager, (Object[]) null);
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (cause != null) {
								throw cause;
							}
							throw t;
						}
						if(null != deviceId){
							String value;
							try {
								value = (String) Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]))
										.getMethod(decodeLookup((short) 128, (byte) lookupTable[19], (byte) -lookupTable[25]), (Class<?>[]) null)
										.invoke(telephonyManager, (Object[]) null);
							} catch (Throwable t) {
								Throwable cause = t.getCause();
								if (cause != null) {
									throw cause;
								}
								throw t;
							}
							// getBytes uses the platform default charset, as do the other appends
							// of string values.
							buffer.write(value.getBytes());
						}
					} else {
						DeviceIdReader deviceIdReader = new DeviceIdReader(telephonyManager);
						// getDeviceId is called twice, once for the null test and once for the
						// bytes.
						if(null != deviceIdReader.getDeviceId()){
							buffer.write(deviceIdReader.getDeviceId().getBytes());
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressLint("MissingPermission")
	public void appendMeid() throws IOException{
		try {
			if(null != telephonyManager){
				if(Build.VERSION.SDK_INT < 29){
					// Only levels 26 to 28 write anything; below 26 this method does nothing.
					if(Build.VERSION.SDK_INT >= 26){
						Object meid;
						try {
							Class<?> managerClass = Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]));
							short methodKey = (short) 111;
							// With methodKey 111 the length key is 111 >>> 2 = 27, so decodeLookup
							// builds a method name of 34 - 27 = 7 characters.
							meid = managerClass.getMethod(decodeLookup(methodKey, (byte) (methodKey >>> 2), (byte) -lookupTable[25]), (Class<?>[]) null)
									.invoke(telephonyManager, (Object[]) null);
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (cause != null) {
								throw cause;
							}
							throw t;
						}
						if(null != meid){
							String value;
							try {
								Class<?> managerClass = Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]));
								short methodKey = (short) 111;
								value = (String) managerClass.getMethod(decodeLookup(methodKey, (byte) (methodKey >>> 2), (byte) -lookupTable[25]), (Class<?>[]) null)
										.invoke(telephonyManager, (Object[]) null);
							} catch (Throwable t) {
								Throwable cause = t.getCause();
								if (cause != null) {
									throw cause;
								}
								throw t;
							}
							buffer.write(value.getBytes());
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Writes the MEID of the other slot when the primary MEID matches one of the two slots.
	 */
	@SuppressLint("MissingPermission")
	public void appendMeidFromSlots() throws IOException{
		try {
			if(null != telephonyManager){
				if(Build.VERSION.SDK_INT < 29){
					if(Build.VERSION.SDK_INT >= 26){
						String meid0;
						try {
							Class<?> managerClass = Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]));
							short methodKey = (short) 111;
							meid0 = (String) managerClass.getMethod(decodeLookup(methodKey, (byte) (methodKey >>> 2), (byte) -lookupTable[25]), (Class<?>[]) null)
									.invoke(telephonyManager, (Object[]) null);
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (cause != null) {
								throw cause;
							}
							throw t;
						}
						// Both slot values are read directly, with no reflection, and either may
						// be null.
						String meidDevId0 = telephonyManager.getMeid(0);
						String meidDevId1 = telephonyManager.getMeid(1);
						// If the primary value equals slot 0 (ignoring case), slot 1 is written;
						// if it equals only slot 1, slot 0 is written; if it matches neither,
						// nothing is written. When both slots equal the primary, only slot 1 is
						// written because the first branch wins.
						if(meid0 != null){
							if(meid0.equalsIgnoreCase(meidDevId0)){
								if(null != meidDevId1){
									buffer.write(meidDevId1.getBytes());
								}
							} else if(meid0.equalsIgnoreCase(meidDevId1)){
								if(null != meidDevId0){
									buffer.write(meidDevId0.getBytes());
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@SuppressLint("MissingPermission")
	public void appendImei() throws IOException{
		try {
			if(null != telephonyManager){
				if(Build.VERSION.SDK_INT < 29){
					if(Build.VERSION.SDK_INT >= 26){
						Object imei;
						try {
							imei = Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]))
									.getMethod(decodeLookup((short) 151, (byte) (lookupTable[118] + 1), (byte) -lookupTable[25]), (Class<?>[]) null)
									.invoke(telephonyManager, (Object[]) null);
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (cause != null) {
								throw cause;
							}
							throw t;
						}
						if(null != imei){
							String value;
							try {
								value = (String) Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]))
										.getMethod(decodeLookup((short) 151, (byte) (lookupTable[118] + 1), (byte) -lookupTable[25]), (Class<?>[]) null)
										.invoke(telephonyManager, (Object[]) null);
							} catch (Throwable t) {
								Throwable cause = t.getCause();
								if (cause != null) {
									throw cause;
								}
								throw t;
							}
							buffer.write(value.getBytes());
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Writes the IMEI of the other slot when the primary IMEI matches one of the two slots.
	 */
	@SuppressLint("MissingPermission")
	public void appendImeiFromSlots() throws IOException{
		try {
			if(null != telephonyManager){
				if(Build.VERSION.SDK_INT < 29){
					if(Build.VERSION.SDK_INT >= 26){
						String deviceId;
						try {
							deviceId = (String) Class.forName(decodeLookup((short) (lookupOffset + 3), (byte) lookupTable[26], (byte) lookupTable[26]))
									.getMethod(decodeLookup((short) 151, (byte) (lookupTable[118] + 1), (byte) -lookupTable[25]), (Class<?>[]) null)
									.invoke(telephonyManager, (Object[]) null);
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (cause != null) {
								throw cause;
							}
							throw t;
						}
						// Same slot-matching rule as appendMeidFromSlots, applied to the per-slot
						// IMEI values.
						String imei0 = telephonyManager.getImei(0);
						String imei1 = telephonyManager.getImei(1);
						
						if(deviceId != null){
							if(deviceId.equalsIgnoreCase(imei0)){
								if(null != imei1){
									buffer.write(imei1.getBytes());
								}
							} else if(deviceId.equalsIgnoreCase(imei1)){
								if(null != imei0){
									buffer.write(imei0.getBytes());
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Deprecated
	@SuppressLint("MissingPermission, HardwareIds")
	public void appendSubscriberId() throws IOException{
		// Calls TelephonyManager directly without the reflective step or rethrow wrapper, so any
		// exception from getSubscriberId propagates as thrown.
		if(null != telephonyManager){
			if(Build.VERSION.SDK_INT < 29){
				String subscriber = telephonyManager.getSubscriberId();
				if(null != subscriber){
					buffer.write(subscriber.getBytes());
				}
			}
		}
	}
	
	@SuppressLint("HardwareIds")
	public void appendSecureSetting() throws IOException{
		try {
			ContentResolver cr;
			try {
				// The ContentResolver is obtained from the context by reflection, then a
				// Settings.Secure entry is read under a key from decodeString; a null result
				// (absent entry) writes nothing.
				cr = (ContentResolver) Class.forName(decodeLookup((short) lookupTable[26], (byte) lookupTable[16], (byte) lookupTable[26]))
						.getMethod(decodeLookup((short) lookupTable[94], (byte) lookupTable[6], (byte) -lookupTable[25]), (Class<?>[]) null)
						.invoke(context, (Object[]) null);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw cause;
				}
				throw t;
			}
			String value = Settings.Secure.getString(cr, decodeString(6, 127, 10, "", true).intern());
			if(null != value){
				buffer.write(value.getBytes());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public String computeFingerprint(){
		try {
			StringBuilder sb = new StringBuilder();
			String contextValue;
			try {
				// Concatenates a string from a reflective getter on the context, Build.MODEL and a
				// decoded constant. It then encodes the result in a charset named by decodeString,
				// digests the bytes with CryptoUtil under an algorithm name from decodeString and
				// returns the digest as hex.
				contextValue = (String) Class.forName(decodeLookup((short) lookupTable[26], (byte) lookupTable[16], (byte) lookupTable[26]))
						.getMethod(decodeLookup((short) 138, (byte) lookupTable[35], (byte) -lookupTable[25]), (Class<?>[]) null)
						.invoke(context, (Object[]) null);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw cause;
				}
				throw t;
			}
			sb.append(contextValue).append(Build.MODEL).append(decodeString(13, 92, 40, "", true).intern());
			byte[] emptyBytes = null;
			try{
				byte[] emptyBytes2 = sb.toString().getBytes(decodeString(3, 92, 5, "", false).intern());
				byte[] digest = CryptoUtil.digest(decodeString(3, 84, 7, "", false).intern(), emptyBytes2, 0, emptyBytes2.length);
				emptyBytes = digest;
			} catch (UnsupportedEncodingException e){
				// the digest stays null
			}
			return (HexCodec.bytesToHex(emptyBytes));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void appendEncodedFingerprint() throws IOException{
		try {
			// The fingerprint is computed first and passed to ByteCodec.encode along with a string
			// obtained in two reflective steps: a getter on the context returns a handle, and a
			// getter on that handle returns the string.
			String deviceFingerprint = computeFingerprint();
			ByteCodec byteCodec = ByteCodec.INSTANCE;
			Object handle;
			try {
				handle = Class.forName(decodeLookup((short) lookupTable[26], (byte) lookupTable[16], (byte) lookupTable[26]))
						.getMethod(decodeLookup((short) 87, (byte) lookupTable[19], (byte) -lookupTable[25]), (Class<?>[]) null)
						.invoke(context, (Object[]) null);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw cause;
				}
				throw t;
			}
			String resolvedValue;
			try {
				resolvedValue = (String) Class.forName(decodeLookup((short) 117, (byte) lookupTable[85], (byte) lookupTable[31]))
						.getMethod(decodeLookup((short) 97, (byte) lookupTable[76], (byte) -lookupTable[25]), (Class<?>[]) null)
						.invoke(handle, (Object[]) null);
			} catch (Throwable t) {
				Throwable cause = t.getCause();
				if (cause != null) {
					throw cause;
				}
				throw t;
			}
			byte[] encoded = byteCodec.encode(resolvedValue, deviceFingerprint);
			// The encoded bytes are appended raw, with no length prefix or separator.
			buffer.write(encoded);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	void sendBuffer() {
		// Hands the buffer object itself to DataSender.
		new DataSender().send(buffer);
	}

	public void append(byte[] data) throws IOException{
		if(null != data){
			// Cloning keeps the caller's array out of scrambleBytes. ByteArrayOutputStream.write
			// copies the bytes in, so scrambling the clone afterwards leaves the buffer intact.
			// The finally block scrambles the clone even when write throws.
			byte[] bytesToWrite = data.clone();
			try{
				buffer.write(bytesToWrite);
			} finally {
				CodecUtil.scrambleBytes(bytesToWrite);
			}
		}
	}

	public byte[] getCollectedBytes(){
		byte[] outByteArray = null; 
		// Never returns null: an empty buffer yields a new zero-length array, otherwise a fresh
		// copy of the contents.
		if(0 == buffer.size()){
			outByteArray = new byte[]{};
		} else {
			outByteArray = buffer.toByteArray();
		}
		return outByteArray;
	}

	public void reset() {
		// Arrays already returned by getCollectedBytes are separate copies, so they keep their
		// contents.
		buffer = new ByteArrayOutputStream();
	}

	// Shifts every char, rotates the result left by the given count and optionally reverses it.
	private static String decodeString(int rotation, int offset, int length, String encoded, boolean reverse) {
		// Reads the first length characters of encoded, adds offset to each and then subtracts
		// charShift.
		char[] source = encoded != null ? encoded.toCharArray() : null;
		char[] decoded = new char[length];
		for(int i = 0; i < length; i++){
			decoded[i] = (char) (offset + source[i]);
			decoded[i] -= charShift;
		}
		// Example with length 5 and rotation 3: "abcde" becomes "deabc", since copy[0..2] lands at
		// positions 2..4 and copy[3..4] at positions 0..1.
		if(rotation > 0){
			char[] copy = new char[length];
			System.arraycopy(decoded, 0, copy, 0, length);
			System.arraycopy(copy, 0, decoded, length - rotation, rotation);
			System.arraycopy(copy, rotation, decoded, 0, length - rotation);
		}
		// Applied after the rotation, so the example above becomes "cbaed".
		if(reverse){
			char[] reversed = new char[length];
			for(int i = 0; i < length; i++){
				reversed[i] = decoded[length - i - 1];
			}
			decoded = reversed;
		}
		return new String(decoded);
	}

	static void initShift() {
		charShift = 24;
	}
	
	// Builds a class or member name from the lookup table, each byte derived from the previous one.
	private static String decodeLookup(short start, byte lengthKey, byte seed){
		// The output has 34 - lengthKey bytes. The first is 3 * seed + 97, and each later byte is
		// the previous one plus table[start + 3 + k] - 2 for byte k. For example, seed 0 gives 97,
		// and a table entry of 5 at start + 4 makes the second byte 100.
		int index = start;
		byte[] table = lookupTable;
		int value = 3 * seed;
		value += 97;
		int position = 0;
		index += 4;
		int length = 34 - lengthKey;
		byte[] out = new byte[length];
		int last = length - 1;
		int previous = 0;
		int delta = 0;
		boolean emit;
		// With no table, the loop starts in the non-emit state, so the first byte becomes (start +
		// 4) + (length - 1) - 2 instead of the seed value.
		if(table == null){
			previous = index;
			delta = last;
			emit = false;
		} else {
			emit = true;
		}
		while(true){
			if(emit){
				out[position] = (byte) value;
				if(position++ == last){
					// The hibyte constructor maps each byte to a char with high byte 0, so values
					// are read as 0 to 255.
					return new String(out, 0);
				}
				previous = value;
				delta = table[index];
				emit = false;
				continue;
			}
			index++;
			value = previous + delta - 2;
			emit = true;
		}
	}

	private static void initTable() {
		lookupTable = new byte[]{};
		// Sets the table that decodeLookup and the append methods index, and the offset for the
		// telephony class lookups.
		lookupOffset = 51;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the throwable leaves as its real type. The
		// RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
		// sees that path end.
		throw (T) thrown;
	}

}
