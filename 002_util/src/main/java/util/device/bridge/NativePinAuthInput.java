/*
 * Wraps a PIN and an attempts array in two native objects reached through NativeBridge. The
 * constructor first opens a key object from the raw inputs, then a session object from that key.
 * Each is wrapped in a Pointer subclass whose finalizer hands the pointer back to the bridge.
 * getHandle exposes the session, while getKey, buildResult, equals and copy work on the key, and
 * wipe passes both pointers to the bridge. Every native status goes through
 * StringDecoder.validate, and an IdpException from it becomes an IllegalStateException whose text
 * is fetched by reflection from that exception.
 */
package util.device.bridge;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.device.sdk.cipher.CharPairCipher;
import util.a.y.signature.MethodMarker;
import util.keycodec.KeyMaterialFactory;
import util.auth.modes.NativeAuthInput;
import util.device.probe.SecureStringImpl;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;

public class NativePinAuthInput implements PinAuthInput, NativeAuthInput
{
	/**
	 * Holds the native key pointer; the instance is a new Pointer built from the raw address, so
	 * the bridge receives it directly as an argument.
	 */
	class KeyHandle extends Pointer
	{
		private static byte[] X;

		static
		{
			initStringData();
		}

		KeyHandle(Pointer ptr)
		{
			super(nativeValue(ptr));
		}

		/**
		 * Runs on the garbage collector's finalizer thread, where anything thrown is dropped, so
		 * the IllegalStateException raised below never reaches a caller.
		 */
		@Override
		public void finalize()
		{
			try
			{
				try
				{
					StringDecoder.validate(NativeBridge.INSTANCE.resetDevice(this));
				}
				catch (IdpException e)
				{
					String message;
					try
					{
						byte index = (byte) 0;
						// Looks up a no-argument method on IdpException by a name built from X and
						// calls it on the caught exception; its return value becomes the message
						// of the IllegalStateException.
						message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
					}
					catch (Throwable t)
					{
						// Reflection wraps exceptions from the invoked method in
						// InvocationTargetException, so its cause is rethrown when present,
						// otherwise the reflection failure itself.
						Throwable cause = t.getCause();
						if (cause != null)
						{
							throw rethrow(cause);
						}
						throw rethrow(t);
					}
					throw new IllegalStateException(message);
				}
			}
			finally
			{
				try
				{
					// Runs whether or not the bridge call failed, and its own failures are
					// swallowed so they cannot hide an earlier exception.
					super.finalize();
				}
				catch (Throwable ignored)
				{
					// failures of the base finalizer are ignored
				}
			}
		}

		// decodes an obfuscated string from X
		private static String decryptString(int offsetSeed, short valueSeed, int lengthSeed)
		{
			// With the all-zero seeds used by every caller here, reading starts after index 3 and
			// the result is 10 bytes long.
			int offset = 3 - 4 * offsetSeed;
			int size = 10 - 2 * lengthSeed;
			int current = 2 * valueSeed + 103;
			byte[] data = X;
			int position = 0;
			byte[] out = new byte[size];
			int last = size - 1;
			int base = 0;
			int delta = 0;
			boolean emit;
			if (data == null)
			{
				base = current;
				delta = offset;
				emit = false;
			}
			else
			{
				emit = true;
			}
			while (true)
			{
				if (emit)
				{
					offset++;
					out[position] = (byte) current;
					if (position++ == last)
					{
						return new String(out, 0);
					}
					base = current;
					delta = data[offset];
					emit = false;
					continue;
				}
				// Each output byte is the previous byte minus the next table entry minus 7; new
				// String(byte[], 0) maps each byte to a char with a zero high byte.
				current = base - delta - 7;
				emit = true;
			}
		}

		private static void initStringData()
		{
			X = new byte[]
			{};
		}
	}

	/**
	 * Holds the native session pointer, built the same way as KeyHandle, and is the pointer
	 * returned by getHandle.
	 */
	class SessionHandle extends Pointer
	{
		private static byte[] X;

		static
		{
			initStringData();
		}

		SessionHandle(Pointer ptr)
		{
			super(nativeValue(ptr));
		}

		@Override
		public void finalize()
		{
			try
			{
				try
				{
					// Hands this session pointer to queryCount as it is collected; errors follow
					// the same reflective path as in KeyHandle.
					StringDecoder.validate(NativeBridge.INSTANCE.queryCount(this));
				}
				catch (IdpException e)
				{
					String message;
					try
					{
						byte index = (byte) 0;
						message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
					}
					catch (Throwable t)
					{
						Throwable cause = t.getCause();
						if (cause != null)
						{
							throw rethrow(cause);
						}
						throw rethrow(t);
					}
					throw new IllegalStateException(message);
				}
			}
			finally
			{
				try
				{
					super.finalize();
				}
				catch (Throwable ignored)
				{
					// failures of the base finalizer are ignored
				}
			}
		}

