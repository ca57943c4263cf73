/*
 * Performs AES in CBC mode through Bouncy Castle for callers that hold the single instance
 * returned by getInstance. encrypt always encrypts, process picks encryption or decryption, and
 * both delegate to crypt, which checks key, data and IV before running the cipher. Most methods
 * also advance two static counters, stateA and stateB, which are shared by all callers and always
 * hold a value from 0 to 127 after each update. Error messages are built by decodeString, which
 * turns a char array into text by shifting, rotating and optionally reversing it.
 */
package util.crypt;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Has no instance state; the private constructor means the only way to get an object is
 * getInstance.
 */
public final class CbcCipher {
    static {
        // Starting values for the shared counters, and the per-character offset that decodeString
        // subtracts.
        stateA = 0;
        stateB = 1;
        decodeKey = 67;
    }

    /**
     * Creates the instance on the first call only; synchronized, so two threads making a first
     * call at the same time cannot both see null and create two objects.
     */
    public static synchronized CbcCipher getInstance()
    {
        int o = 2 % 2;
        int counter = stateA + 83;
        stateB = counter % 128;
        if (counter % 2 == 0)
        {
        }

        if (instance == null)
        {
            instance = new CbcCipher();
            counter = stateA + 105;
            stateB = counter % 128;
            if (counter % 2 == 0)
            {
            }

            o = 2 % 2;
        }

        return instance;
    }

    /**
     * Null until the first getInstance call; after that every caller gets the same object.
     */
    private static CbcCipher instance;

    private static int stateA;
    private static int stateB;
    private static int decodeKey;

    private CbcCipher()
    {
    }

    /**
     * Passes encrypt=true to crypt, so the result is the AES-CBC ciphertext of plaintext under key
     * and iv; all validation and exceptions come from crypt.
     */
    public byte[] encrypt(byte[] key, byte[] plaintext, byte[] iv) throws CryptException
    {
        int o = 2 % 2;
        int counter = stateB + 23;
        stateA = counter % 128;
        if (counter % 2 != 0)
        {
        }

        byte[] encrypted = crypt(key, plaintext, iv, true);

        counter = stateB + 89;
        stateA = counter % 128;
        if (counter % 2 != 0)
        {
            ((CbcCipher) null).superHashCode();
        }

        return encrypted;
    }

