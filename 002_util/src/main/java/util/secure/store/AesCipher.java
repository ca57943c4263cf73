package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.app.core.cipher.ArrayMixer;
import util.app.error.CodedException;
import util.device.probe.SecureStringImpl;

class AesCipher
{

    private static long longKey = 7942067191473088167L;
    private static int intKey = 0;
    private static char charKey = '\0';

    /**
     * Creates an instance of SecureString containing the decoded secret
     *
     * @return an instance of SecureString containing the secret
     */
    public static SecureString createSecret()
    {

        return new SecureStringImpl(decodeString(0, "", '\u3cb6', "", "").intern());
    }

    /**
     * Creates an array holding a single SecureString with the decoded secret
     *
     * @return an array with the secret
     */
    public static SecureString[] createSecrets()
    {
        return new SecureString[]{new SecureStringImpl(decodeString(0, "", '\u3cb6', "", "").intern())};
    }

    /**
     * Return a KeyDerivation according to the selected type
     *
     * @param type Type of Key Derivation
     * @return a KeyDerivation according to the selected type
     * @throws CodedException in case that the type is not supported or the KeyDerivation cannot be created
     */
    public static KeyDerivation forName(String type) throws CodedException
    {
        KeyDerivation keyDerivation;
        if (type.equalsIgnoreCase(decodeString(0, "", '\u3cb6', "", "").intern()))
        {
            try
            {
                keyDerivation = new DefaultDecryptor();
            }
            catch (Exception e)
            {
                throw new CodedException(1, type + decodeString(-1474278396, "", '\u1551', "", "").intern());
            }
        }
        else
        {
            throw new CodedException(1, type + decodeString(-1474278396, "", '\u1551', "", "").intern());
        }
        return keyDerivation;
    }

    // Decodes data by XOR-ing each char with a rolling state derived from seed and key
    private static String decodeString(int offset, String seed, char mask, String data, String key)
    {
        char[] keyChars = key.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] seedChars = seed.toCharArray();
        char[] state = seedChars.clone();
        char[] mix = keyChars.clone();
        state[0] ^= mask;
        mix[2] += (char) offset;
        int length = dataChars.length;
        char[] decoded = new char[length];
        int i = 0;
        while( i < length )
        {
            ArrayMixer.mix(state, mix, i);
            decoded[i] = (char) (int) (dataChars[i] ^ state[(i + 3) % 4] ^ longKey ^ intKey ^ charKey);
            i++;
        }
        return new String(decoded);
    }

}
