/*
 * Manages native memory blocks for passing a string and reading an int across a native boundary.
 * allocate creates a data block, a header block holding a pointer into the data block, and an
 * index block holding the header's address in scrambled form; writeBytes reallocates and then
 * copies the string into the data block. readInt needs those blocks already in place: it builds a
 * size block, a value block pointing into it, and a read block holding the value block's scrambled
 * address, passes the read and index blocks to NativeBridge, then reads the int from the size
 * block. The release methods free each group of blocks, and finalize frees them all.
 */
package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;
import java.nio.charset.Charset;

import util.core.shared.cipher.CharCipher;

/**
 * NativeStream buffer
 *
 * NOTE: NOT Thread Safe!
 *
 */
public class NativeStream2 {
	/**
	 * Capacity passed to the most recent allocate call; the shown code only stores it.
	 */
	private int limit = 0;
	/**
	 * Holds the string bytes, starting at pointerOffset; sized to the capacity plus blockSize so
	 * that offset always fits.
	 */
	private NativeBlock dataBlock = null;
	private NativeBlock headerBlock = null;
	/**
	 * Eight bytes holding the header block's address after wrapPointer has scrambled it; readInt
	 * requires it to be non-null.
	 */
	private NativeBlock indexBlock = null;
	/**
	 * Static sizes and offsets shared by every instance, all set once in the static initializer.
	 */
	private static int blockSize;
	private static int pointerOffset;
	/**
	 * Block readInt reads from; it is sized to one int plus pointerPad so that an int at
	 * valueOffset fits.
	 */
	private NativeBlock sizeBlock = null;
	/**
	 * Holds a raw pointer to sizeBlock plus valueOffset.
	 */
	private NativeBlock valueBlock = null;
	/**
	 * Holds valueBlock's address after wrapLong has scrambled it.
	 */
	private NativeBlock readBlock = null;
	private static int pointerPad;
	private static int valueOffset;
	public static String tag;
	private static long key;
	// integrity counters, advanced on every call
	private static int tick;
	private static int lastTick;
	
	/**
	 * A JNA Memory block; dispose frees its native memory, after which the owning field is always
	 * set to null.
	 */
	class NativeBlock extends Memory {
		private static int counter = 0;
		private static int mark = 1;
		
		public NativeBlock(long size) {
			super(size);
		}
		
		@Override
		public void dispose() {
			int t1 = counter + 25;
			mark = t1 % 128;
			super.dispose();
			t1 = counter + 41;
			mark = t1 % 128;
		}
	}
	
	static {
		tick = 0;
		lastTick = 1;
		initKey();
		tag = new String(decode("").intern());
		// blockSize must exceed pointerOffset by at least one byte: a string of n bytes gets a
		// block of n + 1 + 123 bytes, and its terminator lands at offset 88 + n. Likewise
		// sizeBlock is 4 + 109 = 113 bytes, and the int read at offset 80 ends at byte 84.
		blockSize = 123;
		pointerOffset = 88;
		pointerPad = 109;
		valueOffset = 80;
		int t1 = lastTick + 103;
		tick = t1 % 128;
		if (t1 % 2 != 0) {
			int trap = ((Object[]) null).length;
		}
	}
	
	/**
	 * Last-resort cleanup that frees every native block if the caller never did.
	 */
	@Override
	protected void finalize() {
		int t1 = tick + 33;
		lastTick = t1 % 128;
		releaseAll();
		t1 = tick + 19;
		lastTick = t1 % 128;
		if (t1 % 2 == 0) {
			int trap = ((Object) null).hashCode();
		}
	}
	/**
	 * Frees the data, header and index blocks.
	 */
	protected void releaseBlocks() {
		int t1 = lastTick + 61;
		tick = t1 % 128;
		try {
			// Each field is cleared in a finally, so if dispose throws, the reference is still
			// dropped and the block is never disposed a second time.
			if (null != this.dataBlock) this.dataBlock.dispose();
		} finally {
			this.dataBlock = null;
		}
		t1 = lastTick + 25;
		tick = t1 % 128;
		t1 = tick + 37;
		lastTick = t1 % 128;
		try {
			if (null != this.headerBlock) this.headerBlock.dispose();
		} finally {
			this.headerBlock = null;
		}
		t1 = tick + 25;
		lastTick = t1 % 128;
		t1 = tick + 25;
		lastTick = t1 % 128;
		try {
			if (null != this.indexBlock) this.indexBlock.dispose();
		} finally {
			this.indexBlock = null;
		}
		t1 = lastTick + 93;
		tick = t1 % 128;
		t1 = tick + 43;
		lastTick = t1 % 128;
		if (t1 % 2 == 0) {
			int trap = 53 / 0;
		}
	}
	
