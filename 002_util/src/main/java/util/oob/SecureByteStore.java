/*
 * Keeps secret byte values in a FingerprintSource backend, keyed by byte arrays and bound to one
 * alias per instance. The constructor creates the backend from the shared static provider and the
 * alias. save reads key material from the password store source, builds a Config from it and a
 * public-key supplier, and applies that Config to the backend. The read, write, lookup and removal
 * methods go through the backend, and temporary plaintext copies are scrambled, wiped or cleared
 * in finally blocks. Encryption, verification, decryption and key listing are passed to
 * FingerprintHelper.
 */
package util.oob;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.codec6.FingerprintHelper;
import util.idp.core.SecureIdpCore;
import util.app.core.supplier.ByteSupplier;
import util.device.identity.FingerprintRuntimeException;
import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.credential.storage.ObservableSettings;
import util.device.security.vault.CallbackRegistry;
import util.device.security.vault.Config;
import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.device.security.vault.KeyStoreSource;
import util.secure.crypto.api.ProviderType;

class SecureByteStore
{
    /**
     * Shared by all instances and assigned last in the static block, after both decode tables are
     * filled.
     */
    protected static final ProviderType provider;
    /**
     * Created once in the constructor; every store operation goes through it.
     */
    protected FingerprintSource backend;
    protected String alias;

    /**
     * Null until save builds it; each save call replaces it.
     */
    protected Config cipher;
    /**
     * Lookup state read by decodeText and filled by initDefaults.
     */
    private static char[] charTable;
    private static int charOffset;
    private static boolean useCharTable;
    private static boolean reverseDecode;
    /**
     * Difference table read by decodeMethodName and filled by initTables.
     */
    private static byte[] dataTable;
    private static int dataOffset;
    
    SecureByteStore  (final String environment) throws CryptoException
    {
        this.cipher                 = null;

        // The alias is checked before the backend is created for it.
        CodecUtil.requireAllNonEmpty (environment);

        this.alias              = environment;
        this.backend            = CallbackRegistry.create (provider, this.alias);
    }

    /**
     * Any throwable, checked or not, leaves through sneakyThrow, so callers may see exceptions
     * beyond the declared ones.
     */
    public void save (final ByteSupplier publicKey) throws PasswordManagerException, DeviceFingerprintException, CryptoException
    {
        try
        {
            // Declared outside the inner try so that the finally can scramble the key bytes even
            // when buildCipher or applyConfig throws.
            byte[] ivStorageKey = null;

            try
            {
                ivStorageKey = this.loadKeyBytes ();
                this.buildCipher (ivStorageKey, publicKey);
                this.backend.applyConfig   (this.cipher);
            }
            catch (final FingerprintRuntimeException ex)
            {
                // The runtime exception becomes a checked DeviceFingerprintException that keeps
                // the same error code, the original exception and its text.
                final int errorCode = ex.getErrorCode ();
                final String text;

                // The accessor for the exception text is looked up by a decoded name
                try
                {
                    text = (String) FingerprintRuntimeException.class.getMethod (SecureByteStore.decodeMethodName (0, (short) 0, 0), (Class<?>[]) null).invoke (ex, (Object[]) null);
                }
                catch (final Throwable reflectionError)
                {
                    // Reflection wraps failures of the invoked accessor. Rethrowing the cause
                    // surfaces the accessor's own exception rather than the wrapper.
                    final Throwable cause = reflectionError.getCause ();

                    if (cause != null) { throw cause; }

                    throw reflectionError;
                }

                throw new DeviceFingerprintException (errorCode, ex, text);
            }
            finally { CodecUtil.scrambleBytes (ivStorageKey); }
        }
        catch (final Throwable t) { throw SecureByteStore.sneakyThrow (t); }
    }
    
    private void buildCipher (final byte[] ivStorageKey, final ByteSupplier publicKey)
    {
        // The key bytes seed the builder, the type is the default key-store source, and two named
        // values are set: the first to the public-key supplier and the second to null.
        this.cipher = Config.builder (ivStorageKey).withType(KeyStoreSource.DEFAULT).withValue (SecureByteStore.decodeText(null, null, "", 127).intern ()  , publicKey).withValue (SecureByteStore.decodeText(null, null, "", 127).intern()    , null).toConfig ();
    }
    
