package util.dsformatting;
import java.nio.ByteBuffer;

public class TemplateLoader {

    private static String alphabet;
    private static char[] charBuffer;
    private static long seed;

    // Unpacks the encoded byte string into the shared character table.
    static void loadCharTable() {
        try {
            seed = -7159590976792229038L;
            char[] charBufferLocal = new char[9858];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(charBufferLocal, 0, 9858);
            charBuffer = charBufferLocal;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    public static class DecodeException extends RuntimeException {
        protected DecodeException(String msg) {
            super(msg);
        }
    }
}
