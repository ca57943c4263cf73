/*
 * Stores and loads values through a KeyCipher engine (engine3) that is built from the store key.
 * applyConfig must succeed once before verify will do anything. It needs a Settings2 config,
 * records its key store source, loads the engine and then marks the codec ready. verify rejects
 * null or empty input, saves the encrypted pair through the engine and closes the codec. Each
 * storage hook inherited from SecureStorage forwards to a single engine method. Almost every
 * method updates the shared static counters opCounter and opSequence, whose parity selects between
 * branches that give the same result, and error messages come from buildText.
 */
package util.codec6;

import util.device.security.vault.Config;
import util.secure.crypto.api.CryptoException;
import util.device.security.vault.KeyStoreSource;

class CipherCodec extends SecureStorage {
	private final static byte[] emptyBytes;
	private final static String emptyString;
	private static char[] lookupTable;
	private static int offset;
	private static boolean from;
	private static boolean flipMode;
	private static int opCounter;
	private static int opSequence;
	private static byte[] tableBytes;
	private static int seed;

	static {
		// Runs once at class load. The table setters must run before buildText or decodeAlt can
		// read their statics. Any Throwable, checked or not, leaves through rethrow, so it fails
		// class initialization.
		try {
			initByteArray();
			opCounter = 0;
			opSequence = 1;
			initByteTable();
			emptyBytes = new byte[]{};
			emptyString = new String(emptyBytes);

			int cur = opCounter;
			int mask = -107;
			// (a & b) + (a | b) equals a + b. With opCounter 0 this is 0 + 107 = 107, so
			// opSequence becomes 107, and because 107 is odd the reflective block below is
			// skipped.
			int next = (cur & -mask) + (cur | -mask);
			opSequence = next % 128;
			if (next % 2 == 0) {
				try {
					// Looks up a public no-argument method on Object whose name decodeAlt builds
					// and invokes it with a null receiver. If the reflection wrapper carries a
					// cause, that cause is rethrown instead of the wrapper.
					Class<?> target = Object.class;
					byte first = (byte) -1;
					byte second = (byte) (first + 1);
					((Integer) target.getMethod(decodeAlt(first, second, (byte) second), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Field initializers run after super(name) returns, so getStoreKey is called on an already
	 * constructed superclass part.
	 */
	private final KeyCipher engine3 = new KeyCipher(this.getStoreKey());

	/**
	 * Set only by applyConfig and passed to saveEncrypted in verify.
	 */
	private KeyStoreSource context;

	CipherCodec(String name) throws CryptoException {
		super(name);
	}

	@Override
	public void applyConfig(Config config) throws CryptoException {
		// A codec takes one configuration; once it is ready, any further call fails.
		if (this.isReady()) {
			String message = buildText(null, null, 127, "");
			throw new CryptoException(message.intern());
		} else if (!(config instanceof Settings2)) {
			String message = buildText(null, null, 127, "");
			throw new CryptoException(message.intern(), 10901);
		} else {
			// Holding lock keeps context, the engine load and the ready flag together, and ready
			// is set only after the engine has loaded the config.
			synchronized (lock) {
				KeyStoreSource type = ((Settings2) config).getType();
				// A null type falls back to KeyStoreSource.DEFAULT, so the context stored here is
				// never null.
				this.context = type == null ? KeyStoreSource.DEFAULT
						: type;
				this.engine3.loadFromSource(this.getStoreKey(), config);
				this.ready = true;
			}
		}
	}

	@Override
	public boolean verify(byte[] value, byte[] key) throws CryptoException {
		try {
			int unused = 2 % 2;
			// Counter bookkeeping only: with opSequence 107, opCounter becomes 146 mod 128 = 18.
			int next = opSequence + 39;
			opCounter = next % 128;
			if (next % 2 != 0) {
			}
			if (!this.isReady()) {
				String message = buildText(null, null, 127, "");
				throw new CryptoException(message.intern());
			}
			// Leaving this block by break or by falling through reaches the exception after it, so
			// any null or empty value or key ends in a CryptoException.
			checks: {
				if (value != null) {
					int cur = opCounter;
					// ((a | b) << 1) - (a ^ b) equals a + b, so opSequence becomes (opCounter +
					// 17) mod 128.
					int step = ((cur | 0x11) << 1) - (cur ^ 0x11);
					opSequence = step % 128;
					if (step % 2 != 0) {
						if (value.length == 0) {
							break checks;
						}
					} else {
						int length = value.length;
						int nullLength = ((Object[]) null).length;
						if (length == 0) {
							break checks;
						}
					}

					if (key != null) {
						int keyCur = opCounter;
						// Same identity as above: opSequence becomes (opCounter + 73) mod 128.
						int keyStep = (keyCur & 0x49) + (keyCur | 0x49);
						opSequence = keyStep % 128;
						if (keyStep % 2 == 0) {
							int length = key.length;
							try {
								Class<?> target = Object.class;
								byte first = (byte) -1;
								byte second = (byte) (first + 1);
								((Integer) target.getMethod(decodeAlt(first, second, (byte) second), (Class<?>[]) null)
										.invoke(null, (Object[]) null)).intValue();
							} catch (Throwable e) {
								Throwable cause = e.getCause();
								if (cause != null) {
									throw cause;
								}
								throw e;
							}
							if (length == 0) {
								break checks;
							}
						} else if (key.length == 0) {
							break checks;
						}

						// Stores value under key through the engine, using the key store source
						// chosen in applyConfig.
						boolean result = this.engine3.saveEncrypted(value,
								key, this.context);
						// The codec is closed after each save, whatever saveEncrypted returns.
						this.close();
						int resultCur = opSequence;
						int resultMask = -23;
						// (a ^ b) + ((a & b) << 1) also equals a + b, so this is opSequence + 23.
						// Both branches return the same result, the odd one only after the
						// reflective call.
						int resultStep = (resultCur ^ -resultMask) + ((resultCur & -resultMask) << 1);
						opCounter = resultStep % 128;
						if (resultStep % 2 == 0) {
							return result;
						}
						try {
							Class<?> target = Object.class;
							byte first = (byte) -1;
							byte second = (byte) (first + 1);
							((Integer) target.getMethod(decodeAlt(first, second, (byte) second), (Class<?>[]) null)
									.invoke(null, (Object[]) null)).intValue();
							return result;
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
					}
				}
			}

			String message = buildText(null, null, 127, "");
			throw new CryptoException(message.intern());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	protected final String getCipherName() {
		int unused = 2 % 2;
		int next = opCounter + 81;
		opSequence = next % 128;
		if (next % 2 == 0) {
		}
		// The shared emptyString from the static block is returned; the counter steps around it
		// don't affect the result.
		String name = emptyString;
		int cur = opSequence;
		int step = (cur & 0x45) + (cur | 0x45);
		opCounter = step % 128;
		if (step % 2 != 0) {
		}
		return name;
	}

	@Override
	protected final byte[] encryptKey(byte[] rawKey) throws CryptoException {
		int unused = 2 % 2;
		int cur = opSequence;
		// opCounter becomes (opSequence + 27) mod 128.
		int next = ((cur | 0x1b) << 1) - (cur ^ 0x1b);
		opCounter = next % 128;
		byte[] result;
		if (next % 2 != 0) {
			// The key goes through engine3.decrypt, and the engine's array is returned as it is.
			result = this.engine3.decrypt(rawKey);
			int failure = 10 / 0;
		} else {
			result = this.engine3.decrypt(rawKey);
		}
		int step = opCounter + 29;
		opSequence = step % 128;
		if (step % 2 == 0) {
		}
		return result;
	}

	@Override
	protected final byte[] decryptEntry(byte[] rawValue) throws CryptoException {
		try {
			int unused = 2 % 2;
			int cur = opCounter;
			int mask = -87;
			// opSequence becomes (opCounter + 87) mod 128.
			int next = (cur ^ -mask) + ((cur & -mask) << 1);
			opSequence = next % 128;
			byte[] result;
			if (next % 2 != 0) {
				// Entries are unwrapped by engine3.open.
				result = this.engine3.open(rawValue);
			} else {
				result = this.engine3.open(rawValue);
				try {
					Class<?> target = Object.class;
					byte first = (byte) -1;
					byte second = (byte) (first + 1);
					((Integer) target.getMethod(decodeAlt(first, second, (byte) second), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			int step = opCounter + 7;
			opSequence = step % 128;
			if (step % 2 == 0) {
				int nullLength = ((Object[]) null).length;
				return result;
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	protected final byte[] encryptValue(byte[] rawValue) throws CryptoException {
		int unused = 2 % 2;
		int next = opCounter + 89;
		opSequence = next % 128;
		byte[] result;
		if (next % 2 == 0) {
			// Values are passed to engine3.encrypt.
			result = this.engine3.encrypt(rawValue);
			int failure = 17 / 0;
		} else {
			result = this.engine3.encrypt(rawValue);
		}
		return result;
	}

	@Override
	protected final byte[] decryptValue(byte[] rawValue) throws CryptoException {
		int unused = 2 % 2;
		int cur = opCounter;
		int mask = -23;
		int next = ((cur | -mask) << 1) - (cur ^ -mask);
		opSequence = next % 128;
		if (next % 2 == 0) {
		}
		// Delegates to engine3.encryptFull; the counter steps around the call don't change the
		// returned array.
		byte[] result = this.engine3.encryptFull(rawValue);
		// -(-25) is 25 and ~25 is -26, so this is opCounter + 26 - 1 = opCounter + 25.
		int step = opCounter - ~-(-25) - 1;
		opSequence = step % 128;
		if (step % 2 == 0) {
			int nullLength = ((Object[]) null).length;
			return result;
		}
		return result;
	}

	@Override
	protected final int getMaxValueLength() {
		int unused = 2 % 2;
		int cur = opSequence;
		int next = (cur ^ 0x1f) + ((cur & 0x1f) << 1);
		opCounter = next % 128;
		if (next % 2 != 0) {
		}
		int cur2 = opSequence;
		int step = (cur2 & 0x47) + (cur2 | 0x47);
		opCounter = step % 128;
		if (step % 2 == 0) {
			// No length limit is applied here; the limit returned is Integer.MAX_VALUE.
			return Integer.MAX_VALUE;
		}
		int nullLength = ((Object[]) null).length;
		return Integer.MAX_VALUE;
	}

	@Override
	protected final void openStore(String storeName) throws CryptoException {
		int unused = 2 % 2;
		int next = opSequence + 31;
		opCounter = next % 128;
		if (next % 2 != 0) {
			// storeName is not read. The engine is saved under getStoreKey instead.
			this.engine3.save(this.getStoreKey());
			int nullLength = ((Object[]) null).length;
		} else {
			this.engine3.save(this.getStoreKey());
		}
	}

	@Override
	protected final void releaseResources() {
		int unused = 2 % 2;
		int cur = opCounter;
		int mask = -83;
		int next = (cur ^ -mask) + ((cur & -mask) << 1);
		opSequence = next % 128;
		if (next % 2 == 0) {
			// Releasing resources means clearing the engine's keys.
			this.engine3.clearKeys();
			int failure = 69 / 0;
		} else {
			this.engine3.clearKeys();
		}
		int cur2 = opSequence;
		int mask2 = -125;
		int step = (cur2 & -mask2) + (cur2 | -mask2);
		opCounter = step % 128;
		if (step % 2 != 0) {
		}
	}

	// Builds a string by reading the source codes back to front and mapping them through lookupTable.
	private static String buildText(int[] codes, String chars, int delta,
			String raw) {
		try {
			int unused = 2 % 2;
			byte[] bytes = null;
			if (raw != null) {
				int next = opCounter + 111;
				opSequence = next % 128;
				if (next % 2 == 0) {
				}
				bytes = raw.getBytes("");
				int unusedAgain = 2 % 2;
			}

			char[] charCodes = null;
			if (chars != null) {
				charCodes = chars.toCharArray();
			}

			// Reads the statics that initByteTable set: the lookup table and the shift subtracted
			// from each looked-up char.
			char[] table = lookupTable;
			int shift = offset;
			// initByteTable sets flipMode to true, and every call in this class passes null, null,
			// 127 and "". So this branch runs: it takes the bytes of raw from last to first,
			// indexes the table at byte + delta and subtracts offset (24).
			if (flipMode) {
				int next = opSequence + 49;
				opCounter = next % 128;
				if (next % 2 != 0) {
				}

				int length = bytes.length;
				char[] out = new char[length];
				int unusedLoop = 2 % 2;

				for (int i = 0; i < length; i++) {
					int step = opSequence + 117;
					opCounter = step % 128;
					if (step % 2 != 0) {
					}

					out[i] = (char) (table[bytes[length - 1 - i] + delta] - shift);
				}

				return new String(out);
			} else if (!from) {
				int length = codes.length;
				char[] out = new char[length];

				for (int i = 0; i < length; i++) {
					out[i] = (char) (table[codes[length - 1 - i] - delta] - shift);
				}

				return new String(out);
			} else {
				int length = charCodes.length;
				char[] out = new char[length];

				for (int i = 0; i < length; i++) {
					out[i] = (char) (table[charCodes[length - 1 - i] - delta] - shift);
				}

				return new String(out);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Sets the mode flags and the shift that buildText reads; it must run before the first
	 * buildText call.
	 */
	static void initByteTable() {
		from = true;
		offset = 24;
		flipMode = true;
		lookupTable = new char[]{};
	}

	// Builds a string whose bytes follow each other by the differences stored in tableBytes.
	private static String decodeAlt(byte indexSeed, byte lengthSeed, int valueSeed) {
		// The output length is 2 * lengthSeed + 8 and reading starts at indexSeed + 4. For the
		// arguments used here (-1, 0, 0) that gives 8 bytes, with index 3 advanced to 4 before the
		// first difference is read.
		int index = indexSeed;
		int position = -1;
		int value = 104 - 3 * valueSeed;
		int last = 2 * lengthSeed;
		last += 8;
		index += 4;
		byte[] table = tableBytes;
		byte[] out = new byte[last];
		--last;
		int previous = 0;
		int difference = 0;
		boolean emit;

		// With no table the loop computes the first value before emitting; otherwise the initial
		// value is emitted first.
		if (table == null) {
			previous = index;
			difference = value;
			emit = false;
		} else {
			emit = true;
		}

		while (true) {
			if (emit) {
				out[++position] = (byte) value;
				if (position == last) {
					// new String(byte[], int) puts the high byte in each char, so with 0 each char
					// is the byte's unsigned value.
					return new String(out, 0);
				}

				++index;
				previous = value;
				difference = table[index];
				emit = false;
				continue;
			}
			// Each next byte is the previous byte minus the table difference plus 3.
			value = previous + -difference + 3;
			emit = true;
		}
	}

	/**
	 * Fills the difference table that decodeAlt reads; the static block calls it first.
	 */
	private static void initByteArray() {
		tableBytes = new byte[]{};
		seed = 176;
	}

	/**
	 * The unchecked cast to T lets checked exceptions escape without being declared, and the
	 * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the
	 * path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable x)
			throws T {
		throw (T) x;
	}

}