		// decodes an obfuscated string from X
		private static String decryptString(byte offsetSeed, short lengthSeed, int valueSeed)
		{
			// Seeds of 0 give a starting index of 4 and a length of 10; the index is advanced in
			// the step that computes each byte, not in the step that stores it.
			int offset = 3 * offsetSeed + 4;
			int size = 3 * lengthSeed + 10;
			byte[] data = X;
			int current = 4 * valueSeed + 103;
			int position = -1;
			byte[] out = new byte[size];
			int last = size - 1;
			int base = 0;
			int delta = 0;
			boolean emit;
			if (data == null)
			{
				base = last;
				delta = offset;
				emit = false;
			}
			else
			{
				emit = true;
			}
			while (true)
			{
				if (emit)
				{
					position++;
					out[position] = (byte) current;
					if (position == last)
					{
						return new String(out, 0);
					}
					base = current;
					delta = data[offset];
					emit = false;
					continue;
				}
				offset++;
				current = base - delta - 7;
				emit = true;
			}
		}

		private static void initStringData()
		{
			X = new byte[]
			{};
		}
	}

	/**
	 * Both handles stay null until their native open succeeds, which is what lets wipe skip
	 * whichever was never created.
	 */
	private SessionHandle session;
	private KeyHandle key;
	private int length;
	
	/**
	 * Both arrays are null-checked before any native call; pin is passed with its own length and
	 * attempts with attempts.length.
	 */
	public NativePinAuthInput(byte[] pin, short[] attempts)
	{
		CodecUtil.requireAllNonNull(new Object[]{pin});
		CodecUtil.requireAllNonNull(new Object[]{attempts});

		boolean valid = false;

		try
		{
			// kept for sizing the output buffer in buildResult
			this.length = pin.length;

			PointerByReference ref = new PointerByReference();
			StringDecoder.validate(NativeBridge.INSTANCE.openBuffer(ref, pin, length, attempts, attempts.length));
			// The key must exist before the session, because openHandle is given the key as its
			// source.
			key = new KeyHandle(ref.getValue());

			ref = new PointerByReference();
			StringDecoder.validate(NativeBridge.INSTANCE.openHandle(ref, key));
			session = new SessionHandle(ref.getValue());

			valid = true;
		}
		catch (IdpException e)
		{
			String message;
			try
			{
				byte index = (byte) (sID - 3);
				message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
			}
			catch (Throwable t)
			{
				Throwable cause = t.getCause();
				if (cause != null)
				{
					throw rethrow(cause);
				}
				throw rethrow(t);
			}
			throw new IllegalStateException(message);
		}
		finally
		{
			/*
			 * wipe everything in case of failure. no inputs touched.
			 */
			if (!valid)
			{
				// If openBuffer failed, key is still null and wipe does nothing; if openHandle
				// failed, only the key is passed on. The caller's arrays are never changed here.
				wipe();
			}
		}
	}

	
	@Override
	public Pointer getHandle()
	{
		return session;
	}

	/**
	 * Returns the raw key pointer so another instance's equals can pass it to the bridge.
	 */
	public Pointer getKey()
	{
		return key;
	}

	/**
	 * Builds a fresh instance by reading the key back as text and rebuilding from it, rather than
	 * sharing this object's native pointers.
	 */
	public NativePinAuthInput copy()
	{
		String chars;

		NativePinAuthInput n;
		KeyMaterialFactory gen;

		gen = new KeyMaterialFactory();
		chars = buildResult().toString();

		n = gen.createFromString(chars);

		return n;
	}

	/**
	 * The fields are not set to null afterwards, so a later wipe passes the same pointers to the
	 * bridge again.
	 */
	@Override
	@MethodMarker
	public void wipe()
	{
		if (key != null)
		{
			try
			{
				StringDecoder.validate(NativeBridge.INSTANCE.releaseHandle(key));
			}
			catch (IdpException e)
			{
				String message;
				try
				{
					byte index = (byte) (sID - 3);
					message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
				}
				catch (Throwable t)
				{
					Throwable cause = t.getCause();
					if (cause != null)
					{
						throw rethrow(cause);
					}
					throw rethrow(t);
				}
				throw new IllegalStateException(message);
			}
		}

		if (session != null)
		{
			try
			{
				StringDecoder.validate(NativeBridge.INSTANCE.queryLength(session));
			}
			catch (IdpException e)
			{
				String message;
				try
				{
					byte index = (byte) (sID - 3);
					message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
				}
				catch (Throwable t)
				{
					Throwable cause = t.getCause();
					if (cause != null)
					{
						throw rethrow(cause);
					}
					throw rethrow(t);
				}
				throw new IllegalStateException(message);
			}
		}
	}

