/*
 * Keeps string entries, plus an optional second entry or a boolean, for each caller key in an
 * Android SharedPreferences file. Two key lists are stored there as delimiter-joined strings under
 * fixed preference names. Every preference name is either one of these list names or a caller key
 * plus a suffix, and decodeString builds both at runtime. Each key list is loaded once into an
 * in-memory set and reused after that. Store and remove methods update the set, the stored list
 * and the entries together in one editor commit, and they hold the instance lock while doing so.
 */
package util.credential.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class SecurePrefs {
    /**
     * Read by decodeTableString; initTables fills it from the static block before any lookup runs.
     */
    private static byte[] tableBytes;
    private static int tableSize;
    /**
     * Source bytes for decodeString; because this array is set, decodeString reads it rather than
     * cipherShorts.
     */
    private static byte[] cipherBytes;
    private static short[] cipherShorts;
    /**
     * mask, xorKey and shiftKey offset decodeString's arguments: mask shifts the first character,
     * xorKey shifts the table position, and shiftKey shifts the length.
     */
    private static int mask;
    private static int xorKey;
    private static int shiftKey;
    /**
     * Each set stays null until first read. Callers then receive this same object, so changing a
     * returned set changes the cache.
     */
    private Set<String> cachedKeys = null;
    private Set<String> savedKeys = null;

    static {
        // Must run first, because decodeTableString reads tableBytes and only initTables assigns
        // it.
        initTables();
        cipherBytes = new byte[]{-38, -21, -32, -9, 2, -15, 49, -17, -30, 30, 20, -63, -49, -46, -20, -18, 60, -40, 120, -122,
                -111, 96, -101, 103, 99, 113, 114, -36, 76, 71, 80, -91, 86, -88, -65, 78, -75, 73, 77, 95, 92, -45, 78,
                74, 72, 92, -37, -9, -22, 23, 10, -5, 0, -4, -8, -22, -23, 37, -46, -31, 107, 112, -104, -104, 107,
                -109, 102, -104, 97, 123, -114, 103, -106, 109, -111, -107, -121, 100};
        mask = 855981529;
        shiftKey = 50;
        xorKey = 292829485;
    }

    /**
     * Returns a new random 36-character UUID string; it needs no lock because it touches no shared
     * state.
     */
    public String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * An absent or empty stored list produces an empty set.
     */
    public synchronized Set<String> getSavedKeys() {
        if (savedKeys == null) {
            savedKeys = new HashSet<>();
            SharedPreferences prefs = getPreferences();
            String keyList = prefs.getString(decodeString((byte) -22, -51, (short) 0, -292829485, -855981461).intern(), "");
            String delim = decodeString((byte) -108, -51, (short) 0, -292829473, -855981485).intern();
            // split treats the delimiter as a regular expression; blank pieces are skipped and the
            // rest are trimmed.
            String[] tmp = keyList.split(delim);
            int len = tmp.length;
            for (int i = 0; i < len; i++) {
                String trimmed = tmp[i].trim();
                if (trimmed.length() > 0) {
                    savedKeys.add(trimmed);
                }
            }
        }
        return savedKeys;
    }

    public synchronized String getValue(String key) {
        SharedPreferences prefs = getPreferences();
        // Reads the plain entry that storeEntry wrote under this same suffix, or an empty string
        // if there is none.
        String searchKey = key + decodeString((byte) 25, -51, (short) 0, -292829472, -855981445).intern();
        return prefs.getString(searchKey, "");
    }

    public synchronized String getValueOrNull(String key) {
        SharedPreferences prefs = getPreferences();
        // Reads the entryWithPin value from storeEntry; this is null if it was never stored or was
        // removed by a later null argument.
        String searchKey = key + decodeString((byte) 99, -51, (short) 0, -292829468, -855981449).intern();
        return prefs.getString(searchKey, null);
    }

    public synchronized void storeEntry(String key, String entry, String entryWithPin) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<String> keys = getSavedKeys();
        // The key is added to the saved-key list only the first time it is seen, so repeated
        // stores leave the list unchanged.
        if (!keys.contains(key)) {
            keys.add(key);
            editor.putString(decodeString((byte) -22, -51, (short) 0, -292829485, -855981461).intern(), joinKeys(keys));
        }
        editor.putString(key + decodeString((byte) 25, -51, (short) 0, -292829472, -855981445).intern(), entry);
        // A null entryWithPin deletes any earlier one, so getValueOrNull then returns null for
        // this key.
        if (entryWithPin != null) {
            editor.putString(key + decodeString((byte) 99, -51, (short) 0, -292829468, -855981449).intern(), entryWithPin);
        } else {
            editor.remove(key + decodeString((byte) 99, -51, (short) 0, -292829468, -855981449).intern());
        }
        editor.commit();
    }

    /**
     * Removes the key from the saved-key list only; the cached-key list is left as it is.
     */
    public synchronized void removeEntries(String key) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> storedKeys = getSavedKeys();
        if (storedKeys.contains(key)) {
            storedKeys.remove(key);
            // Despite its name, this is the saved-key list's preference name, the same one
            // getSavedKeys reads.
            String delim = decodeString((byte) -22, -51, (short) 0, -292829485, -855981461).intern();
            String joined = joinKeys(storedKeys);
            editor.putString(delim, joined);
        }
        // Every stored preference whose name starts with the key is dropped
        Iterator<String> iterator = prefs.getAll().keySet().iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            // Matching is by prefix, so removing key "ab" also deletes names built from key "abc".
            if (entry.startsWith(key)) {
                editor.remove(entry);
            }
        }
        editor.commit();
    }

    public String generateToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Uses the same lazy load as getSavedKeys, but reads the list that storeFlagged keeps under
     * its own preference name.
     */
    public synchronized Set<String> getCachedKeys() {
        if (cachedKeys == null) {
            cachedKeys = new HashSet<>();
            SharedPreferences prefs = getPreferences();
            String keyList = prefs.getString(decodeString((byte) 77, -51, (short) 0, -292829458, -855981449).intern(), "");
            String delim = decodeString((byte) -108, -51, (short) 0, -292829473, -855981485).intern();
            String[] tmp = keyList.split(delim);
            int len = tmp.length;
            int i = 0;
            while (i < len) {
                String trimmed = tmp[i].trim();
                if (trimmed.length() > 0) {
                    cachedKeys.add(trimmed);
                }
                i++;
            }
        }
        return cachedKeys;
    }

    public synchronized String getRawValue(String key) {
        SharedPreferences prefs = getPreferences();
        // Reads the entry written by storeFlagged; this is null when none was stored.
        String searchKey = key + decodeString((byte) 73, -51, (short) 0, -292829444, -855981453).intern();
        return prefs.getString(searchKey, null);
    }

    public synchronized boolean getFlag(String key) {
        SharedPreferences prefs = getPreferences();
        // Reads the boolean written by storeFlagged; this is false when it was never set.
        String searchKey = key + decodeString((byte) -8, -51, (short) 0, -292829439, -855981456).intern();
        return prefs.getBoolean(searchKey, false);
    }

    /**
     * Like storeEntry, but records the key in the cached-key list and stores a boolean beside the
     * entry.
     */
    public synchronized void storeFlagged(String key, String entry, boolean flagged) {
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<String> keys = getCachedKeys();
        if (!keys.contains(key)) {
            keys.add(key);
            String delim = decodeString((byte) 77, -51, (short) 0, -292829458, -855981449).intern();
            String joined = joinKeys(keys);
            editor.putString(delim, joined);
        }
        editor.putString(key + decodeString((byte) 73, -51, (short) 0, -292829444, -855981453).intern(), entry);
        editor.putBoolean(key + decodeString((byte) -8, -51, (short) 0, -292829439, -855981456).intern(), flagged);
        editor.commit();
    }

    /**
     * Resolves the preferences file by reflection on every call; the resolved class and method are
     * not kept.
     */
    private SharedPreferences getPreferences() {
        Context context = ApplicationContextHolder.getContext();
        String name = decodeString((byte) -107, -51, (short) 0, -292829426, -855981449).intern();
        SharedPreferences preferences;
        try {
            // Class and method are resolved reflectively from encoded names
            Object[] args = new Object[2];
            // The argument order matches the String and int parameter types given to getMethod:
            // the decoded file name first, then 0.
            args[1] = 0;
            args[0] = name;
            byte first = tableBytes[30];
            byte second = (byte) -first;
            preferences = (SharedPreferences) Class.forName(decodeTableString(first, second, (byte) (second - 1)))
                    .getMethod(decodeTableString((byte) -tableBytes[4], (byte) (tableBytes[30] + 1), (byte) -tableBytes[30]), String.class, int.class)
                    .invoke(context, args);
        } catch (Throwable e) {
            // Failures thrown inside the invoked method arrive wrapped, so the cause is unwrapped;
            // a throwable without a cause is rethrown as it is, and both leave unchecked.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        return preferences;
    }

    /**
     * Joins with the same delimiter that the loaders split on, in HashSet iteration order; an
     * empty set produces an empty string.
     */
    private String joinKeys(Set<String> keys) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (builder.length() > 0) {
                builder.append(decodeString((byte) -108, -51, (short) 0, -292829473, -855981485).intern());
            }
            builder.append(key);
        }
        return builder.toString();
    }

    // Decodes a string from the cipher table; the length comes from the table when lengthSeed + shiftKey is -1
    private static String decodeString(byte xorValue, int lengthSeed, short addend, int position, int firstChar) {
        StringBuilder builder = new StringBuilder();
        // Every call here passes lengthSeed -51, so adding shiftKey 50 gives -1 and the length is
        // read from the table.
        int length = lengthSeed + shiftKey;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (cipherBytes != null) {
                length = (byte) (cipherBytes[position + xorKey] + shiftKey);
            } else {
                length = (short) (cipherShorts[position + xorKey] + shiftKey);
            }
        }
        if (length > 0) {
            // Characters are read backward from the end of the run, and the extra 1 skips the slot
            // that held the length.
            int index = position + length - 2 + xorKey + (lengthFromTable ? 1 : 0);
            // Each later character adds a xor-ed table byte to the previous one, so the characters
            // are running sums.
            char c = (char) (firstChar + mask);
            builder.append(c);
            for (int count = 1; count < length; count++) {
                if (cipherBytes != null) {
                    c += (byte) (cipherBytes[index--] + addend) ^ xorValue;
                } else {
                    c += (short) (cipherShorts[index--] + addend) ^ xorValue;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Decodes a string whose characters are running differences over tableBytes
    private static String decodeTableString(byte start, short lengthSeed, int valueSeed) {
        // index is advanced before each read, so the first byte used is tableBytes[start + 5].
        int index = start + 4;
        // Example: lengthSeed 0 gives 20 bytes and valueSeed 0 gives a first byte of 97; each next
        // byte subtracts the table byte and 8 from the previous one.
        int length = 3 * lengthSeed + 20;
        int count = 0;
        byte[] table = tableBytes;
        int value = 6 * valueSeed + 97;
        byte[] out = new byte[length];
        if (table == null) {
            value = length - value - 8;
        }
        while (true) {
            out[count++] = (byte) value;
            index++;
            if (count == length) {
                // The String constructor with high byte 0 turns each byte into one character.
                return new String(out, 0);
            }
            value = value - table[index] - 8;
        }
    }

    private static void initTables() {
        tableBytes = new byte[]{6, 122, -114, 85, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52,
                -7, -14, 7, -27, -4, -6, -23, 25, -29, -1, -25, 5, -7, 12, -42, 5, -9, -7, -21, 5, -17, 3, -10, -22};
        tableSize = 197;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers infer T as RuntimeException, so a checked throwable escapes without being
        // declared; the return type lets call sites write throw.
        throw (T) thrown;
    }
}