	/**
	 * Splits the address into bytes, scrambles them with a rolling key
	 * and stores the reassembled value in a new 8-byte block.
	 *
	 * @return the block holding the scrambled address
	 */
	private NativeBlock wrapPointer(final long pointer) {
		// Running key for the XOR step. Only its low byte is used for each byte, and it is mutated
		// after every byte.
		int size = 143672705;
		NativeBlock block = new NativeBlock(Native.getNativeSize(long.class) * 1);
		byte[] temp = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
		int t1 = tick + 17;
		lastTick = t1 % 128;
		// Splits the address into its 8 bytes, least significant first, so temp[0] holds bits 0 to
		// 7.
		for (int i = 0x0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
			t1 = lastTick + 61;
			tick = t1 % 128;
			temp[i] = (byte) ((pointer & (0xffL << (i * Byte.SIZE))) >> (i * Byte.SIZE));
			t1 = tick + 1;
			lastTick = t1 % 128;
		}
		
		t1 = lastTick + 43;
		tick = t1 % 128;
		// XORs each byte with the key's current low byte; for i = 0 that is 143672705 & 0xff =
		// 0x81. The key is then shifted left by i, ORed with itself shifted right (unsigned) by 31
		// − i, and multiplied by the bitwise complement of the byte's value before XOR. Each
		// output byte therefore depends on all the earlier input bytes.
		for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
			t1 = tick + 119;
			lastTick = t1 % 128;
			byte b = temp[i];
			temp[i] = (byte) (temp[i] ^ (byte) (size & 0xff));
			size = ((size << (i % (Native.getNativeSize(int.class) * Byte.SIZE))) | (size >>> (Native.getNativeSize(int.class) * Byte.SIZE - 1 - (i % (Native.getNativeSize(int.class) * Byte.SIZE))))) * ~(b & 0xff);
			t1 = lastTick + 29;
			tick = t1 % 128;
		}
		