    private byte[] loadKeyBytes () throws PasswordManagerException
    {
        final byte[] UNDER_RET;
        
        // The password store source is cast to ObservableSettings, so any other implementation
        // fails here with a ClassCastException.
        final ObservableSettings audit = (ObservableSettings) SecureIdpCore.getInstance().getPasswordStoreSource();

        SecureByteArray saBytes = null;

        try
        {
            saBytes = audit.getSecret   (SecureByteStore.decodeText(null, null, "", 127).intern ()); // Read the stored key material
            UNDER_RET     = saBytes.toByteArray ();
        }
        finally
        {
            // The SecureByteArray is wiped whether or not toByteArray succeeds. The returned plain
            // copy belongs to the caller, and save scrambles it.
            if (saBytes != null)
            {
                saBytes.wipe ();
            }
        }

        return UNDER_RET;
    }

    public void flush ()
    {
        // Close failures are swallowed, so flush never throws a CryptoException.
        try { this.backend.close (); } catch (final CryptoException ex) { }
    }

    public Set <byte[]> keys() throws CryptoException
    {
        ArrayList<byte[]> buffer = null;

        try
        {
            buffer      = this.backend.listEntries ();
            // HashSet uses identity equality for byte[], so two arrays with equal content stay
            // separate entries and lookups need the same instance. Clearing the list afterwards
            // leaves the set's references intact.
            return new HashSet<byte[]> (buffer);
        }
        finally
        {
            if (buffer != null)
            {
                buffer.clear ();
            }
        }
    }

    public SecureByteArray load (final byte[] ucisAsBytes) throws CryptoException
    {
        CodecUtil.requireAllNonNull (ucisAsBytes);

        byte[]      secureBytes     = null;
        SecureBytes UNDER_RET     = null;

        try
        {
            // A null result means the key has no entry and is turned into a CryptoException.
            secureBytes = this.backend.read (ucisAsBytes);

            if (secureBytes == null) { throw new CryptoException (SecureByteStore.decodeText(null, null, "", 127).intern ()); }

            UNDER_RET = new SecureBytes (secureBytes, false);
        }
        finally
        {
            // The raw array from the backend is scrambled after it has been wrapped.
            CodecUtil.scrambleBytes (secureBytes);
        }

        return UNDER_RET;
    }

    public void storeValue (final byte[] ucisAsBytes, final SecureByteArray secretDataRef, final boolean wipeRef) throws CryptoException
    {
        CodecUtil.requireAllNonNull (ucisAsBytes);
        CodecUtil.requireAllNonNull (secretDataRef);

        byte[] copy = null;

        try
        {
            // Put receives a plain copy, which is scrambled in finally. With wipeRef true, the
            // caller's SecureByteArray is also wiped, even when put throws.
            copy    = secretDataRef.toByteArray  ();
            this.backend.put (ucisAsBytes, copy);
        }
        finally
        {
            CodecUtil.scrambleBytes (copy);

            if (wipeRef)
            {
                secretDataRef.wipe ();

            }
        }
    }

    public boolean isOpen () throws CryptoException
    {
        return this.backend.isReady ();
    }

    /**
     * Returns the backend's availability flag rather than a separate lock state.
     */
    public boolean isLocked() throws CryptoException
    {
        return this.backend.isAvailable ();
    }

    public void remove  (final byte[] ucisAsBytes) throws CryptoException
    {
        CodecUtil.requireAllNonNull (ucisAsBytes);

        // Erases only after a content-equal key is found, so a missing key causes no erase call.
        // delete below erases unconditionally.
        if (this.contains (ucisAsBytes))
        {
            this.backend.erase (ucisAsBytes);
        }
    }

    public void delete (final byte[] ucisAsBytes) throws CryptoException
    {
        CodecUtil.requireAllNonNull (ucisAsBytes);

        this.backend.erase (ucisAsBytes);
    }

    public void reset () throws CryptoException
    {
        // Clears the whole backend, not a single entry.
        this.backend.wipe ();
    }
    
    public boolean contains (final byte[] ucisRef) throws CryptoException
    {
        CodecUtil.requireAllNonNull (ucisRef);

        List<byte[]> listAsIs = null;

        try
        {
            listAsIs     = this.backend.listEntries ();
            // Matching is by content, unlike the identity-based set from keys. The fetched list is
            // cleared afterwards.
            return this.listContains (listAsIs, ucisRef);
        }
        finally
        {
            if (listAsIs != null)
            {
                listAsIs.clear ();
            }
        }
    }
    
