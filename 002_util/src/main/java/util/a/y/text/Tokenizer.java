package util.a.y.text;

import java.util.ArrayList;
import java.util.List;

import util.app.error.CodedException;

/**
 * Reads a sequence of fixed-width records from a bit vector: a number of leading bits is skipped,
 * the records follow one another, and a number of trailing bits is left to the subclass.
 */
class Tokenizer extends AbstractSession {
    /** Widest record, in bits, the tokenizer accepts. */
    protected int maxSize = 31;
    private final List<Record> records = new ArrayList<>();
    private int leading;
    private int trailing;
    private int read;

    /** Sets the number of bits before the first record. */
    void skip(int bits) {
        leading = bits;
    }

    /** Sets the number of bits after the last record. */
    void setIndex(int bits) {
        trailing = bits;
    }

    /** @return the number of bits before the first record. */
    int initKeyBytes() {
        return leading;
    }

    /** @return the number of bits after the last record. */
    int getCode() {
        return trailing;
    }

    /** Appends a record; its kind (bit offset) is set when the vector is loaded. */
    void add(Record record) throws CodedException {
        if (record.index > maxSize) {
            throw new CodedException(2);
        }
        records.add(record);
    }

    /** @return the record at the given place. */
    Record get(int place) {
        return records.get(place);
    }

    @Override
    protected int count() {
        return read;
    }

    @Override
    protected void setCount(int count) throws CodedException {
        if (count < 0) {
            throw new CodedException(2);
        }
        read = count;
    }

    @Override
    public int indexOf(String name) {
        for (int place = 0; place < records.size(); place++) {
            if (records.get(place).getName().equals(name)) {
                return place;
            }
        }
        return -1;
    }

    /** Reads the records from the vector and returns it. */
    @Override
    public BitVector open(BitVector vector) throws CodedException {
        load(vector, false);
        return vector;
    }

    /**
     * Reads every record in turn after the leading bits; with log set, each record's state is logged.
     */
    @Override
    public void load(BitVector vector, boolean log) throws CodedException {
        int offset = leading;
        for (Record record : records) {
            record.kind = offset;
            record.apply(vector);
            if (log) {
                record.logState();
            }
            offset += record.index;
        }
        position = offset;
        setCount(offset - leading);
    }
}
