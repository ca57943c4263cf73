/*
 * Manages native memory blocks padded beyond their requested size, and links them by address so
 * that a native binding can read an int through them. A call to allocate builds one group: a main
 * buffer, a long-sized slot holding the main buffer's address plus addressOffset, and a long
 * holding that slot's address XORed with a constant. readInt needs that group first; it builds a
 * second group for an int buffer, masks its slot address byte by byte, passes both masked buffers
 * to the binding and reads the int back. close, also run by finalize, disposes both groups.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

/**
 * An object that stores a local native pointer, that is automatically freed when the Java object is finalized or has closed.
 * 
 */
public class NativeHandle {

	public static String decodedText;
	private int size = 0;
	private NativeMemory buffer = null;
	private NativeMemory tempBuffer = null;
	private NativeMemory linkBuffer = null;
	private static int byteSize;
	private static int addressOffset;
	private NativeMemory headBuffer = null;
	private NativeMemory cursorBuffer = null;
	private NativeMemory valueBuffer = null;
	private static int intSize;
	private static int intOffset;
	private static char[] alphabet;
	private static int keyShift;
	private static boolean flagA;
	private static boolean flagB;

	/**
	 * Allocates a memory buffer. If there already is a previously allocated buffer, this buffer is first deallocated.
	 */
	public void allocate(final int desiredSize) {
		try {
			// The size is recorded before any buffer is built, so it is already updated if
			// allocation fails partway.
			size = desiredSize;
			if (buffer != null) {
				try {
					buffer.dispose();
				} finally {
					buffer = null;
				}
			}

			// The block gets byteSize padding bytes on top of the request; allocate(8) gives 8 * 1
			// + 125 = 133 bytes.
			buffer = new NativeMemory(desiredSize * Native.getNativeSize(byte.class) + byteSize);
			if (tempBuffer != null) {
				try {
					tempBuffer.dispose();
				} finally {
					tempBuffer = null;
				}
			}
			// This long-sized slot receives a pointer into the main buffer, not its base address.
			tempBuffer = new NativeMemory(1 * Native.getNativeSize(long.class));
			long rawAddress;
			try {
				// The native address is fetched by reflection; each catch below rethrows the cause
				// of an InvocationTargetException, so the caller sees the original error instead
				// of the reflective wrapper.
				rawAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, buffer);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}
			// With base address B, the slot stores B + 94, the same offset that getPointer reads
			// from.
			long adjustedAddress = rawAddress + addressOffset;
			Object pointer;
			try {
				pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(adjustedAddress);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}
			try {
				NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(tempBuffer, 0L, pointer);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}

			if (linkBuffer != null) {
				try {
					linkBuffer.dispose();
				} finally {
					linkBuffer = null;
				}
			}
			long tempAddress;
			try {
				tempAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, tempBuffer);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}
			// linkBuffer holds the slot's address masked by newLongBuffer; readInt passes it to
			// the native binding, and its null check tells whether allocate has run.
			linkBuffer = newLongBuffer(tempAddress);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Allocates a pointer-sized buffer for the native routine to write a pointer into.
	 */
	public void allocate() {
		allocate(Native.POINTER_SIZE);
	}

