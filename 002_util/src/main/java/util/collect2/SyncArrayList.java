package util.collect2;

import util.core.shared.text.CharMixer;

/**
 * A minimal array-backed list in which all public methods are synchronized.
 */
public class SyncArrayList<E> {
    /**
     * The size is the number of elements present in the ArrayList. It is the value returned by size().
     */
    private int size;

    /**
     * The elementData array is the buffer into which the components of the ArrayList are stored. The capacity of the
     * ArrayList is the length of this array buffer.
     */
    private Object[] elementData;

    /**
     * Constructs a new {@code ArrayList} instance with an initial capacity of 10.
     */
    public SyncArrayList() {
        this(10);
    }

    /**
     * Constructs a new {@code ArrayList} instance with the specified initial capacity.
     *
     * @param capacity initial size of this {@code ArrayList}.
     * @throws IllegalArgumentException when capacity < 0
     */
    public SyncArrayList(final int capacity) {
        elementData = new Object[ newCapacity(capacity) ];
    }

    /**
     * Adds the specified object at the end of this {@code ArrayList}.
     *
     * @param object the object to add to this {@code ArrayList}.
     * @return always true
     */
    public synchronized boolean add( final E object ) {
        ensureCapacity(size + 1);
        elementData[ size++ ] = object;
        return true;
    }

    /**
     * Removes all elements from this {@code ArrayList}, leaving it empty.
     *
     * @see #isEmpty
     * @see #size
     */
    public synchronized void clear() {
        for( int i = 0; i < size; i++ ) {
            elementData[ i ] = null;
        }
        size = 0;
    }

    /**
     * Returns the element at the specified location in this list.
     *
     * @param index the index of the element to return.
     * @return the element at the specified location.
     * @throws IndexOutOfBoundsException if {@code index} < 0 or {@code index >= size()}.
     */
    public synchronized E get( final int index ) {
        checkIndex(index);
        return elementAt(index);
    }

