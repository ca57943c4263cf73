/*
 * Holds one settings record of SecureString arrays, single SecureString secrets and plain strings,
 * read and replaced through getters and setters. The primaryValues initializer and the constructor
 * give the primary, secondary and quinary arrays one decoded string each, take the tertiary array
 * from SecretStrings.getPasswords() and the quaternary array from AesCipher.createSecrets(), and
 * leave the other fields null. reset wipes both single secrets when set, the elements of four
 * arrays and each entry's SecureString, but leaves secondaryValues and the plain strings
 * untouched. Every accessor also moves the static opIndex and opCounter values, which all
 * instances and both string builders share.
 */
package util.secure.store;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.List;

import util.device.probe.SecureStringImpl;

class SecureSettings extends SessionConfig implements ProvisioningCallback {

    /**
     * This instance initializer runs at each construction, after the static block has set
     * charTable and seedValue, so decodeString5 reads them already assigned. setPrimaryValues can
     * swap in any other array.
     */
    private SecureString[] primaryValues = new SecureString[]{new SecureStringImpl(decodeString5(14, '\u6d7e', 0).intern())};

    /**
     * Filled by the constructor, and it is the one array reset leaves unwiped, so its contents
     * stay readable after a reset.
     */
    private SecureString[] secondaryValues;

    /**
     * reset reads this array's length with no null check and calls wipe on every element, so it
     * must be a non-null array of non-null elements when reset runs.
     */
    private SecureString[] tertiaryValues;

    /**
     * Same rule as tertiaryValues: reset needs a non-null array with non-null elements.
     */
    private SecureString[] quaternaryValues;

    /**
     * Same rule again: reset reads its length and wipes each element without checks.
     */
    private SecureString[] quinaryValues;

    /**
     * Stays null until setPrimarySecret is called, and reset skips it while it is null.
     */
    private SecureString primarySecret = null;

    private String label;

    private String tag;

    /**
     * Stays null until setSecret is called, and reset wipes it only when set.
     */
    private SecureString secret;

    private String secretText;

    private String alias;

    private String hint;

    private String comment;

    private String prefix;

    private String suffix;
    /**
     * Stays null until setEntries is called. reset treats a null list as empty, but it calls wipe
     * on the second value of every pair, so each pair must carry a non-null SecureString.
     */
    List<Pair<String, SecureString>> entries;
    /**
     * Source characters for decodeString5, indexed by the caller's offset plus the position in the
     * output.
     */
    private static char[] charTable;
    /**
     * decodeString5 multiplies this by each character position, so it shapes the value XORed into
     * every output char.
     */
    private static long seedValue;
    // Parity counters advanced on every access; the odd/even checks guard the throwing branches.
    private static int opIndex;
    /**
     * Paired with opIndex: each accessor writes one of them from the other plus a constant, modulo
     * 128. Both start non-negative, so both stay within 0 to 127.
     */
    private static int opCounter;
    /**
     * buildString reads its step deltas from this table, starting one slot past the offset it
     * computes.
     */
    private static byte[] byteTable;
    private static int initValue;

    static {
        // initStatics runs first so that byteTable is assigned before anything else in the block.
        // The counters and decode tables are set next, all before any instance exists.
        initStatics();
        opIndex = 0;
        opCounter = 1;
        seedValue = -6032049319100942556L;
        charTable = new char[]{};
    }

    public SecureSettings() {
        // The primaryValues initializer has already run by this point. The explicit nulls below
        // only repeat the defaults Java already gives the fields.
        this.secondaryValues = new SecureString[]{new SecureStringImpl(decodeString5(40, '\0', 14).intern())};
        // Both helper arrays are kept as returned, so a later reset wipes the very objects these
        // helpers handed out.
        this.tertiaryValues = SecretStrings.getPasswords();
        this.quaternaryValues = AesCipher.createSecrets();
        this.quinaryValues = new SecureString[]{new SecureStringImpl(decodeString5(55, '\0', 54).intern())};
        // label is the one string field with a non-null default. getLabel2 returns it until
        // setLabel replaces it.
        this.label = decodeString5(2, '\0', 109).intern();
        this.tag = null;
        this.secret = null;
        this.secretText = null;
        this.alias = null;
        this.hint = null;
        this.comment = null;
        this.prefix = null;
        this.suffix = null;
        this.entries = null;
    }

    @Override
    public String getMessage() {
        // The parity of opCounter + 103 picks the message: an odd sum decodes the 83-character
        // text and an even sum the 24-character one. For example, with opCounter at its starting
        // value of 1 the sum is 104, which is even, so opIndex becomes 104 and the shorter text is
        // returned.
        int step = opCounter + 103;
        opIndex = step % 128;
        String message;
        if (step % 2 != 0) {
            message = decodeString5(83, '\0', 119).intern();
        } else {
            message = decodeString5(24, '\0', 111).intern();
        }
        // This step is recomputed after decoding, so it uses the opCounter value that
        // decodeString5 left behind, not the one read on entry.
        step = opCounter + 107;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return message;
    }