	/**
	 * Allocates pointer-sized buffers and stores the given pointer in the address buffer.
	 */
	public void storePointer(Pointer pointer) {
		try {
			// The main buffer is still allocated; only the slot's contents are replaced in the
			// next step.
			allocate(Native.POINTER_SIZE);
			try {
				// This overwrites the inner pointer that allocate wrote, so the slot points at the
				// caller's pointer instead.
				NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(tempBuffer, 0L, pointer);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads an int through the native binding. Requires a previous call to allocate.
	 * 
	 */
	public int readInt() throws IOException {
		try {
			// linkBuffer is null before the first allocate and after close; that case ends in an
			// IOException.
			if (linkBuffer != null) {
				if (headBuffer != null) {
					try {
						headBuffer.dispose();
					} finally {
						headBuffer = null;
					}
				}

				// An int is 4 bytes, so with intSize 101 the block is 105 bytes, and the value
				// sits at intOffset 78 inside it.
				headBuffer = new NativeMemory(1 * Native.getNativeSize(int.class) + intSize);

				if (cursorBuffer != null) {
					try {
						cursorBuffer.dispose();
					} finally {
						cursorBuffer = null;
					}
				}
				// Each call disposes the previous head, cursor and value buffers, so addresses
				// handed out by an earlier call no longer point at live memory.
				cursorBuffer = new NativeMemory(1 * Native.getNativeSize(long.class));
				long rawAddress;
				try {
					rawAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, headBuffer);
				} catch (Throwable suppressed) {
					final Throwable cause = suppressed.getCause();
					throw (cause != null ? cause : suppressed);
				}
				long adjustedAddress = rawAddress + intOffset;
				Object pointer;
				try {
					pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(adjustedAddress);
				} catch (Throwable suppressed) {
					final Throwable cause = suppressed.getCause();
					throw (cause != null ? cause : suppressed);
				}
				try {
					NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(cursorBuffer, 0L, pointer);
				} catch (Throwable suppressed) {
					final Throwable cause = suppressed.getCause();
					throw (cause != null ? cause : suppressed);
				}
				if (valueBuffer != null) {
					try {
						valueBuffer.dispose();
					} finally {
						valueBuffer = null;
					}
				}
				long cursorAddress;
				try {
					cursorAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, cursorBuffer);
				} catch (Throwable suppressed) {
					final Throwable cause = suppressed.getCause();
					throw (cause != null ? cause : suppressed);
				}
				// The cursor slot's address is masked byte by byte here, while linkBuffer uses the
				// single XOR from newLongBuffer.
				valueBuffer = newByteBuffer(cursorAddress);
				IdpSharedBinding40.instance._Gss9mxWU1kt9xrB3TEiXPi8GQcwnTEw4K(valueBuffer, linkBuffer);
				int result;
				try {
					// The int returned is whatever headBuffer holds at intOffset after the binding
					// call, the offset that the cursor slot points to.
					result = (Integer) NativeMemory.class.getMethod("getInt", long.class).invoke(headBuffer, (long) intOffset);
				} catch (Throwable suppressed) {
					final Throwable cause = suppressed.getCause();
					throw (cause != null ? cause : suppressed);
				}
				return result;
			}
			throw new IOException(decodeText(null, null, "", 127).intern());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns the pointer the native routine wrote into the allocated buffer.
	 */
	public Pointer getPointer() {
		// This throws NullPointerException before allocate and after close, since buffer is then
		// null.
		return buffer.getPointer(addressOffset);
	}

	/**
	 * Disposes all native buffers.
	 * 
	 */
	public void close () {
		// The fields are nulled when disposed, so a second close disposes nothing.
		releaseBuffers();
		releaseHandles();
	}

	/**
	 * Makes sure the buffers are cleared when this object is garbage collected.
	 */
	@Override
	protected void finalize() {
		close();
	}

	/**
	 * Releases the buffers.
	 */
	protected void releaseBuffers() {
		try {
			// Each finally nulls the field even if dispose throws, but the exception still
			// propagates and skips the blocks after it.
			if (buffer != null) buffer.dispose();
		} finally {
			buffer = null;
		}
		try {
			if (tempBuffer != null) tempBuffer.dispose();
		} finally {
			tempBuffer = null;
		}
		try {
			if (linkBuffer != null) linkBuffer.dispose();
		} finally {
			linkBuffer = null;
		}
	}

	/**
	 * Releases the buffers used by readInt.
	 */
	protected void releaseHandles() {
		try {
			if (headBuffer != null) headBuffer.dispose();
		} finally {
			headBuffer = null;
		}
		try {
			if (cursorBuffer != null) cursorBuffer.dispose();
		} finally {
			cursorBuffer = null;
		}
		try {
			if (valueBuffer != null) valueBuffer.dispose();
		} finally {
			valueBuffer = null;
		}
	}

	/**
	 * Stores the value, masked with a fixed constant, in a new long-sized buffer.
	 */
	private NativeMemory newLongBuffer(long value) {
		try {
			// XORing the result with the same constant again restores the original value.
			long flippedValue = value ^ 305380931;

			NativeMemory buf = new NativeMemory(1 * Native.getNativeSize(long.class));
			try {
				NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(buf, 0L, flippedValue);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}

			return buf;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Stores the value in a new long-sized buffer, each byte XORed with a rolling key.
	 */
	private NativeMemory newByteBuffer(long value) {
		try {
			NativeMemory buf = new NativeMemory(1 * Native.getNativeSize(long.class));

			int key = 2015917821;
			// The value is split into little-endian bytes, eight for a long.
			byte[] arrayData = new byte[1 * Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
			for (int i = 0; i < 1 * Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				// For i = 7 the right shift copies the sign bit, but the byte cast keeps only the
				// low 8 bits.
				arrayData[i] = (byte) ((value & 255L << i * 8) >> i * 8);
			}

			for (int j = 0; j < 1 * Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); j++) {
				// the next key depends on the byte before masking
				final int multiplier = ~(255 & arrayData[j]);
				arrayData[j] = (byte) (arrayData[j] ^ (byte) (255 & key));
				final int bits = 8 * Native.getNativeSize(int.class);
				// The key is shifted left by j and ORed with its unsigned right shift by 31 - j;
				// for j = 0 that ORs the top bit into bit 0. Then it is multiplied by the
				// complement.
				key = ((key << j % bits) | (key >>> bits - 1 - j % bits)) * multiplier;
			}

			long k = 0;
			// The masked bytes are joined back in the same little-endian order, with 255 &
			// removing the sign extension of each byte.
			for (int i = 0; i < 1 * Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
				k |= (long) (255 & (int) arrayData[i]) << (i * 8);
			}

			try {
				NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(buf, 0L, k);
			} catch (Throwable suppressed) {
				final Throwable cause = suppressed.getCause();
				throw (cause != null ? cause : suppressed);
			}

			return buf;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * decodeText reads the values set here, so this must run before it.
	 */
	static void initTables() {
		keyShift = 134;

		char[] alpha = {};
		alphabet = alpha;
		flagB = true;
		flagA = true;
	}

	private static String decodeText(String data, int[] arr, String key, int nonce) {
		try {
			byte[] keyBytes = null;
			if (key != null) {
				keyBytes = key.getBytes("ISO-8859-1");
			}
			char[] ascii = null;
			if (data != null) {
				ascii = data.toCharArray();
			}
			int[] offsets = arr;
			int ofs = nonce;
			char[] table = alphabet;
			int shift = keyShift;
			char[] result;
			// With flagB true, as initTables sets it, case 15 falls through to default and decodes
			// from the key bytes.
			switch (flagB ? 15 : 41) {
				case 15:

				default:
					// The output length equals the key's byte count, and characters are taken from
					// the key in reverse order.
					result = new char[keyBytes.length];
					for (int i = 0; i < result.length; i++) {
						// Each character is the table entry at byte plus nonce, lowered by shift;
						// an index outside the table throws ArrayIndexOutOfBoundsException.
						result[i] = (char) (table[(int) keyBytes[result.length - 1 - i] + ofs] - shift);
					}

					return new String(result);

				case 41:
				// These branches decode from the int array or from the data characters instead,
				// subtracting the nonce from each index.
				switch (flagA ? 48 : 42) {

					default:
					result = new char[offsets.length];
					for (int i = 0; i < result.length; i++) {
						result[i] = (char) (table[(int) offsets[result.length - 1 - i] - ofs] - shift);
					}

					return new String(result);

				case 48:
					result = new char[ascii.length];
					for (int i = 0; i < result.length; i++) {
						result[i] = (char) (table[(int) ascii[result.length - 1 - i] - ofs] - shift);
					}

					return new String(result);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Throws the given throwable without wrapping it, also when it is checked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass undeclared; the RuntimeException return
		// type lets callers write throw rethrow(t) so the compiler sees the method end.
		throw (T) thrown;
	}

	/**
	 * This inner class is not static, so each instance is tied to a NativeHandle.
	 */
	class NativeMemory extends Memory {

		public NativeMemory(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			// Declaring dispose public lets the release methods of the enclosing class call it
			// directly.
			super.dispose();
		}
	}

	static {
		// The tables must be set before decodedText is computed; the size and offset constants
		// after it are used only by instance methods, so assigning them later still comes before
		// any use.
		initTables();
		decodedText = new String(decodeText(null, null, "", 127).intern());
		byteSize = 125;
		addressOffset = 94;
		intSize = 101;
		intOffset = 78;
	}
}