		// Rebuilds a long from the bytes in the same least-significant-first order.
		long tmp = 0x0;
		t1 = lastTick + 95;
		tick = t1 % 128;
		for (int i = 0x0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); ) {
			t1 = lastTick + 69;
			tick = t1 % 128;
			if (t1 % 2 != 0) {
				byte b = temp[i];
				tmp *= (long) (0x5023 | b) >> (i >> 118);
				i += 37;
			} else {
				tmp |= (long) (temp[i] & 0xff) << (i * Byte.SIZE);
				i++;
			}
			t1 = lastTick + 125;
			tick = t1 % 128;
		}
		
		// The scrambled value is stored at offset 0 of a fresh block, which the caller owns and
		// must dispose.
		block.setLong(0, tmp);
		t1 = lastTick + 101;
		tick = t1 % 128;
		return block;
	}
	
	/**
	 *<p>
	 * <b>pre-allocate the memory region used by the stream buffer and any bookkeeping structures</b>
	 *</p>
	 * @param _capacity  - the <u>DATA</u> capacity of this buffer
	 */
	public void allocate(final int _capacity) {
		try {
			int t1 = lastTick + 1;
			tick = t1 % 128;
			this.limit = _capacity;
			if (t1 % 2 != 0) {
				int trap = ((Object[]) null).length;
			}
			// Any earlier data block is freed before the new one is created, so calling allocate
			// again discards the previous contents.
			if (null != this.dataBlock) {
				try {
					this.dataBlock.dispose();
				} finally {
					this.dataBlock = null;
				}
				t1 = tick + 107;
				lastTick = t1 % 128;
			}
			this.dataBlock = new NativeBlock(_capacity * Native.getNativeSize(byte.class) + blockSize);
			if (null != this.headerBlock) {
				t1 = tick + 47;
				lastTick = t1 % 128;
				try {
					this.headerBlock.dispose();
				} finally {
					this.headerBlock = null;
				}
				t1 = tick + 73;
				lastTick = t1 % 128;
			}
			// The header block must be created after the data block, because it stores a pointer
			// into that block.
			this.headerBlock = new NativeBlock(Native.getNativeSize(long.class) * 1);
			long dataAddress;
			try {
				// Gets the raw native address of the data block by reflectively calling a static
				// method named nativeValue.
				dataAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.dataBlock);
			} catch (Throwable e) {
				// Reflective invoke wraps errors thrown by the target in an
				// InvocationTargetException; unwrapping rethrows the original error instead.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Object dataPointer;
			try {
				// Builds a pointer object at the data address plus pointerOffset, which is where
				// writeBytes puts the first string byte.
				dataPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(dataAddress + pointerOffset);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				// Stores that pointer at offset 0 of the header block through the block's
				// setPointer method.
				NativeBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.headerBlock, 0L, dataPointer);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (null != this.indexBlock) {
				t1 = tick + 79;
				lastTick = t1 % 128;
				try {
					this.indexBlock.dispose();
				} finally {
					this.indexBlock = null;
				}
				if (t1 % 2 == 0) {
					int trap = 53 / 0;
				}
				t1 = lastTick + 27;
				tick = t1 % 128;
			}
			long headerAddress;
			try {
				headerAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.headerBlock);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// The index block holds the scrambled header address, never the raw one.
			this.indexBlock = this.wrapPointer(headerAddress);
			t1 = lastTick + 27;
			tick = t1 % 128;
		} catch (Throwable e) {
			// Every failure, checked or unchecked, is rethrown unchanged without being declared.
			throw rethrow(e);
		}
	}
	
	/**
	 * Encodes with the platform default charset, so the byte count varies by platform for
	 * non-ASCII text.
	 */
	public void writeString(final String _value) throws IOException {
		int t1 = lastTick + 45;
		tick = t1 % 128;
		this.writeBytes(_value, Charset.defaultCharset());
		if (t1 % 2 != 0) {
			int trap = ((Object) null).hashCode();
		}
	}
	
	/**
	 * Allocates room for the encoded string plus a terminating 0 and
	 * writes the bytes at the pointer offset of the data block.
	 *
	 * @param _value
	 * @param _charset
	 * @throws IOException
	 */
	protected void writeBytes(final String _value, final Charset _charset) throws IOException {
		int t1 = lastTick + 83;
		tick = t1 % 128;
		final byte[] _bytes = _value.getBytes(_charset);
		// Reallocates on every write, sized for the bytes plus a zero terminator. For "abc" in an
		// ASCII-compatible charset, allocate(4) creates a 127-byte block; the bytes go at offsets
		// 88 to 90 and the zero at 91.
		this.allocate(_bytes.length + 1);
		this.dataBlock.write(pointerOffset, _bytes, 0, _bytes.length);
		this.dataBlock.setByte(_bytes.length + pointerOffset, (byte) 0);
		t1 = tick + 43;
		lastTick = t1 % 128;
		if (t1 % 2 == 0) {
			int trap = ((Object[]) null).length;
		}
	}
	
	/**
	 * Frees the size, value and read blocks.
	 */
	protected void releaseReadBlocks() {
		int t1 = lastTick + 67;
		tick = t1 % 128;
		try {
			if (null != this.sizeBlock) this.sizeBlock.dispose();
		} finally {
			this.sizeBlock = null;
		}
		t1 = tick + 39;
		lastTick = t1 % 128;
		t1 = lastTick + 99;
		tick = t1 % 128;
		try {
			if (null != this.valueBlock) this.valueBlock.dispose();
		} finally {
			this.valueBlock = null;
		}
		t1 = lastTick + 31;
		tick = t1 % 128;
		t1 = lastTick + 59;
		tick = t1 % 128;
		try {
			if (null != this.readBlock) this.readBlock.dispose();
		} finally {
			this.readBlock = null;
		}
		t1 = tick + 27;
		lastTick = t1 % 128;
		t1 = tick + 23;
		lastTick = t1 % 128;
	}
	
	/**
	 * Same scrambling as {@link #wrapPointer(long)}, with its own key.
	 */
	private NativeBlock wrapLong(final long pointer) {
		// Same steps as wrapPointer, but with a different seed; for i = 0 its low byte is
		// 440546161 & 0xff = 0x71.
		int size = 440546161;
		NativeBlock block = new NativeBlock(Native.getNativeSize(long.class) * 1);
		byte[] temp = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
		int t1 = lastTick + 73;
		tick = t1 % 128;
		for (int i = 0x0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
			t1 = lastTick + 83;
			tick = t1 % 128;
			temp[i] = (byte) ((pointer & (0xffL << (i * Byte.SIZE))) >> (i * Byte.SIZE));
			t1 = lastTick + 111;
			tick = t1 % 128;
		}
		
		t1 = lastTick + 5;
		tick = t1 % 128;
		for (int i = 0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
			t1 = lastTick + 123;
			tick = t1 % 128;
			byte b = temp[i];
			temp[i] = (byte) (temp[i] ^ (byte) (size & 0xff));
			size = ((size << (i % (Native.getNativeSize(int.class) * Byte.SIZE))) | (size >>> (Native.getNativeSize(int.class) * Byte.SIZE - 1 - (i % (Native.getNativeSize(int.class) * Byte.SIZE))))) * ~(b & 0xff);
			t1 = tick + 39;
			lastTick = t1 % 128;
		}
		
		long tmp = 0x0;
		t1 = tick + 33;
		lastTick = t1 % 128;
		for (int i = 0x0; i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); i++) {
			t1 = tick + 39;
			lastTick = t1 % 128;
			tmp |= (long) (temp[i] & 0xff) << (i * Byte.SIZE);
			t1 = tick + 67;
			lastTick = t1 % 128;
		}
		
		block.setLong(0, tmp);
		t1 = tick + 17;
		lastTick = t1 % 128;
		if (t1 % 2 == 0) {
			int trap = ((Object) null).hashCode();
		}
		return block;
	}
	
	/**
	 * Sets up the read blocks, hands them to the native side together with
	 * the index block and returns the int found at the value offset.
	 * @return the int read from the size block
	 * @throws IOException - if no buffer has been allocated
	 */
	public int readInt() throws IOException {
		try {
			int t1 = lastTick + 103;
			tick = t1 % 128;
			if (t1 % 2 != 0) {
				int trap = ((Object[]) null).length;
			}
			// Fails unless allocate has run, since the index block is what the native call
			// receives alongside the read block.
			if (null == this.indexBlock) {
				throw new IOException(decode("").intern());
			}
			t1 = lastTick + 73;
			tick = t1 % 128;
			if (null != this.sizeBlock) {
				t1 = lastTick + 93;
				tick = t1 % 128;
				try {
					this.sizeBlock.dispose();
				} finally {
					this.sizeBlock = null;
				}
				t1 = tick + 27;
				lastTick = t1 % 128;
			}
			// Each call replaces the size, value and read blocks, so an int returned earlier is
			// not kept in native memory.
			this.sizeBlock = new NativeBlock(Native.getNativeSize(int.class) * 1 + pointerPad);
			
			if (null != this.valueBlock) {
				t1 = tick + 83;
				lastTick = t1 % 128;
				try {
					this.valueBlock.dispose();
				} finally {
					this.valueBlock = null;
				}
				t1 = lastTick + 113;
				tick = t1 % 128;
			}
			this.valueBlock = new NativeBlock(Native.getNativeSize(long.class) * 1);
			long sizeAddress;
			try {
				sizeAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.sizeBlock);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			Object sizePointer;
			try {
				// The pointer targets sizeBlock plus valueOffset, the same offset read back after
				// the native call.
				sizePointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(sizeAddress + valueOffset);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			try {
				NativeBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.valueBlock, 0L, sizePointer);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (null != this.readBlock) {
				t1 = lastTick + 67;
				tick = t1 % 128;
				try {
					this.readBlock.dispose();
				} finally {
					this.readBlock = null;
				}
				if (t1 % 2 != 0) {
					int trap = ((Object[]) null).length;
				}
				t1 = tick + 117;
				lastTick = t1 % 128;
			}
			long valueAddress;
			try {
				valueAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.valueBlock);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			// The read block must be built after valueBlock has its pointer, because it wraps
			// valueBlock's address.
			this.readBlock = this.wrapLong(valueAddress);
			// Passes only the two scrambled-address blocks; the int returned is whatever sits at
			// valueOffset in sizeBlock once this call returns.
			NativeBridge.instance._HF1HwTJrrzYFhe5wvwES9egR2CeSoPfjt(this.readBlock, this.indexBlock);
			int result = this.sizeBlock.getInt(valueOffset);
			t1 = lastTick + 97;
			tick = t1 % 128;
			if (t1 % 2 != 0) {
				int trap = 47 / 0;
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Frees all native blocks.
	 */
	public void releaseAll() {
		int t1 = tick + 61;
		lastTick = t1 % 128;
		// Frees the write-side blocks before the read-side blocks; either order leaves every field
		// null.
		this.releaseBlocks();
		this.releaseReadBlocks();
		if (t1 % 2 == 0) {
			int trap = 52 / 0;
		}
		t1 = tick + 101;
		lastTick = t1 % 128;
	}
	
	// deciphers the chars, then strips the 4-char prefix it was mixed with
	private static String decode(String string) {
		// CharCipher deciphers with the shared static key, so initKey must run before any call;
		// the static initializer ensures this.
		char[] chars = string != null ? string.toCharArray() : null;
		char[] enc = CharCipher.decipher(key, chars);
		// Starts at index 4, so the mixing characters at indices 0 to 3 are never changed and stay
		// valid for every i % 4 lookup.
		for (int i = 4; i < enc.length; i++) {
			int t1 = tick + 5;
			lastTick = t1 % 128;
			// The product (i − 4) * key is a long; the whole XOR is narrowed to its low 16 bits by
			// the char cast.
			enc[i] = (char) (enc[i] ^ enc[i % 4] ^ (i - 4) * key);
			t1 = lastTick + 13;
			tick = t1 % 128;
		}
		// Drops the four mixing characters. A deciphered array shorter than four makes this
		// constructor throw StringIndexOutOfBoundsException.
		return new String(enc, 4, enc.length - 4);
	}
	/**
	 * Initializes the initial encoding key.
	 */
	static void initKey() {
		key = 5176142558870810550L;
	}
	
	/**
	 * The unchecked cast to T lets any Throwable escape without a throws clause. The
	 * RuntimeException return type only lets callers write throw rethrow(e); the method never
	 * returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