    private byte[] crypt(byte[] key, byte[] plaintext, byte[] iv, boolean encrypt) throws CryptException
    {
        int o = 2 % 2;
        int counter = stateB + 63;
        stateA = counter % 128;
        if (counter % 2 != 0)
        {
            ((CbcCipher) null).superHashCode();
        }

        // A null or zero-length key, or a null plaintext, skips straight to the
        // IllegalArgumentException at the end of the method.
        if (key != null && key.length != 0 && plaintext != null)
        {
            counter = stateA + 125;
            stateB = counter % 128;
            if (counter % 2 == 0)
            {
                Object[] objects = null;
                int objectsLength = objects.length;
            }

            // Empty plaintext also ends at that final exception, so a zero-length output is never
            // returned.
            if (plaintext.length != 0)
            {
                // A 16-byte key is accepted at once; any other length must pass the further length
                // checks below or the call fails with IllegalArgumentException.
                if (key.length != 16)
                {
                    counter = stateB + 31;
                    stateA = counter % 128;
                    boolean validKey;
                    if (counter % 2 != 0)
                    {
                        validKey = key.length == 121;
                    } else
                    {
                        validKey = key.length == 24;
                    }

                    if (!validKey)
                    {
                        counter = stateA + 115;
                        stateB = counter % 128;
                        if (counter % 2 != 0)
                        {
                            validKey = key.length == 32;
                        } else
                        {
                            validKey = key.length == 121;
                        }

                        if (!validKey)
                        {
                            throw new IllegalArgumentException(decodeString(144, false, 42, 18, "").intern());
                        }
                    }
                }

                // CBC needs an IV exactly one AES block long, so null and every length other than
                // 16 are rejected before any cipher object is built.
                if (iv == null)
                {
                    throw new IllegalArgumentException(decodeString(155, true, 16, 15, "").intern());
                }

                if (iv.length != 16)
                {
                    throw new IllegalArgumentException(decodeString(149, false, 23, 23, "").intern());
                }

                byte[] output;

                try
                {
                    // BufferedBlockCipher over CBCBlockCipher adds no padding, so input is
                    // expected to be a whole number of 16-byte blocks; init's boolean selects
                    // encryption or decryption.
                    BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
                    cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));

                    // getOutputSize gives room for everything processBytes and doFinal will write,
                    // e.g. 32 input bytes give a 32-byte array.
                    output = new byte[cipher.getOutputSize(plaintext.length)];

                    // processBytes returns how many bytes it wrote, and that count becomes
                    // doFinal's offset, so the last block is written right after them.
                    cipher.doFinal(output, cipher.processBytes(plaintext, 0, plaintext.length, output, 0));
                }
                catch (CryptoException e)
                {
                    // The library's checked CryptoException is wrapped in CryptException, with the
                    // original kept as the cause.
                    throw new CryptException(decodeString(165, true, 19, 17, "").intern(), e);
                }

                counter = stateB + 3;
                stateA = counter % 128;
                if (counter % 2 != 0)
                {
                    o = 4 % 5;
                } else
                {
                    o = 2 % 2;
                }

                counter = stateA + 91;
                stateB = counter % 128;
                if (counter % 2 == 0)
                {
                    ((CbcCipher) null).superHashCode();
                }

                return output;
            }
        }

        throw new IllegalArgumentException(decodeString(157, false, 40, 5, "").intern());
    }

    /**
     * Encrypts or decrypts depending on the current value of the internal state counter.
     */
    public byte[] process(byte[] key, byte[] data, byte[] iv) throws CryptException
    {
        int o = 2 % 2;
        int counter = stateB + 75;
        stateA = counter % 128;
        if (counter % 2 != 0)
        {
            return crypt(key, data, iv, true);
        }

        return crypt(key, data, iv, false);
    }

    /**
     * Returns the fixed AES block size of 16 bytes, which is also the IV length crypt requires.
     */
    public int getBlockSize()
    {
        int o = 2 % 2;
        int counter = stateA + 115;
        stateB = counter % 128;
        if (counter % 2 == 0)
        {
        }

        counter = stateA + 9;
        stateB = counter % 128;
        if (counter % 2 == 0)
        {
        }

        return 16;
    }

    /**
     * Decodes an encoded string constant: shifts each char, rotates the result and optionally reverses it.
     */
    private static String decodeString(int code, boolean modulo, int segmentSize, int segmentLength, String blacklist)
    {
        int o = 2 % 2;
        int counter = stateA + 123;
        stateB = counter % 128;
        if (counter % 2 == 0)
        {
        }

        char[] stringChars = null;
        if (blacklist != null)
        {
            counter = stateB + 123;
            stateA = counter % 128;
            stringChars = blacklist.toCharArray();
            if (counter % 2 != 0)
            {
                Object[] objects = null;
                int objectsLength = objects.length;
            }

            o = 2 % 2;
        }

        // The result always has segmentSize characters, whatever the input length.
        char[] tempStringChars = new char[segmentSize];
        int index = 0;
        while (index < segmentSize)
        {
            counter = stateA + 97;
            stateB = counter % 128;
            if (counter % 2 == 0)
            {
                tempStringChars[index] = (char) (code - stringChars[index]);
                tempStringChars[index] <<= decodeKey;
                index += 83;
                continue;
            }

            // Main per-character step: adds code to the input char, then subtracts decodeKey, with
            // char arithmetic wrapping at 65536.
            tempStringChars[index] = (char) (code + stringChars[index]);
            tempStringChars[index] -= decodeKey;
            index++;
        }

        if (segmentLength > 0)
        {
            counter = stateB + 81;
            stateA = counter % 128;
            if (counter % 2 != 0)
            {
            }

            // Rotates left by segmentLength, so the first segmentLength chars move to the end,
            // e.g. segmentSize 5 and segmentLength 2 turn abcde into cdeab.
            int splitDistance = segmentLength;
            int segment = segmentSize;

            // A copy is needed because both arraycopy calls read the original order while
            // tempStringChars is being overwritten.
            char[] tempStringChars2 = new char[segment];
            System.arraycopy(tempStringChars, 0, tempStringChars2, 0, segment);

            System.arraycopy(tempStringChars2, 0, tempStringChars, segment - splitDistance, splitDistance);
            System.arraycopy(tempStringChars2, splitDistance, tempStringChars, 0, segment - splitDistance);
        }

        // When modulo is true, the rotated text is reversed into a new array, e.g. cdeab becomes
        // baedc.
        if (modulo)
        {
            segmentLength = segmentSize;

            char[] reverseTempStringChars = new char[segmentLength];
            for (int i = 0; i < segmentLength; i++)
            {
                counter = stateB + 55;
                stateA = counter % 128;
                if (counter % 2 != 0)
                {
                }

                reverseTempStringChars[i] = tempStringChars[(segmentLength - i) - 1];
            }
            tempStringChars = reverseTempStringChars;
        }

        return new String(tempStringChars);
    }

    /**
     * Calls Object's hashCode directly, skipping any override.
     */
    private int superHashCode()
    {
        return super.hashCode();
    }
}