    /**
     * Searches this {@code ArrayList} for the specified object.
     *
     * @param object the object to search for.
     * @return the index of the first occurrence of the object, or -1 if it is not present.
     */
    public synchronized int indexOf( final Object object ) {
        if( object == null ) {
            for( int i = 0; i < size; i++ ) {
                if( elementData[ i ] == null ) {
                    return i;
                }
            }
        } else {
            for( int i = 0; i < size; i++ ) {
                if( object.equals(elementData[ i ]) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes the object at the specified location from this {@code ArrayList}.
     *
     * @param index the index of the object to remove.
     * @return the removed object.
     * @throws IndexOutOfBoundsException when {@code location < 0} or {@code location >= size()}
     */
    public synchronized E remove( final int index ) {
        checkIndex(index);
        final E previous = this.elementAt(index);
        final int length = size - index - 1;
        if( length > 0 ) {
            arraycopy(elementData, index + 1, elementData, index, length);
        }
        elementData[ --size ] = null;
        return previous;
    }

    /**
     * Returns the number of elements in this {@code ArrayList}.
     *
     * @return the number of elements in this {@code ArrayList}.
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Answers if this {@code ArrayList} has no elements, a size of zero.
     *
     * @return true if this {@code ArrayList} has no elements, false otherwise.
     * @see #size
     */
    public synchronized boolean isEmpty() {
        return size == 0;
    }

    /**
     * @param index current index
     * @return element at this index
     */
    E elementAt( final int index ) {
        return ( E ) elementData[ index ];
    }

    /**
     * Copies the elements contained in this {@code ArrayList} into the specified array, which must have exactly
     * {@link #size()} slots.
     *
     * @param contents the array in which to place the elements.
     * @return {@code contents}, or {@code null} if {@code contents} is {@code null}.
     * @throws IllegalArgumentException when the length of {@code contents} differs from the size of this list
     */
    public synchronized E[] toArray( final E[] contents ) {
        if( contents != null ) {
            if( contents.length != size ) {
                throw new IllegalArgumentException();
            }
            arraycopy(elementData, 0, contents, 0, contents.length);
        }
        return contents;
    }

    private void arraycopy( final Object src, final int srcPos, final Object dest, final int destPos,
                            final int length ) {
        for( int i = 0; i < length; i++ ) {
            Object[] s = ( Object[] ) src, d = ( Object[] ) dest;
            d[ destPos + i ] = s[ srcPos + i ];
        }
    }

    /**
     * @param minimumCapacity size of at-init capacity that should instantiate a grow event when exceeded
     */
    private void ensureCapacity( final int minimumCapacity ) {
        if( minimumCapacity - elementData.length > 0 ) {
            grow(newCapacity(minimumCapacity), elementData.length);
        }
    }

    private void grow( final int minimumCapacity, final int len ) {
        final Object[] newData = new Object[ minimumCapacity ];
        arraycopy(elementData, 0, newData, 0, len);
        elementData = newData;
    }

    private int newCapacity( final int minimumCapacity ) {
        if( minimumCapacity >= 0 ) {
            int capacity = 10;
            while( capacity < minimumCapacity ) {
                capacity = capacity + 10;
            }
            return capacity;
        } else {
            throw new IllegalArgumentException(decodeString((byte) 11, 18, "").intern() + minimumCapacity);
        }
    }

    private String outOfBoundsMessage( final int index ) {
        return decodeString((byte) 119, 7, "").intern() + index
                + decodeString((byte) 124, 8, "").intern() + size;
    }

    private void checkIndex( final int index ) {
        if( index >= size ) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    
	private static char[] decodeTable;
	private static char decodeKey;
	static {
		decodeTable = new char[]{};
		decodeKey = '\u0005';
	}

	/*
	 * Decodes a string that was encoded pairwise on a character grid.
	 */
	private static String decodeString(byte l, int m, String v) {
		
		char[] raw = v != null ? v.toCharArray() : null;

		char[] key = decodeTable; 
		int len = m;
		
		char chirality  = decodeKey; 
		byte offset = l;
		
		char[] transcoded = new char[len];

		/*
		 * Odd length: the last char is only shifted by the offset
		 */
		if (len % 2 != 0) {
			len--;
			transcoded[len] = (char) (raw[len] - offset);
		}
		if (len <= 1) return new String(transcoded);
				
		for (int i = 0; i < len; i += 2) {
			
		 	char first = raw[i];
       		char second = raw[i+1];
       		
       		if (first == second) {
       			transcoded[i] = (char) (first - offset);
       			transcoded[i+1] = (char) (second - offset);
       			continue;
       		}
       			
       		int firstDiag1 = CharMixer.rowOf(first, chirality);
        	int firstDiag2 = CharMixer.columnOf(first, chirality);
        	
        	int secondDiag1 =  CharMixer.rowOf(second, chirality);
        	int secondDiag2 =  CharMixer.columnOf(second, chirality);

        	/*
        	 * Same column: shift both rows
        	 */
        	if(firstDiag2 == secondDiag2) {
        		int diff1 =  CharMixer.shift(firstDiag1, chirality);
            	int diff2 =  CharMixer.shift(secondDiag1, chirality);

            	int r1 =  CharMixer.cellOf(diff1, firstDiag2, chirality);
            	int r2 =  CharMixer.cellOf(diff2, secondDiag2, chirality);
            	
        		transcoded[i] = key[r1];
        		transcoded[i+1] = key[r2];
        		
        		continue;
        	}

        	/*
        	 * Same row: shift both columns
        	 */
        	if(firstDiag1 == secondDiag1) {
            	int diff1 =  CharMixer.shift(firstDiag2, chirality);
            	int diff2 =  CharMixer.shift(secondDiag2, chirality);

            	int r1 =  CharMixer.cellOf(firstDiag1, diff1, chirality);
            	int r2 =  CharMixer.cellOf(secondDiag1, diff2, chirality);
            	
        		transcoded[i] = key[r1];
        		transcoded[i+1] = key[r2];
        		
        		continue;
       		}

        	/*
        	 * Otherwise: swap the columns of the pair
        	 */
        	int r1 =  CharMixer.cellOf(firstDiag1, secondDiag2, chirality);
        	int r2 =  CharMixer.cellOf(secondDiag1, firstDiag2, chirality);
        	
        	transcoded[i] = key[r1];
        	transcoded[i+1] = key[r2];
        }
		return new String(transcoded);
	}


}
