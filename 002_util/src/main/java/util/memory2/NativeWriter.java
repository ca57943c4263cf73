/*
 * Manages three groups of JNA native memory blocks: a main group built by allocateNative, a write
 * group rebuilt by writeInt and writeString, and a read group built by readInt. In each group a
 * data block padded by a static constant is allocated, a pointer to its address plus a bias is
 * stored in an eight-byte block, and a third block keeps that eight-byte block's address passed
 * through a masking helper. readInt needs the last blocks of the main and write groups, passes
 * them with its own to a shared binding, then reads an int at the read bias. releaseAll and
 * finalize free all three groups.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.natives.memory.strings.CharCipher;

import java.io.IOException;
import java.nio.charset.Charset;

public class NativeWriter {

	/**
	 * Set once in the static initializer from decodeString; nothing else in this class reads it.
	 */
	public static String text;

	private NativeBuffer headBuffer = null;
	private NativeBuffer bodyBuffer = null;
	private NativeBuffer tailBuffer = null;
	/**
	 * These statics are set once in the static initializer: sizeOffset, elementScale and
	 * countScale pad the head, write and read blocks, while addressBias, writeBias and readBias
	 * are the offsets inside those blocks where pointers aim and data is written or read.
	 */
	private static int sizeOffset;
	private static int addressBias;
	/**
	 * Records the last size passed to writeInt; nothing else in this class reads it.
	 */
	private int length = 0;
	private NativeBuffer writeBuffer = null;
	private NativeBuffer sizeBuffer = null;
	private NativeBuffer scratchBuffer = null;
	private static int elementScale;
	private static int writeBias;
	private NativeBuffer readBuffer = null;
	private NativeBuffer indexBuffer = null;
	private NativeBuffer resultBuffer = null;
	private static int countScale;
	private static int readBias;
	private static long xorKey;

	static {
		// initKey has to run before decodeString, because decodeString reads xorKey.
		initKey();
		text = new String(decodeString("").intern());
		sizeOffset = 109;
		addressBias = 76;
		elementScale = 127;
		writeBias = 94;
		countScale = 145;
		readBias = 90;
	}

	@Override
	protected void finalize() {
		releaseAll();
	}

	/**
	 * Frees the main group; each field is nulled in a finally so its reference is cleared even
	 * when its dispose throws.
	 */
	protected void disposeMain() {
		try {
			try {
				if (headBuffer != null) headBuffer.dispose();
			} finally {
				headBuffer = null;
			}
			try {
				if (bodyBuffer != null) bodyBuffer.dispose();
			} finally {
				bodyBuffer = null;
			}
			try {
				if (tailBuffer != null) tailBuffer.dispose();
			} finally {
				tailBuffer = null;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Splits obj into bytes low byte first, XORs each with the low byte of a rolling mask,
	 * rebuilds the long and stores it at offset 0 of a new block. The mask is updated from the
	 * original byte, so each encoded byte depends on every earlier one.
	 */
	private NativeBuffer wrapLong(long obj) {
		try {
			int mask = 1197549924;
			NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
			byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			// split the value into little-endian bytes
			for (int p = 0; p < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); p++) {
				// Shift binds tighter than &, so this isolates byte p; for obj 0x0102 and p 1 the
				// result is 0x01.
				bytes[p] = (byte) (int) ((obj & 255L << p * 8) >> p * 8);
			}
			// scramble each byte with a rolling mask
			for (int p = 0; p < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); p++) {
				byte original = bytes[p];
				int inverted = ~(0xff & original);
				bytes[p] = (byte) (bytes[p] ^ (byte) (0xff & mask));
				// Subtraction binds tighter than >>>, so carried is mask >>> (31 - p); for p 0
				// that is mask >>> 31.
				int shifted = mask << p % (Native.getNativeSize(int.class) * 8);
				int carried = mask >>> (Native.getNativeSize(int.class) * 8 - 1)
						- p % (Native.getNativeSize(int.class) * 8);
				// inverted is the complement of the unmasked byte, so it is always negative and
				// feeds the original value into the next mask.
				mask = (shifted | carried) * inverted;
			}
			// reassemble the scrambled bytes
			long cnt = 0L;
			for (int p = 0; p < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); p++) {
				cnt |= (long) (0xff & bytes[p]) << p * 8;
			}
			try {
				Object[] args = new Object[2];
				args[1] = cnt;
				args[0] = 0L;
				// setLong is called reflectively at offset 0; the cause of the wrapping exception
				// is rethrown so callers see what setLong itself raised.
				NativeBuffer.class.getMethod("setLong", long.class, long.class).invoke(buf, args);
			} catch (Throwable escape) {
				Throwable cause = escape.getCause();
				if (cause != null) {
					throw cause;
				}
				throw escape;
			}
			return buf;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Any earlier main blocks are disposed first, so repeated calls replace the group rather than
	 * leak it. The tail block ends up holding the body block's address through wrapLong.
	 */
	public void allocateNative() {
		try {
			if (headBuffer != null) {
				try {
					headBuffer.dispose();
				} finally {
					headBuffer = null;
				}
			}
			// The head block is one pointer plus sizeOffset bytes, so a pointer read at
			// addressBias (76) still lies inside it.
			headBuffer = new NativeBuffer(Native.POINTER_SIZE * 1 + sizeOffset);
			if (bodyBuffer != null) {
				try {
					bodyBuffer.dispose();
				} finally {
					bodyBuffer = null;
				}
			}
			bodyBuffer = new NativeBuffer(Native.getNativeSize(long.class) * 1);
			NativeBuffer target = bodyBuffer;
			NativeBuffer source = headBuffer;
			long ptrLong;
			try {
				Object[] args = { source };
				// A static nativeValue method found by reflection is given the head block and
				// returns a long, which is then offset by addressBias.
				ptrLong = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			// For example, a returned value of 1000 gives 1076, which is stored as a pointer at
			// offset 0 of the body block.
			long adjustedPtr = ptrLong + addressBias;
			Object pe;
			try {
				Object[] ctorArgs = { adjustedPtr };
				pe = Class.forName("").getDeclaredConstructor(long.class).newInstance(ctorArgs);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			try {
				Object[] pointerArgs = new Object[2];
				pointerArgs[1] = pe;
				pointerArgs[0] = 0L;
				NativeBuffer.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, pointerArgs);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			if (tailBuffer != null) {
				try {
					tailBuffer.dispose();
				} finally {
					tailBuffer = null;
				}
			}
			NativeBuffer body = bodyBuffer;
			long tailVal;
			try {
				Object[] args = { body };
				tailVal = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			// Set last, so a failure earlier in this method leaves tailBuffer null and readInt
			// refuses to run.
			tailBuffer = wrapLong(tailVal);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns the pointer stored at {@code addressBias} in the head buffer,
	 * allocating the native buffers first if that has not happened yet.
	 */
	public Pointer getBasePointer() {
		try {
			if (headBuffer == null) {
				allocateNative();
			}
			NativeBuffer head = headBuffer;
			long offset = addressBias;
			Pointer pointer;
			try {
				Object[] args = { offset };
				pointer = (Pointer) NativeBuffer.class.getMethod("getPointer", long.class).invoke(head, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			return pointer;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Frees the write group with the same null-in-finally steps as disposeMain.
	 */
	protected void disposeAux() {
		try {
			try {
				if (writeBuffer != null) writeBuffer.dispose();
			} finally {
				writeBuffer = null;
			}
			try {
				if (sizeBuffer != null) sizeBuffer.dispose();
			} finally {
				sizeBuffer = null;
			}
			try {
				if (scratchBuffer != null) scratchBuffer.dispose();
			} finally {
				scratchBuffer = null;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * XORs obj with a constant below 2^32, so only the low 32 bits change; an input of 0 stores
	 * the constant itself.
	 */
	private NativeBuffer wrapMaskedLong(long obj) {
		try {
			NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
			long val = obj ^ 0x124b5f94L;
			try {
				Object[] args = new Object[2];
				args[1] = val;
				args[0] = 0L;
				NativeBuffer.class.getMethod("setLong", long.class, long.class).invoke(buf, args);
			} catch (Throwable r) {
				Throwable cause = r.getCause();
				if (cause != null) {
					throw cause;
				}
				throw r;
			}
			return buf;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Writes no int; it rebuilds the write group for size bytes. The write block gets size +
	 * elementScale bytes, e.g. 6 gives 133, so data placed at writeBias (94) still fits, since 94
	 * + size never exceeds size + 127.
	 */
	public void writeInt(int size) {
		try {
			length = size;
			if (writeBuffer != null) {
				try {
					writeBuffer.dispose();
				} finally {
					writeBuffer = null;
				}
			}
			writeBuffer = new NativeBuffer(Native.getNativeSize(byte.class) * size + elementScale);
			if (sizeBuffer != null) {
				try {
					sizeBuffer.dispose();
				} finally {
					sizeBuffer = null;
				}
			}
			sizeBuffer = new NativeBuffer(Native.getNativeSize(long.class) * 1);
			NativeBuffer target = sizeBuffer;
			NativeBuffer source = writeBuffer;
			long rawAddress;
			try {
				Object[] args = { source };
				rawAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			long adjustedAddress = rawAddress + writeBias;
			Object pe;
			try {
				Object[] ctorArgs = { adjustedAddress };
				pe = Class.forName("").getDeclaredConstructor(long.class).newInstance(ctorArgs);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			try {
				Object[] pointerArgs = new Object[2];
				pointerArgs[1] = pe;
				pointerArgs[0] = 0L;
				NativeBuffer.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, pointerArgs);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			if (scratchBuffer != null) {
				try {
					scratchBuffer.dispose();
				} finally {
					scratchBuffer = null;
				}
			}
			NativeBuffer sizes = sizeBuffer;
			long sizeAddress;
			try {
				Object[] args = { sizes };
				sizeAddress = (Long) Class.forName("")
						.getMethod("nativeValue", Class.forName("")).invoke(null, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			// scratchBuffer is set last, so it is non-null only once the whole write group has
			// been built.
			scratchBuffer = wrapMaskedLong(sizeAddress);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Uses the platform default charset, so the byte count and the data written can differ between
	 * machines for non-ASCII text.
	 */
	public void writeString(String value) throws IOException {
		writeEncoded(value, Charset.defaultCharset());
	}

	/**
	 * Replaces the write group through writeInt, copies the encoded bytes to writeBias and puts a
	 * zero byte right after them. For "abc" in UTF-8, writeInt(4) allocates 131 bytes, the bytes
	 * go to offsets 94 to 96 and the zero to 97. A null string fails in getBytes before anything
	 * is allocated.
	 */
	protected void writeEncoded(String string, Charset charset) throws IOException {
		try {
			byte[] bytes = string.getBytes(charset);
			// one extra byte for the terminating zero
			writeInt(bytes.length + 1);
			NativeBuffer target = writeBuffer;
			long offset = writeBias;
			try {
				Object[] args = new Object[4];
				args[3] = bytes.length;
				args[2] = 0;
				args[1] = bytes;
				args[0] = offset;
				NativeBuffer.class.getMethod("write", long.class, byte[].class, int.class, int.class)
						.invoke(target, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
			NativeBuffer terminated = writeBuffer;
			long end = bytes.length + writeBias;
			try {
				Object[] args = new Object[2];
				args[1] = (byte) 0;
				args[0] = end;
				NativeBuffer.class.getMethod("setByte", long.class, byte.class).invoke(terminated, args);
			} catch (Throwable err) {
				Throwable cause = err.getCause();
				if (cause != null) {
					throw cause;
				}
				throw err;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Frees the read group with the same null-in-finally steps.
	 */
	protected void disposeTemps() {
		try {
			try {
				if (readBuffer != null) readBuffer.dispose();
			} finally {
				readBuffer = null;
			}
			try {
				if (indexBuffer != null) indexBuffer.dispose();
			} finally {
				indexBuffer = null;
			}
			try {
				if (resultBuffer != null) resultBuffer.dispose();
			} finally {
				resultBuffer = null;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Same steps as wrapMaskedLong with a different constant; readInt uses it for the index
	 * block's address.
	 */
	private NativeBuffer wrapXorLong(long obj) {
		try {
			NativeBuffer buf = new NativeBuffer(Native.getNativeSize(long.class) * 1);
			long val = obj ^ 0x35af3b74L;
			try {
				Object[] args = new Object[2];
				args[1] = val;
				args[0] = 0L;
				NativeBuffer.class.getMethod("setLong", long.class, long.class).invoke(buf, args);
			} catch (Throwable r) {
				Throwable cause = r.getCause();
				if (cause != null) {
					throw cause;
				}
				throw r;
			}
			return buf;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Requires allocateNative and a write since the last release; otherwise it throws an
	 * IOException. The read group is rebuilt on each call, and the int is read only after the
	 * shared binding call.
	 */
	public int readInt() throws IOException {
		try {
			if (tailBuffer != null && scratchBuffer != null) {
				if (readBuffer != null) {
					try {
						readBuffer.dispose();
					} finally {
						readBuffer = null;
					}
				}
				// With a four-byte int this is 149 bytes, so an int at readBias (90) lies inside
				// the block.
				readBuffer = new NativeBuffer(Native.getNativeSize(int.class) * 1 + countScale);
				if (indexBuffer != null) {
					try {
						indexBuffer.dispose();
					} finally {
						indexBuffer = null;
					}
				}
				indexBuffer = new NativeBuffer(Native.getNativeSize(long.class) * 1);
				NativeBuffer target = indexBuffer;
				NativeBuffer source = readBuffer;
				long rawAddress;
				try {
					Object[] args = { source };
					rawAddress = (Long) Class.forName("")
							.getMethod("nativeValue", Class.forName("")).invoke(null, args);
				} catch (Throwable separ) {
					Throwable cause = separ.getCause();
					if (cause != null) {
						throw cause;
					}
					throw separ;
				}
				long adjustedAddress = rawAddress + readBias;
				Object pe;
				try {
					Object[] argsPointer = { adjustedAddress };
					pe = Class.forName("").getDeclaredConstructor(long.class).newInstance(argsPointer);
				} catch (Throwable separ) {
					Throwable cause = separ.getCause();
					if (cause != null) {
						throw cause;
					}
					throw separ;
				}
				try {
					Object[] pointerArgs = new Object[2];
					pointerArgs[1] = pe;
					pointerArgs[0] = 0L;
					NativeBuffer.class.getMethod("setPointer", long.class, Class.forName(""))
							.invoke(target, pointerArgs);
				} catch (Throwable separ) {
					Throwable cause = separ.getCause();
					if (cause != null) {
						throw cause;
					}
					throw separ;
				}
				if (resultBuffer != null) {
					try {
						resultBuffer.dispose();
					} finally {
						resultBuffer = null;
					}
				}
				NativeBuffer index = indexBuffer;
				long indexAddress;
				try {
					Object[] args = { index };
					indexAddress = (Long) Class.forName("")
							.getMethod("nativeValue", Class.forName("")).invoke(null, args);
				} catch (Throwable separ) {
					Throwable cause = separ.getCause();
					if (cause != null) {
						throw cause;
					}
					throw separ;
				}
				resultBuffer = wrapXorLong(indexAddress);
				// The result, tail and scratch blocks are passed in that order, and all three
				// exist at this point thanks to the check at the top.
				IdpSharedBinding25.instance._SaaYqhc2kv9QJiPtz4d6ynFhquE3VCdYYJFDbTZ69zE(resultBuffer, tailBuffer, scratchBuffer);
				NativeBuffer read = readBuffer;
				long offset = readBias;
				int readVal;
				try {
					Object[] args = { offset };
					readVal = (Integer) NativeBuffer.class.getMethod("getInt", long.class).invoke(read, args);
				} catch (Throwable separ) {
					Throwable cause = separ.getCause();
					if (cause != null) {
						throw cause;
					}
					throw separ;
				}
				return readVal;
			}
			// Reached when tailBuffer or scratchBuffer is null, for instance after releaseAll or
			// before the first write.
			throw new IOException(decodeString("").intern());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Frees the main, write and read groups in that order; afterwards readInt throws until
	 * allocateNative and a write run again.
	 */
	public void releaseAll() {
		disposeMain();
		disposeAux();
		disposeTemps();
	}

	/**
	 * Runs the chars through CharCipher.decode with xorKey, then XORs each char from index 4 on
	 * with one of the first four (by i % 4) and with (i - 4) * xorKey cut to a char. At i 4 the
	 * key term is 0, so only decoded[0] applies. The first four chars only seed the mask and are
	 * dropped, so the decoded array needs at least four.
	 */
	private static String decodeString(String obj) {
		char[] chars = obj != null ? obj.toCharArray() : null;
		char[] decoded = CharCipher.decode(xorKey, chars);
		// the first four chars seed the per-position mask
		for (int i = 4; i < decoded.length; i++) {
			decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * xorKey);
		}
		return new String(decoded, 4, decoded.length - 4);
	}

	/**
	 * Called from the static initializer before any decodeString call.
	 */
	static void initKey() {
		xorKey = 9092368785212836973L;
	}

	/**
	 * The unchecked cast lets checked exceptions pass through methods that do not declare them,
	 * and the return type lets each call site read as throw rethrow(t), ending that path.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Inner class, so every block keeps a reference to the writer that made it; all native blocks
	 * in this class are of this type.
	 */
	class NativeBuffer extends Memory {

		public NativeBuffer(long value) {
			super(value);
		}

		@Override
		public void dispose() {
			super.dispose();
		}
	}
}
