package util.collect;

import util.common.base.cipher.CharMixer;
import util.common.base.keys.CharShuffler;

/**
 * A buffer implementation which grows automatically as items are added.
 *
 * @param <E> the element type
 */
public class ObjectBuffer<E> {
	private Object[] elements;
	private int size;
	private boolean readOnly = false;

	/**
	 * Constructs a new ObjectBuffer with a default capacity.
	 */
	public ObjectBuffer() {
		this(10);
	}

	/**
	 * Constructs a new ObjectBuffer with the given capacity.
	 *
	 * @param capacity initial capacity
	 */
	public ObjectBuffer(int capacity) {
		this.elements = new Object[this.calculateCapacity(capacity)];
	}

	private ObjectBuffer(boolean readOnly, Object[] array) {
		if (array == null) {
			throw new IllegalArgumentException();
		}

		this.readOnly = readOnly;
		this.size = array.length;
		this.elements = new Object[this.size];
		this.copyElements(array, 0, this.elements, 0, elements.length);
	}

	/**
	 * Appends the given element to this buffer. The buffer's capacity will be
	 * increased if necessary.
	 *
	 * @param e the element to append
	 */
	public synchronized boolean add(E e) {
		if (this.readOnly) {
			throw new UnsupportedOperationException();
		}

		this.ensureCapacity(this.size + 1);
		this.elements[this.size++] = e;
		return true;
	}

	/**
	 * Clears this buffer, removing all elements.
	 */
	public synchronized void clear() {
		if (this.readOnly) {
			throw new UnsupportedOperationException();
		}

		for (int i = 0; i < this.size; i++) {
			this.elements[i] = null;
		}

		this.size = 0;
	}

	/**
	 * Gets the element at the given index.
	 *
	 * @param index the index
	 * @return the element
	 * @throws IndexOutOfBoundsException if the index is out of bounds
	 */
	public synchronized E get(int index) {
		this.checkIndex(index);
		return this.readElement(index);
	}

	/**
	 * Gets the size of the buffer, which is the number of stored elements.
	 *
	 * @return the size
	 */
	public synchronized int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	E readElement(int index) {
		return (E) elements[index];
	}

	private void copyElements(Object source, int sourceIndex, Object target,
                              int targetIndex, int count) {
		Object[] sourceArray = (Object[]) source;
		Object[] targetArray = (Object[]) target;

		for (int i = 0; i < count; i++) {
			targetArray[targetIndex + i] = sourceArray[sourceIndex + i];
		}
	}

	private void ensureCapacity(int capacity) {
		if (capacity - elements.length > 0) {
			this.grow(calculateCapacity(capacity), this.elements.length);
		}
	}

	private void grow(int capacity, int oldCapacity) {
		Object[] newElements = new Object[capacity];
		copyElements(elements, 0, newElements, 0, oldCapacity);
		this.elements = newElements;
	}

	private int calculateCapacity(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException(
					decodeWith(decodeChars((byte) 51, 4, "").intern(),
							decodeChars((byte) 44, 4, "").intern(), '\u43b6',
							decodeChars((byte) 9, 18, "").intern(), 0)
							.intern() + capacity);
		}

		// capacity grows in steps of 10 starting at 10
		int newCapacity = 10;
		while (newCapacity < capacity) {
			newCapacity += 10;
		}
		return newCapacity;
	}

	private String describeIndex(int index) {
		return decodeWith(decodeChars((byte) 78, 4, "").intern(),
				decodeChars((byte) 44, 4, "").intern(), '\0',
				decodeChars((byte) 93, 7, "").intern(), 1089220147).intern()
				+ index
				+ decodeWith(decodeChars((byte) 26, 4, "").intern(),
				decodeChars((byte) 44, 4, "").intern(), '\0',
				decodeChars((byte) 90, 8, "").intern(), 0).intern()
				+ size;
	}

	private void checkIndex(int index) {
		if (index >= this.size) {
			throw new IndexOutOfBoundsException(describeIndex(index));
		}
	}

	public ObjectBuffer<E> copy() {
		Object[] newElements = new Object[size];
		copyElements(elements, 0, newElements, 0, size);
		return new ObjectBuffer<E>(true, newElements);
	}

	private static char[] table;
	private static char padChar;

	private static String decodeWith(String str, String enc1, char pad,
                                     String enc2, int foo) {
		char[] data = enc2 != null ? enc2.toCharArray() : null;
		char[] state = enc1 != null ? enc1.toCharArray() : null;
		char[] source = str != null ? str.toCharArray() : null;

		char[] key = (char[]) source.clone();
		state = (char[]) state.clone();
		key[0] = (char) (key[0] ^ pad);
		state[2] = (char) (state[2] + (char) foo);

		char[] out = new char[data.length];
		for (int i = 0; i < out.length; i++) {
			// the key is advanced for every position before it is applied
			CharShuffler.shuffle(key, state, i);
			char c = data[i];
			char k = key[(i + 3) % 4];
			out[i] = (char) (int) (c ^ k ^ mask ^ scratchA ^ keyChar);
		}
		return new String(out);
	}

	static {
		initTables();
	}

	private static String decodeChars(byte offset, int sz, String str) {
		char[] keymap = str != null ? str.toCharArray() : null;
		char[] alphabet = table;
		char padding = padChar;
		int length = sz;

		char[] result = new char[length];
		if (length % 2 != 0) {
			length = length - 1;
			result[length] = (char) (keymap[length] - offset);
		}
		if (length > 1) {
			// characters are decoded in pairs through the substitution grid
			for (int i = 0; i < length; i += 2) {
				char m0 = keymap[i];
				char m1 = keymap[i + 1];
				if (m0 == m1) {
					result[i] = (char) (m0 - offset);
					result[i + 1] = (char) (m1 - offset);
				} else {
					int row0 = CharMixer.rowOf(m0, padding);
					int col0 = CharMixer.columnOf(m0, padding);
					int row1 = CharMixer.rowOf(m1, padding);
					int col1 = CharMixer.columnOf(m1, padding);
					if (col0 == col1) {
						int nextRow0 = CharMixer.next(row0, padding);
						int nextRow1 = CharMixer.next(row1, padding);
						int alpha0 = CharMixer.cellIndex(nextRow0, col0, padding);
						int alpha1 = CharMixer.cellIndex(nextRow1, col1, padding);
						result[i] = alphabet[alpha0];
						result[i + 1] = alphabet[alpha1];
					} else if (row0 == row1) {
						int nextCol0 = CharMixer.next(col0, padding);
						int nextCol1 = CharMixer.next(col1, padding);
						int alpha0 = CharMixer.cellIndex(row0, nextCol0, padding);
						int alpha1 = CharMixer.cellIndex(row1, nextCol1, padding);
						result[i] = alphabet[alpha0];
						result[i + 1] = alphabet[alpha1];
					} else {
						int alpha0 = CharMixer.cellIndex(row0, col1, padding);
						int alpha1 = CharMixer.cellIndex(row1, col0, padding);
						result[i] = alphabet[alpha0];
						result[i + 1] = alphabet[alpha1];
					}
				}
			}
		}
		return new String(result);
	}

	private static int scratchA;
	private static long mask;
	private static char keyChar;

	static {
		keyChar = '\ud4a0';
		scratchA = 0;
		mask = 0L;
	}

	private static void initTables() {
		table = new char[]{};
		padChar = '\u0007';
	}

}
