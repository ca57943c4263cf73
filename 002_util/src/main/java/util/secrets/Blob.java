/*
 * Immutable pair of content bytes and mime-type, built through BlobBuilder.
 */
package util.secrets;

/**
 * A typed content: the bytes and their mime-type.
 */
public final class Blob {
    /**
     * Holds the same array the builder was given. The bytes are not copied, so outside changes to
     * that array show here.
     */
    public final byte[] data;
    public final String type;

    private Blob(BlobBuilder builder) {
        this.data = builder.data;
        this.type = builder.type;
    }

    public static final class BlobBuilder {
        private final byte[] data;
        private final String type;

        public BlobBuilder(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        public Blob build() {
            // Each build returns a new Blob that shares the builder's array.
            return new Blob(this);
        }
    }
}