	public SecureStringImpl buildResult()
	{
		// Two bytes are reserved for each PIN byte; for a 4-byte PIN the bridge writes into an
		// 8-byte buffer.
		byte[] buf = new byte[length * 2];
		try
		{
			StringDecoder.validate(NativeBridge.INSTANCE.readInto(buf, key));
			// The text given to SecureStringImpl comes from unscramble of an empty string,
			// interned.
			return new SecureStringImpl(buf, unscramble("").intern(), false);
		}
		catch (IdpException e)
		{
			String message;
			try
			{
				byte index = (byte) (sID - 3);
				message = (String) IdpException.class.getMethod(decryptString(index, index, index), (Class<?>[]) null).invoke(e, (Object[]) null);
			}
			catch (Throwable t)
			{
				Throwable cause = t.getCause();
				if (cause != null)
				{
					throw rethrow(cause);
				}
				throw rethrow(t);
			}
			throw new IllegalStateException(message);
		}
		finally
		{
			// Runs on success and on failure, after SecureStringImpl has been built from the same
			// buffer.
			CodecUtil.scrambleBytes(buf);
		}
	}

	/**
	 * This overloads equals rather than overriding Object.equals; a null argument throws
	 * NullPointerException, and any other PinAuthInput implementation throws ClassCastException at
	 * the cast.
	 */
	@Override
	public boolean equals(PinAuthInput other)
	{
		NativePinAuthInput n = ((NativePinAuthInput) other);

		Pointer rkey = n.getKey();

		// The comparison is done natively on the two key pointers, never on Java-side bytes.
		return NativeBridge.INSTANCE.verifyHandle(key, rkey);
	}

	@Override
	public PinAuthInput clone()
	{
		return copy();
	}

	/**
	 * The four cipher keys are assigned in the static block below and passed unchanged to every
	 * CharPairCipher.apply call.
	 */
	private static char keyA;
	private static char keyB;
	private static char keyC;
	private static char keyD;
	private static byte[] X;
	/**
	 * Set to 3 by initStringData, so every sID - 3 index in this class is 0, matching the zero
	 * seeds used in the nested classes.
	 */
	private static int sID;

	/**
	 * A null argument fails at input.length, and an input of odd length fails when reading input[i
	 * + 1] for the final pair.
	 */
	private static String unscramble(String scrambled)
	{
		char[] input;
		if (scrambled != null)
			input = scrambled.toCharArray();
		else
			input = null;
		char[] pair = new char[2];
		char[] output = new char[input.length];
		for (int i = 0; i < input.length; i += 2)
		{
			pair[0] = input[i];
			pair[1] = input[(0x1 + i)];
			// Each pair of chars is transformed together in place, so the output is built two
			// chars at a time.
			CharPairCipher.apply(pair, keyA, keyB, keyC, keyD);
			output[i] = pair[0];
			output[(i + 1)] = pair[1];
		}
		// the first decoded char holds the length of the text
		return new String(output, 1, output[0]);
	}

	/**
	 * initStringData runs first, so X and sID are set before the keys and before any other method
	 * can run.
	 */
	static
	{
		initStringData();
		keyD = '\uc3de';
		keyB = '\ud004';
		keyA = '\uf720';
		keyC = '\u4aa2';
	}

	// decodes an obfuscated string from X
	private static String decryptString(byte offsetSeed, int valueSeed, short lengthSeed)
	{
		int offset = 4 * offsetSeed + 4;
		byte[] data = X;
		int size = 10 - 4 * lengthSeed;
		int position = 0;
		int current = 4 * valueSeed + 103;
		byte[] out = new byte[size];
		int last = size - 1;
		int base = 0;
		int delta = 0;
		boolean emit;
		if (data == null)
		{
			base = current;
			delta = offset;
			emit = false;
		}
		else
		{
			emit = true;
		}
		while (true)
		{
			if (emit)
			{
				out[position] = (byte) current;
				if (position == last)
				{
					return new String(out, 0);
				}
				base = current;
				delta = data[offset];
				position++;
				emit = false;
				continue;
			}
			offset++;
			// Unlike the nested versions, this one adds the table entry to the previous byte
			// before subtracting 7.
			current = base + delta - 7;
			emit = true;
		}
	}

	private static void initStringData()
	{
		X = new byte[]
		{};
		NativePinAuthInput.sID = 3;
	}
	
	/**
	 * The unchecked cast is erased at run time, so any Throwable, including checked exceptions, is
	 * thrown without being declared; callers write throw rethrow(...) so the compiler treats the
	 * path as ending there.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
		throw (T) throwable; // rely on vacuous cast
	}
}
