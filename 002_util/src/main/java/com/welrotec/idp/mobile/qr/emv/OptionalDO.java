package com.welrotec.idp.mobile.qr.emv;

import java.util.NoSuchElementException;

import util.preconditions.Preconditions;

/**
 * A container object which may or may not contain a non-null value.
 *
 * @param <T> the type of the value
 */
public final class OptionalDO<T> {

    /**
     * These tables feed decodeText and must be filled before EMPTY or any message is built.
     */
    private static int decodeKey;
    private static int decodeShift;
    private static int decodeOffset;
    private static byte[] encodedBytes;
    private static short[] encodedShorts;

    static {
        // Runs before the EMPTY field initializer because static initializers execute in source
        // order.
        initTables();
    }

    /**
     * Common instance for empty()
     */
    private static final OptionalDO<?> EMPTY = new OptionalDO<>();

    /**
     * The value of the present instance.
     */
    private final T value;

    /**
     * Construct an empty instance.
     */
    private OptionalDO() {
        this.value = null;
    }

    /**
     * Returns an empty {@code OptionalDO} instance.
     *
     * @param <T> the type of value, unused
     * @return an empty {@code OptionalDO}
     */
    public static <T> OptionalDO<T> empty() {
        // Cast is unchecked but holds because EMPTY carries no value of any type.
        @SuppressWarnings("unchecked")
        final OptionalDO<T> t = (OptionalDO<T>) EMPTY;
        return t;
    }

    /**
     * Constructs an instance with the specified value and a
     * non-null {@code value}.
     */
    private OptionalDO(final T value) {
        // Rejects null so a present instance never holds null, which keeps isPresent and get
        // consistent.
        Preconditions.requireAllNonNull(value);
        this.value = value;
    }


    /**
     * Returns an {@code OptionalDO} with the specified present non-null value.
     *
     * @param value the value to be present, which must be non-null
     * @param <T>   the class of the value
     * @return an {@code OptionalDO} with the value present
     */
    public static <T> OptionalDO<T> of(final T value) {
        return new OptionalDO<>(value);
    }

    /**
     * Returns an {@code OptionalDO} describing the specified value, if non-null,
     * otherwise returns an empty {@code OptionalDO}.
     *
     * @param value the possibly-null value to describe
     * @param <T>   the type of the value
     * @return an {@code OptionalDO} with a present value if the specified value
     * is non-null, otherwise an empty {@code OptionalDO}
     */
    public static <T> OptionalDO<T> ofNullable(final T value) {
        return value == null ? empty() : of(value);
    }

    /**
     * If a value is present in this {@code OptionalDO}, returns the value,
     * otherwise throws {@code NoSuchElementException}.
     *
     * @return the non-null value held by this {@code OptionalDO}
     * @throws NoSuchElementException if there is no value present
     * @see OptionalDO#isPresent()
     */
    public T get() {
        if (value == null) {
            // The exception message is rebuilt from the encoded table at throw time rather than
            // stored as a literal.
            throw new NoSuchElementException(decodeText((byte) 0, -44, (short) 15, -23328788, 1336464139).intern());
        }
        return value;
    }

    /**
     * Return {@code true} if there is a value present, otherwise {@code false}.
     *
     * @return {@code true} if there is a value present, otherwise {@code false}
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * Return the value if present, otherwise return {@code other}.
     *
     * @param other the value to be returned if there is no value present
     * @return the value, if present, otherwise {@code other}.
     */
    public T orElse(final T other) {
        return value != null ? value : other;
    }

    // Rebuilds a string from the encoded table, walking it backwards and adding each delta to the previous char.
    private static String decodeText(byte xorMask, int lengthSeed, short step, int tableIndex, int firstChar) {
        StringBuilder buffer = new StringBuilder();

        // When the adjusted length equals -1, the real length is read from the table entry at the
        // start index instead.
        int length = lengthSeed + decodeShift;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[tableIndex + decodeOffset] + decodeShift);
            } else {
                length = (short) (encodedShorts[tableIndex + decodeOffset] + decodeShift);
            }
        }

        if (length > 0) {
            // Starts at the last encoded delta and walks backwards; when the length came from the
            // table, that entry is skipped by adding one.
            int indexEncoded = tableIndex + length - 2 + decodeOffset + (lengthFromTable ? 1 : 0);
            // The first character comes from the seed alone; only later characters use table
            // deltas.
            char decoded = (char) (firstChar + decodeKey);
            buffer.append(decoded);
            for (int current = 1; current < length; current++) {
                if (encodedBytes != null) {
                    // Step is added before the XOR mask, and the byte cast keeps the delta signed
                    // before it is added to the previous char.
                    decoded += (byte) (encodedBytes[indexEncoded--] + step) ^ xorMask;
                } else {
                    decoded += (short) (encodedShorts[indexEncoded--] + step) ^ xorMask;
                }
                buffer.append(decoded);
            }
        }

        // A length of zero or less yields an empty string without touching the tables.
        return buffer.toString();
    }

    /**
     * Only the byte table is set, so the short-table branches in decodeText are never taken.
     */
    static void initTables() {
        encodedBytes = new byte[]{-9, -6, -29, -1, -28, -13, 65, -84, -31, -6, -4, -36, 71, -94, 18, 0};
        decodeKey = -1336464061;
        decodeShift = 60;
        decodeOffset = 23328788;
    }
}
