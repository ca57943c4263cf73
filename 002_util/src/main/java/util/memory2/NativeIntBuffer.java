/*
 * Allocates native JNA buffers and hides their addresses behind chains of pointers. allocate and
 * allocateIntBuffer each build a data buffer, a one-pointer buffer aimed at a fixed offset inside
 * it, and a third buffer holding that pointer buffer's address in scrambled form. readInt requires
 * the byte chain (allocate or storePointer) and the int chain (allocateIntBuffer or writeInts) to
 * exist. It then builds a third such chain and hands the three scrambled buffers to the native
 * binding, then reads one int back. The release methods and disposeAll free the buffers; a second
 * call is harmless because each field is nulled.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

/**
 * Each chain's data sits at a fixed offset inside a padded allocation, so callers see the data
 * only through the offset, never through the allocation's start.
 */
public class NativeIntBuffer {
	public static String text;
	private int count = 0;
	private NativeIntBuffer.NativeMemory primary = null;
	private NativeIntBuffer.NativeMemory pointerBuffer = null;
	private NativeIntBuffer.NativeMemory scratch = null;
	/**
	 * With primaryOffset 84, the byte data starts 84 bytes into primary and 35 of the 119 padding
	 * bytes follow it.
	 */
	private static int primaryPadding = 119;
	private static int primaryOffset = 84;
	private int length = 0;
	private NativeIntBuffer.NativeMemory intBuffer = null;
	private NativeIntBuffer.NativeMemory pointerBuffer2 = null;
	private NativeIntBuffer.NativeMemory outputBuffer = null;
	/**
	 * The int data starts 74 bytes into intBuffer, with 35 of the 109 padding bytes after it.
	 */
	private static int intPadding = 109;
	private static int intOffset = 74;
	private NativeIntBuffer.NativeMemory inputBuffer = null;
	private NativeIntBuffer.NativeMemory tempBuffer = null;
	private NativeIntBuffer.NativeMemory pointerBuffer3 = null;
	/**
	 * The single input int starts 74 bytes into inputBuffer, with 29 of the 103 padding bytes
	 * after it.
	 */
	private static int inputPadding = 103;
	private static int inputOffset = 74;
	private static char[] charTable;
	private static int charShift;
	private static boolean useChars;
	private static boolean useBytes;

	static {
		// initTables must run first because decodeText reads the static table, shift and mode
		// flags that it sets.
		initTables();
		text = new String(decodeText(null, null, "", 127).intern());
	}

	@Override
	protected void finalize() {
		// Frees native memory at collection time if disposeAll was never called; because every
		// field is nulled, an earlier disposeAll makes this a no-op.
		this.disposeAll();
	}

	protected void releaseAll() {
		try {
			// The finally clears the field even if dispose throws, so a buffer is never disposed
			// twice.
			if (null != this.primary) this.primary.dispose();
		} finally {
			this.primary = null;
		}
		try {
			if (null != this.pointerBuffer) this.pointerBuffer.dispose();
		} finally {
			this.pointerBuffer = null;
		}
		try {
			if (null != this.scratch) this.scratch.dispose();
		} finally {
			this.scratch = null;
		}
	}

	private NativeIntBuffer.NativeMemory createLongBuffer(long value) {
		// The key changes after every byte, so each byte's output depends on all bytes before it.
		int key = 1311529527;
		NativeIntBuffer.NativeMemory buffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
		byte[] bytes = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];

		// split the value into little-endian bytes
		for (int index = 0; index < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++index) {
			// Little-endian split: for index 1 the mask 0xff00 picks the second-lowest byte, and
			// the shift moves it down to bits 0 to 7.
			bytes[index] = (byte)((int)((value & 255L << index * 8) >> index * 8));
		}

		// scramble every byte with a rolling key
		for (int index = 0; index < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++index) {
			// The complement of the byte's original value is taken before the XOR, so the next key
			// depends on the plain byte, not the scrambled one.
			int mask = ~(0xff & bytes[index]);
			bytes[index] = (byte)(bytes[index] ^ (byte)(0xff & key));
			int bits = Native.getNativeSize(Integer.TYPE) * 8;
			int shift = index % (Native.getNativeSize(Integer.TYPE) * 8);
			// The key is rebuilt from a left shift and an unsigned right shift by amounts tied to
			// the index, then multiplied by the mask; at index 0 the shift is 0, so the key
			// becomes key OR key>>>31, times the mask.
			key = (key << shift | key >>> bits - 1 - shift) * mask;
		}

		long result = 0L;

		for (int index = 0; index < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++index) {
			// Reassembles the scrambled bytes in the same little-endian order they were split in.
			result |= (long)(0xff & bytes[index]) << index * 8;
		}