    private boolean listContains (final List<byte[]> list, final byte[] ucisRef)
    {
        // Linear scan. For the list [{1,2},{3}] and the reference {3}, the scan matches on the
        // second entry and returns true. An empty list returns false.
        for (final byte[] ucis: list)
        {
            if (Arrays.equals (ucis, ucisRef))
            {
                return true;
            }
        }

        return false;
    }

    public List<byte[]> listKeys() throws CryptoException
    {
        // listKeys and encrypt pass the alias together with the backend, while verify and decrypt
        // below pass only the backend.
        return FingerprintHelper.listKeys (this.alias, this.backend);
    }
    
    public byte[] encrypt (byte[] dataRef) throws CryptoException
    {
        return FingerprintHelper.encrypt (this.alias, this.backend, dataRef);
    }
    
    public boolean verify (byte[] dataRef) throws CryptoException
    {
        return FingerprintHelper.verify (this.backend, dataRef);
    }
    
    public byte[] decrypt (byte[] dataRef) throws CryptoException
    {
        return FingerprintHelper.decrypt (this.backend, dataRef);
    }
    
    // Decodes a string through the character table, reading the source in reverse order
    private static String decodeText (final String text, final int[] codes, final String data, final int key) {
        try {
            final byte[] byte1 = data != null ? data.getBytes("") : null;
            final char[] char1 = text != null ? text.toCharArray() : null;
            final char[] charTable1 = SecureByteStore.charTable;
            final int charOffset1 = SecureByteStore.charOffset;
            // With reverseDecode set by initDefaults, this branch is the one taken. Each output
            // char reads the source from its end, adds key, looks the result up in charTable and
            // subtracts charOffset.
            if (SecureByteStore.reverseDecode) {
                final char[] array2;
                final int length = (array2 = new char[byte1.length]).length;
                int index = 0;
                while (index < length) {
                    array2[index] = (char)(charTable1[byte1[length - 1 - index] + key] - charOffset1);
                    ++index;
                }
                return new String(array2);
            }
            // The two remaining branches read the int array or the text's chars, and both subtract
            // key instead of adding it.
            if (!SecureByteStore.useCharTable) {
                final char[] array3;
                final int length2 = (array3 = new char[codes.length]).length;
                int index2 = 0;
                while (index2 < length2) {
                    array3[index2] = (char)(charTable1[codes[length2 - 1 - index2] - key] - charOffset1);
                    ++index2;
                }
                return new String(array3);
            }
            final char[] array4;
            final int length3 = (array4 = new char[char1.length]).length;
            int i = 0;
            while (i < length3) {
                array4[i] = (char)(charTable1[char1[length3 - 1 - i] - key] - charOffset1);
                ++i;
            }
            return new String(array4);
        }
        catch (final Throwable t) {
            throw SecureByteStore.sneakyThrow(t);
        }
    }
    
    static void initDefaults() {
        SecureByteStore.charOffset = 0;
        SecureByteStore.charTable = new char[] {};
        // These flags decide which source decodeText reads.
        SecureByteStore.reverseDecode = true;
        SecureByteStore.useCharTable = true;
    }
    
    // Builds a method name from running differences in the data table
    private static String decodeMethodName(final int index, final short start, final int size) {
        // The first byte is 4*start+103, and each later byte is the previous byte plus the next
        // table entry minus 7, read from position 3*index+5 onward. The output holds 3*size+10
        // bytes, so size 0 gives 10 bytes and size 1 gives 13.
        int value = 4 * start + 103;
        final int length = 3 * size + 10;
        int position = 3 * index + 4;
        int outIndex = 0;
        final byte[] table = SecureByteStore.dataTable;
        final byte[] array2 = new byte[length];
        final int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = position;
            delta = value;
            emit = false;
        }
        else {
            emit = true;
        }
        while (true) {
            if (emit) {
                array2[outIndex] = (byte)value;
                if (outIndex == last) {
                    // The hibyte constructor builds each char as (0 << 8) | (b & 0xff), so every
                    // byte maps to a char from 0 to 255.
                    return new String(array2, 0);
                }
                ++outIndex;
                previous = value;
                delta = table[position];
                emit = false;
                continue;
            }
            ++position;
            value = previous + delta - 7;
            emit = true;
        }
    }
    
    private static void initTables() {
        SecureByteStore.dataTable = new byte[] {};
        SecureByteStore.dataOffset = 63;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    static {
        // The tables and defaults are filled before provider is set, and everything here runs
        // before any instance is constructed.
        initTables();
        initDefaults();
        provider = ProviderType.DEFAULT;
    }
}
