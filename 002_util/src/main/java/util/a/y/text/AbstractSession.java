/*
 * Declares a session base whose subclasses report a count, find entries by name and read BitVector
 * data, plus a Record tying a name, kind and index to a table of allowed values. A Record reads
 * its value from a BitVector at its kind and index and then requires it to be a position in that
 * table. Failed checks raise CodedException with code 2.
 */
package util.a.y.text;

import java.util.Hashtable;

import util.app.error.CodedException;
import util.codec3.DebugLog;

abstract class AbstractSession {
	
	protected int position = -1;

	public int getPosition() {
		return position;
	}

	protected abstract int count();

	protected abstract void setCount(int count)
			throws CodedException;

	public abstract int indexOf(String name);

	public abstract BitVector open(BitVector vector)
			throws CodedException;

	public abstract void load(BitVector vector, boolean flag)
			throws CodedException;

	public class Record {
		protected int index;
		protected String name;
		/**
		 * Holds -1 until apply or setValue assigns it; getValue returns it unchanged.
		 */
		private int address = -1;
		/**
		 * Maps each position of the constructor's values array to its entry, so values {7, 9} give
		 * keys 0 and 1 holding 7 and 9.
		 */
		protected Hashtable<Integer, Integer> cache;
		private int flags = -1;
		protected int kind;
		private static int charOffset = 129;

		public Record(int kind, int index, String name, int flags, int[] values) {
			this.kind = kind;
			this.index = index;
			this.name = name;
			this.flags = flags;
			cache = new Hashtable<>();
			// A null values array leaves the cache empty, so every later checkKey call throws.
			if (values != null)
				for (int i = 0; i < values.length; i++) {
					this.cache.put(Integer.valueOf(i), Integer.valueOf(values[i]));
				}
		}

		void logState() {
			DebugLog.logWithTag(false,
					getClass(),
					name
							+ decodeName(4,
									214,
									5,
									"",
									false).intern()
							+ getKind()
							+ decodeName(6,
									216,
									6,
									"",
									false).intern()
							+ index
							+ decodeName(3,
									211,
									5,
									"",
									false).intern()
							+ address);
		}

		public int getKind() {
			return kind;
		}

		public void apply(BitVector vector)
				throws CodedException {
			// The value read here must be a cache key, not a cache value, and address keeps the
			// new value even when the check throws.
			address = vector.getBits(kind, index);
			checkKey(address, false);
		}

		public int getValue() {
			return address;
		}

		public void setValue(int value) {
			address = value;
		}

		// Checks the number against the cached values, or against the keys when byValue is false.
		public void checkKey(int number, boolean byValue)
				throws CodedException {
			if (byValue) {
				// Hashtable.contains searches the values, while containsKey below searches the
				// keys.
				if (!cache.contains(Integer.valueOf(number)))
					throw new CodedException(2,
							decodeName(7,
									220,
									15,
									"",
									false).intern()
									+ number
									+ decodeName(8,
											221,
											49,
											"",
											false).intern()
									+ name);
			}
			else if (!cache.containsKey(Integer.valueOf(number)))
				throw new CodedException(2,
						decodeName(17,
								224,
								48,
								"",
								false).intern()
								+ name);
		}

		protected int lookup(int key) {
			// The key must be present; a missing key makes get return null and the unboxing throws
			// NullPointerException.
			return cache.get(Integer.valueOf(key)).intValue();
		}

		public int getFlags() {
			return flags;
		}

		public String getName() {
			return name;
		}

		// Decodes a string constant by shifting, rotating and optionally reversing its characters.
		private static String decodeName(int rotation, int base, int count, String encoded, boolean reverse) {
			char[] source = encoded != null ? encoded.toCharArray() : null;
			char[] chars = new char[count];
			for (int i = 0; i < count; i++) {
				// Each character moves by base minus charOffset, so base 214 raises every
				// character by 214 - 129 = 85.
				chars[i] = ((char) (source[i] + base));

				chars[i] -= charOffset;
			}
			if (rotation > 0) {
				char[] copy = new char[count];
				System.arraycopy(chars, 0, copy, 0, count);
				// The first rotation characters go to the end: count 5 and rotation 2 turn abcde
				// into cdeab.
				System.arraycopy(copy, 0, chars, count - rotation, rotation);
				System.arraycopy(copy, rotation, chars, 0, count - rotation);
			}
			if (reverse) {
				char[] reversed = new char[count];
				for (int i = 0; i < count; i++) {
					reversed[i] = chars[count - i - 1];
				}
				chars = reversed;
			}
			return new String(chars);
		}
	}
}