    /**
     * Returns the field's own array, not a copy, so callers hold the same elements that reset
     * later wipes.
     */
    public SecureString[] getPrimaryValues() {
        int step = opIndex + 121;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        SecureString[] values = this.primaryValues;
        step = opIndex + 23;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return values;
    }

    /**
     * Keeps the caller's array reference, and reset later wipes those elements in place. A null
     * array makes reset throw NullPointerException at its length read.
     */
    public void setPrimaryValues(SecureString[] values) {
        int step = opIndex + 21;
        opCounter = step % 128;
        this.primaryValues = values;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns the live array. Its elements are still intact after reset, because reset never
     * touches this field.
     */
    public SecureString[] getSecondaryValues() {
        int step = opIndex + 27;
        opCounter = step % 128;
        SecureString[] values = this.secondaryValues;
        if (step % 2 == 0) {
            int quotient = 19 / 0;
        }
        step = opIndex + 27;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return values;
    }

    /**
     * Replacing this array wipes nothing, and reset ignores the new array as well.
     */
    public void setSecondaryValues(SecureString[] values) {
        int step = opIndex + 23;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.secondaryValues = values;
        step = opIndex + 7;
        opCounter = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Reads opCounter and writes opIndex, the reverse of the direction getPrimaryValues uses.
     */
    public SecureString[] getTertiaryValues() {
        int step = opCounter + 81;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        SecureString[] values = this.tertiaryValues;
        step = opCounter + 85;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        return values;
    }

    /**
     * The new array must hold only non-null elements, because reset calls wipe on each of them
     * unchecked.
     */
    public void setTertiaryValues(SecureString[] values) {
        int step = opIndex + 21;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.tertiaryValues = values;
        step = opCounter + 17;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int quotient = 59 / 0;
        }
    }

    /**
     * Returns the shared array built by AesCipher.createSecrets() unless a setter has replaced it.
     */
    public SecureString[] getQuaternaryValues() {
        int step = opIndex + 57;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        SecureString[] values = this.quaternaryValues;
        step = opIndex + 57;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return values;
    }

    /**
     * The new reference is stored before the later parity branch, so it is already in place
     * whatever that branch does.
     */
    public void setQuaternaryValues(SecureString[] values) {
        try {
            int step = opIndex + 91;
            opCounter = step % 128;
            if (step % 2 == 0) {
            }
            this.quaternaryValues = values;
            step = opIndex + 33;
            opCounter = step % 128;
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(buildString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Writes opIndex from opCounter, then opCounter from the opIndex just written, so one call
     * changes both values.
     */
    public SecureString[] getQuinaryValues() {
        int step = opCounter + 93;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        SecureString[] values = this.quinaryValues;
        step = opIndex + 105;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return values;
    }

    /**
     * As in setQuaternaryValues, the assignment comes before the branch.
     */
    public void setQuinaryValues(SecureString[] values) {
        try {
            int step = opCounter + 43;
            opIndex = step % 128;
            this.quinaryValues = values;
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(buildString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Returns the stored instance itself, which reset wipes, or null if setPrimarySecret was never
     * called.
     */
    public SecureString getPrimarySecret() {
        int step = opCounter + 47;
        opIndex = step % 128;
        SecureString value = this.primarySecret;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        step = opCounter + 9;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        return value;
    }

    /**
     * Overwriting a previous value does not wipe it. reset only reaches whichever value is stored
     * at the time.
     */
    public void setPrimarySecret(SecureString value) {
        int step = opCounter + 103;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        this.primarySecret = value;
        step = opIndex + 79;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
    }

    /**
     * Returns the decoded default label until setLabel is called, and null once setLabel(null) has
     * run.
     */
    public String getLabel2() {
        int step = opCounter + 13;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        String value = this.label;
        step = opCounter + 91;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        return value;
    }

    /**
     * Accepts null; no check is made on the value.
     */
    public void setLabel(String value) {
        int step = opCounter + 63;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        this.label = value;
        step = opCounter + 35;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int quotient = 28 / 0;
        }
    }

    /**
     * Returns null until setTag is called.
     */
    public String getTag() {
        int step = opIndex + 93;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        String value = this.tag;
        step = opIndex + 83;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return value;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setTag(String value) {
        int step = opIndex + 73;
        opCounter = step % 128;
        this.tag = value;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns the same instance that reset wipes, or null before setSecret has run.
     */
    public SecureString getSecret() {
        try {
            int step = opCounter + 45;
            opIndex = step % 128;
            SecureString value = this.secret;
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(buildString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            step = opCounter + 125;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
            return value;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Like setPrimarySecret, this drops the old value without wiping it.
     */
    public void setSecret(SecureString value) {
        int step = opCounter + 121;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        this.secret = value;
        step = opCounter + 59;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
    }

    @Override
    public boolean isComplete() {
        int step = opCounter + 81;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        step = opCounter + 5;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        return false;
    }

    /**
     * Returns false on every call, and its only side effect is the write to opCounter.
     */
    public boolean isLocked() {
        int step = opIndex + 53;
        opCounter = step % 128;
        return false;
    }

    /**
     * This is a plain String, so unlike secret it is never wiped; it stays until setSecretText
     * replaces it.
     */
    public String getSecretText() {
        int step = opIndex + 121;
        opCounter = step % 128;
        String value = this.secretText;
        if (step % 2 == 0) {
            int quotient = 33 / 0;
        }
        step = opCounter + 35;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        return value;
    }

    /**
     * Stores the reference as given; reset leaves it alone.
     */
    public void setSecretText(String value) {
        int step = opIndex + 101;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.secretText = value;
        step = opCounter + 119;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
    }

    /**
     * Returns null until setComment is called.
     */
    public String getComment() {
        int step = opIndex + 19;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        String value = this.comment;
        step = opIndex + 77;
        opCounter = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setComment(String value) {
        int step = opIndex + 119;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.comment = value;
        step = opCounter + 91;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int quotient = 82 / 0;
        }
    }

    /**
     * Returns null until setPrefix is called.
     */
    public String getPrefix2() {
        int step = opIndex + 27;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        String value = this.prefix;
        step = opIndex + 5;
        opCounter = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    /**
     * The field is assigned before either parity check runs.
     */
    public void setPrefix(String value) {
        int step = opIndex + 7;
        opCounter = step % 128;
        this.prefix = value;
        if (step % 2 == 0) {
            int quotient = 34 / 0;
        }
        step = opCounter + 19;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int quotient = 41 / 0;
        }
    }

    /**
     * Returns null until setSuffix is called.
     */
    public String getSuffix2() {
        int step = opCounter + 95;
        opIndex = step % 128;
        String value = this.suffix;
        if (step % 2 != 0) {
            int quotient = 1 / 0;
        }
        step = opIndex + 49;
        opCounter = step % 128;
        if (step % 2 == 0) {
            int quotient = 50 / 0;
        }
        return value;
    }

    /**
     * The field is assigned before the parity check runs.
     */
    public void setSuffix(String value) {
        try {
            int step = opIndex + 53;
            opCounter = step % 128;
            this.suffix = value;
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(buildString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Returns null until setAlias is called.
     */
    public String getAlias() {
        try {
            int step = opCounter + 37;
            opIndex = step % 128;
            String value = this.alias;
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(buildString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            return value;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * Stores the reference as given; reset leaves it alone.
     */
    public void setAlias(String value) {
        int step = opIndex + 71;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.alias = value;
        step = opIndex + 123;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
    }

    /**
     * Returns null until setHint is called.
     */
    public String getHint() {
        int step = opIndex + 25;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        String value = this.hint;
        step = opIndex + 29;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        return value;
    }

    /**
     * Stores the reference as given; reset leaves it alone.
     */
    public void setHint(String value) {
        int step = opIndex + 121;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        this.hint = value;
        step = opIndex + 83;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
    }

    /**
     * Returns the live list. reset wipes each pair's SecureString but neither clears the list nor
     * nulls this field.
     */
    public List<Pair<String, SecureString>> getEntries() {
        int step = opIndex + 17;
        opCounter = step % 128;
        List<Pair<String, SecureString>> list = this.entries;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return list;
    }

    /**
     * Keeps the caller's list, and a null list is allowed because reset treats it as empty.
     */
    public void setEntries(List<Pair<String, SecureString>> list) {
        int step = opCounter + 35;
        opIndex = step % 128;
        this.entries = list;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Afterwards the fields still refer to the wiped objects, so the getters go on returning them,
     * now wiped, rather than null.
     */
    @Override
    public void reset() {
        int step = opCounter + 69;
        opIndex = step % 128;
        if (step % 2 != 0) {
        }
        // This null check lets reset run even if setSecret was never called.
        if (this.secret != null) {
            step = opIndex + 63;
            opCounter = step % 128;
            if (step % 2 == 0) {
            }
            this.secret.wipe();
            step = opIndex + 23;
            opCounter = step % 128;
            if (step % 2 == 0) {
            }
        }
        if (this.primarySecret != null) {
            step = opCounter + 117;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
            this.primarySecret.wipe();
            step = opIndex + 45;
            opCounter = step % 128;
        }
        // Walks from the last element down to the first. For three elements the count goes 3, 2,
        // 1, wiping indexes 2, 1 and 0, and then stops at 0, so an empty array wipes nothing.
        int length = this.tertiaryValues.length;
        step = opIndex + 45;
        opCounter = step % 128;
        while (length > 0) {
            step = opCounter + 31;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
            this.tertiaryValues[length - 1].wipe();
            length = length - 1;
            step = opCounter + 85;
            opIndex = step % 128;
        }
        // The quinary array gets the same walk from its last element down to index 0.
        int quinaryCount = this.quinaryValues.length;
        step = opIndex + 49;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        while (quinaryCount > 0) {
            step = opCounter + 101;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
            this.quinaryValues[quinaryCount - 1].wipe();
            quinaryCount = quinaryCount - 1;
            step = opCounter + 97;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
        }
        int quaternaryCount = this.quaternaryValues.length;
        step = opCounter + 111;
        opIndex = step % 128;
        while (quaternaryCount > 0) {
            step = opIndex + 105;
            opCounter = step % 128;
            if (step % 2 == 0) {
                this.quaternaryValues[quaternaryCount].wipe();
                quaternaryCount = quaternaryCount + 64;
            } else {
                this.quaternaryValues[quaternaryCount - 1].wipe();
                quaternaryCount = quaternaryCount - 1;
            }
        }
        // The primary array gets the same walk, last index first.
        int primaryCount = this.primaryValues.length;
        step = opIndex + 125;
        opCounter = step % 128;
        while (primaryCount > 0) {
            step = opIndex + 105;
            opCounter = step % 128;
            if (step % 2 == 0) {
            }
            this.primaryValues[primaryCount - 1].wipe();
            primaryCount = primaryCount - 1;
            step = opCounter + 91;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
        }
        // A null list counts as size 0, so the loop is skipped. Otherwise pairs are visited from
        // the last to the first.
        int size = this.entries != null ? this.entries.size() : 0;
        step = opIndex + 79;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
        while (size > 0) {
            step = opIndex + 83;
            opCounter = step % 128;
            if (step % 2 == 0) {
            }
            // Only Pair.second is wiped; the String key in Pair.first is left as it is.
            this.entries.get(size - 1).second.wipe();
            size--;
            step = opCounter + 57;
            opIndex = step % 128;
            if (step % 2 != 0) {
            }
        }
        step = opIndex + 65;
        opCounter = step % 128;
        if (step % 2 == 0) {
        }
    }

    /**
     * Builds a string of the given length from charTable, starting at offset. In the even branch
     * each char is charTable[offset + index] XORed with index * seedValue and with key, and the
     * long result is narrowed to char, keeping its low 16 bits. A negative length makes the array
     * allocation throw NegativeArraySizeException.
     */
    private static String decodeString5(int length, char key, int offset) {
        int step = opIndex + 31;
        opCounter = step % 128;
        char[] chars = new char[length];
        int index = 0;
        // Only opIndex is written inside the loop, so opCounter + 73 has the same parity on every
        // pass and one branch is taken for the whole string.
        while (index < length) {
            step = opCounter + 73;
            opIndex = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) ((charTable[offset % index] + index % seedValue) / key);
                index += 60;
            } else {
                // In this branch charTable must hold at least offset + length entries.
                chars[index] = (char) (int) (charTable[offset + index] ^ index * seedValue ^ key);
                index++;
            }
        }
        return new String(chars);
    }

    /**
     * Produces 8 - 3 * lengthShift bytes. The first is 2 * start + 104, and each later byte is the
     * previous byte minus the next table entry plus 3. A lengthShift of 3 or more makes the length
     * negative, so the byte array allocation throws.
     */
    private static String buildString(int lengthShift, int offsetShift, byte start) {
        int count = 0;
        int value = 2 * start + 104;
        int length = 8 - 3 * lengthShift;
        byte[] table = byteTable;
        int offset = 3 - 3 * offsetShift;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        // With a null table the first pass emits nothing. It uses the length as the delta instead,
        // so the first byte becomes the start value minus the length plus 3.
        if (table == null) {
            previous = value;
            delta = length;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[count++] = (byte) value;
                if (count == length) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to
                    // the char with the same low 8 bits and a zero high byte.
                    return new String(out, 0);
                }
                previous = value;
                offset++;
                // Deltas are read from the slot after the current offset, so the table must hold
                // at least offset + length entries, where offset starts at 3 - 3 * offsetShift.
                delta = table[offset];
                emit = false;
                continue;
            }
            value = previous - delta + 3;
            emit = true;
        }
    }

    /**
     * Leaves byteTable non-null, so buildString emits its start value at once instead of taking
     * the null-table path.
     */
    private static void initStatics() {
        byteTable = new byte[]{};
        initValue = 158;
    }

    /**
     * The cast to a type parameter is erased and goes unchecked at run time, so any Throwable,
     * checked or not, leaves with no throws clause. The RuntimeException return type lets callers
     * write throw rethrow(x), marking the path as ended, though the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
