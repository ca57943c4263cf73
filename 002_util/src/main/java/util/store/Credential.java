/*
 * An abstract stored credential identified by label, kind and version, where the flag is derived
 * from the kind rather than passed in.
 */
package util.store;

public abstract class Credential {

    public String getLabel() {
        return label;
    }

    public int getKind() {
        return kind;
    }

    public boolean isFlagged() {
        return flagged;
    }

    protected Credential(final String label, final int kind, final int version) {
        this.label = label;
        this.kind = kind;
        // Kind 0 gives an unflagged credential and any other kind, such as 3, gives a flagged one.
        this.flagged = kind != 0;
        this.version = version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Credential)) return false;
        final Credential other = (Credential) o;
        // Credentials are equal only if kind, flag, version and label all match.
        if (getKind() != other.getKind()) return false;
        if (isFlagged() != other.isFlagged()) return false;
        if (version != other.version) return false;
        return getLabel().equals(other.getLabel());
    }

	@Override
	public int hashCode() {
        // Hashes the same four fields that equals compares, so equal credentials get equal hash
        // codes.
        int result = getLabel().hashCode();
        result = 31 * result + getKind();
        result = 31 * result + (isFlagged() ? 1 : 0);
        result = 31 * result + version;
        return result;
    }

	private final int kind;
	private final int version;
	private final String label;
	private final boolean flagged;
}