		buffer.setLong(0L, result);
		return buffer;
	}

	public void allocate(int size) {
		try {
			this.count = size;
			if (null != this.primary) {
				try {
					this.primary.dispose();
				} finally {
					this.primary = null;
				}
			}

			// For allocate(10), primary gets 10 + 119 = 129 bytes, and the data occupies bytes 84
			// to 93.
			this.primary = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Byte.TYPE) * size + primaryPadding);
			if (null != this.pointerBuffer) {
				try {
					this.pointerBuffer.dispose();
				} finally {
					this.pointerBuffer = null;
				}
			}

			this.pointerBuffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
			long address;
			try {
				// The address comes from a static nativeValue method found by reflection; when the
				// failure has a cause, as an InvocationTargetException does, that cause is
				// rethrown so callers see the real error.
				address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.primary});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			Object pointer;
			try {
				// A pointer object is built for the address primaryOffset bytes past primary's
				// start, which is where the data region begins.
				pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[] {address + primaryOffset});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			try {
				// pointerBuffer's only slot now points into primary, giving the chain scratch to
				// pointerBuffer to primary+84.
				NativeIntBuffer.NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.pointerBuffer, new Object[] {0L, pointer});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			if (null != this.scratch) {
				try {
					this.scratch.dispose();
				} finally {
					this.scratch = null;
				}
			}

			try {
				// This time the address taken is the pointer buffer's own, not primary's; it is
				// what scratch encodes.
				address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.pointerBuffer});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			this.scratch = this.createLongBuffer(address);
		} catch (Throwable undeclared) {
			// Lets checked reflective exceptions leave a method that declares none.
			throw rethrow(undeclared);
		}
	}

	public void storePointer(Pointer pointer) {
		try {
			// allocate rebuilds the whole chain first; the next step then replaces the pointer
			// slot, so pointerBuffer points at the caller's pointer instead of into primary.
			this.allocate(Native.POINTER_SIZE);
			try {
				NativeIntBuffer.NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.pointerBuffer, new Object[] {0L, pointer});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	protected void releaseTemp() {
		try {
			if (null != this.intBuffer) this.intBuffer.dispose();
		} finally {
			this.intBuffer = null;
		}
		try {
			if (null != this.pointerBuffer2) this.pointerBuffer2.dispose();
		} finally {
			this.pointerBuffer2 = null;
		}
		try {
			if (null != this.outputBuffer) this.outputBuffer.dispose();
		} finally {
			this.outputBuffer = null;
		}
	}

	private NativeIntBuffer.NativeMemory createXorBuffer(long value) {
		NativeIntBuffer.NativeMemory buffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
		// XOR with the same constant applied again restores the original address.
		buffer.setLong(0L, value ^ 0x50944e03L);
		return buffer;
	}

	public void allocateIntBuffer(int size) {
		try {
			this.length = size;
			if (null != this.intBuffer) {
				try {
					this.intBuffer.dispose();
				} finally {
					this.intBuffer = null;
				}
			}

			// For allocateIntBuffer(5), intBuffer gets 4*5 + 109 = 129 bytes with the ints at
			// bytes 74 to 93.
			this.intBuffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Integer.TYPE) * size + intPadding);
			if (null != this.pointerBuffer2) {
				try {
					this.pointerBuffer2.dispose();
				} finally {
					this.pointerBuffer2 = null;
				}
			}

			this.pointerBuffer2 = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
			long address;
			try {
				address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.intBuffer});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			Object pointer;
			try {
				pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[] {address + intOffset});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			try {
				NativeIntBuffer.NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.pointerBuffer2, new Object[] {0L, pointer});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			if (null != this.outputBuffer) {
				try {
					this.outputBuffer.dispose();
				} finally {
					this.outputBuffer = null;
				}
			}

			try {
				address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.pointerBuffer2});
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			// outputBuffer holds pointerBuffer2's address XORed with a constant, not the address
			// itself.
			this.outputBuffer = this.createXorBuffer(address);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public int[] readInts() throws IOException {
		// Without a prior allocateIntBuffer or writeInts there is no region to read.
		if (null == this.intBuffer) {
			throw new IOException(decodeText(null, null, "", 127).intern());
		}
		int[] values = new int[this.length];
		// Reads length ints, the count set by the last allocateIntBuffer, from the data offset,
		// not from the allocation start.
		this.intBuffer.read((long)intOffset, values, 0, this.length);
		return values;
	}

	public void writeInts(int[] values) throws IOException {
		// Each write replaces the whole int chain, so earlier contents and the old outputBuffer
		// are discarded.
		this.allocateIntBuffer(values.length);
		this.intBuffer.write((long)intOffset, values, 0, values.length);
	}

	private NativeIntBuffer.NativeMemory createPointerBuffer(long value) {
		NativeIntBuffer.NativeMemory buffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
		buffer.setLong(0L, value ^ 0x49e5c2b6L);
		return buffer;
	}

	public int readInt() throws IOException {
		try {
			// Both scrambled buffers must exist: scratch comes from allocate or storePointer,
			// outputBuffer from allocateIntBuffer or writeInts.
			if (this.scratch != null && this.outputBuffer != null) {
				if (null != this.inputBuffer) {
					try {
						this.inputBuffer.dispose();
					} finally {
						this.inputBuffer = null;
					}
				}

				// One int plus padding: 4 + 103 = 107 bytes when the native int size is 4.
				this.inputBuffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Integer.TYPE) * 1 + inputPadding);
				if (null != this.tempBuffer) {
					try {
						this.tempBuffer.dispose();
					} finally {
						this.tempBuffer = null;
					}
				}

				this.tempBuffer = new NativeIntBuffer.NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
				long address;
				try {
					address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.inputBuffer});
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}

				Object pointer;
				try {
					pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[] {address + inputOffset});
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}

				try {
					NativeIntBuffer.NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.tempBuffer, new Object[] {0L, pointer});
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}

				if (null != this.pointerBuffer3) {
					try {
						this.pointerBuffer3.dispose();
					} finally {
						this.pointerBuffer3 = null;
					}
				}

				try {
					address = (Long)Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {this.tempBuffer});
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}

				// pointerBuffer3 scrambles tempBuffer's address, and tempBuffer points at
				// inputBuffer+74, the slot read below.
				this.pointerBuffer3 = this.createPointerBuffer(address);
				// the native side fills the input buffer from the three prepared buffers
				IdpSharedBinding05.instance._2JVUiEpN6WLDeCuTpcvVD9(this.pointerBuffer3, this.scratch, this.outputBuffer);
				// The result is read from the same offset the pointer chain targets.
				return this.inputBuffer.getInt((long)inputOffset);
			}

			throw new IOException(decodeText(null, null, "", 127).intern());
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	protected void releaseSecondary() {
		try {
			if (null != this.inputBuffer) this.inputBuffer.dispose();
		} finally {
			this.inputBuffer = null;
		}
		try {
			if (null != this.tempBuffer) this.tempBuffer.dispose();
		} finally {
			this.tempBuffer = null;
		}
		try {
			if (null != this.pointerBuffer3) this.pointerBuffer3.dispose();
		} finally {
			this.pointerBuffer3 = null;
		}
	}

	public void disposeAll() {
		// Order among the three groups does not matter because no chain's buffers belong to
		// another group.
		this.releaseAll();
		this.releaseTemp();
		this.releaseSecondary();
	}

	private static String decodeText(String chars, int[] codes, String byteText, int base) {
		try {
			// ISO-8859-1 maps every char from 0 to 255 to a single byte of the same value, so the
			// string's chars become its bytes one for one.
			byte[] bytes = null != byteText ? byteText.getBytes("ISO-8859-1") : null;
			char[] charArray = null != chars ? chars.toCharArray() : null;
			char[] table = charTable;
			int shift = charShift;
			if (useBytes) {
				int count = bytes.length;
				char[] result = new char[count];

				for (int index = 0; index < count; ++index) {
					// Output is reversed: with three bytes, result[0] comes from bytes[2], which
					// is added to base to index the table, and shift is then subtracted.
					result[index] = (char)(table[bytes[count - 1 - index] + base] - shift);
				}

				return new String(result);
			}

			if (useChars) {
				int count = charArray.length;
				char[] result = new char[count];

				for (int index = 0; index < count; ++index) {
					// Same reversal, but base is subtracted from each char instead of added.
					result[index] = (char)(table[charArray[count - 1 - index] - base] - shift);
				}

				return new String(result);
			}

			int count = codes.length;
			char[] result = new char[count];

			for (int index = 0; index < count; ++index) {
				result[index] = (char)(table[codes[count - 1 - index] - base] - shift);
			}

			return new String(result);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	static void initTables() {
		// Sets the table, shift and mode flags that decodeText reads; useBytes is checked first in
		// decodeText, so it decides the branch taken.
		charShift = 82;
		charTable = new char[] {};
		useBytes = true;
		useChars = true;
	}

	// throws any Throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked and erased, so the original Throwable is
		// thrown unchanged; the RuntimeException return type lets callers write throw rethrow(e),
		// and the method never actually returns.
		throw (T) thrown;
	}

	/**
	 * Every native buffer in this class is one of these; dispose is overridden as public and only
	 * delegates, so the outer class can free each buffer as soon as it is replaced.
	 */
	class NativeMemory extends Memory {
		public NativeMemory(long size) {
			super(size);
		}

		@Override
		public void dispose() {
			super.dispose();
		}
	}
}
