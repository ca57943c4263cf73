/*
 * Reads an input stream line by line on its own thread and appends each line, followed by a line
 * feed, to a shared StringBuilder. run is the only writer of that builder, and getBufferedText
 * returns its current contents. Both methods get their text by reflectively calling a no-argument
 * Object method on a builder. The method's name comes from decodeString, and any failure is
 * rethrown unchecked through sneakyThrow.
 */
package util.detector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class
LineReaderThread

    extends Thread
{
    private final BufferedReader reader;

    private final StringBuilder buffer;

    public
    LineReaderThread(InputStream istream)
    {
        // InputStreamReader without a charset decodes with the platform default charset.
        this.reader = new BufferedReader(new InputStreamReader(istream));
        this.buffer = new StringBuilder();
    }

    public final String
    getBufferedText()
    {
        try
        {
            // Object.class.getMethod looks up a public no-argument method by the decoded name.
            // invoke then runs it on the buffer, and the result is cast to String.
            return (String) Object.class.getMethod(decodeString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(this.buffer, (Object[]) null);
        }
        catch (Throwable e)
        {
            // invoke wraps exceptions thrown by the target in InvocationTargetException, so the
            // cause is rethrown when there is one.
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @Override
    public final void
    run()
    {
        try
        {
            // readLine strips line terminators and returns null at end of stream, which ends the
            // loop.
            for (String line; ( ( line = this.reader.readLine() ) != null ); )
            {
                // The String(byte[], int) constructor with a high byte of 0 maps each byte to the
                // char of the same value, so the line ends with a single line feed.
                StringBuilder lineBuilder = new StringBuilder().append(line).append(new String(new byte[] { (byte) (char) 0x0A }, 0));
                String text;
                try
                {
                    text = (String) Object.class.getMethod(decodeString((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(lineBuilder, (Object[]) null);
                }
                catch (Throwable e)
                {
                    Throwable cause = e.getCause();
                    throw sneakyThrow(cause != null ? cause : e);
                }
                this.buffer.append(text);
            }

            // The reader is closed only after a normal end of stream. An IOException ends reading
            // silently, and the buffer keeps the lines already read.
            this.reader.close();
        }
        catch (IOException e) {}
    }

    private static final byte[] tag = new byte[] { (byte) 0x63, (byte) 0xA4, (byte) 0x61, (byte) 0x66 };

    // region String decoding data

    private static byte[] keyBytes;
    private static int keyOffset;

    static { initKeys(); }

    private static void
    initKeys()
    {
        keyBytes = new byte[] { (byte) 0x50, (byte) 0xD0, (byte) 0xAB, (byte) 0x62, (byte) 0xF9, (byte) 0xE2, (byte) 0x1F, (byte) 0xFC, (byte) 0xF5, (byte) 0x03, (byte) 0xF7 }; keyOffset = 0xE0;
    }

    // endregion

    // Rebuilds an encoded string: each next character is the previous one plus the next key byte plus two.
    private static String
    decodeString(int keySeed, short charSeed, short lengthSeed)
    {
        int length = 8 - 3 * lengthSeed;
        int index = 0;
        // Each output byte is the previous one plus the next key byte plus two, cut to eight bits
        // at the store. emit switches between storing a byte and computing the next one. keyIndex
        // is raised before each read, so reads start one past its initial value.
        int current = 3 * charSeed;
        current += 116;
        int keyIndex = 3 - 3 * keySeed;
        byte[] key = keyBytes;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (key == null)
        {
            previous = current;
            delta = length;
            emit = false;
        }
        else
        {
            emit = true;
        }
        while (true)
        {
            if (emit)
            {
                keyIndex++;
                out[index] = (byte) current;
                if (++index == length)
                {
                    return new String(out, 0);
                }
                previous = current;
                delta = key[keyIndex];
                emit = false;
                continue;
            }
            current = previous + delta + 2;
            emit = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException
    sneakyThrow(Throwable thrown) throws T
    {
        // Generic erasure makes the cast unchecked, so checked exceptions escape undeclared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
