package util.idp.core.reflect;

/**
 * Stand-in for the maker's hidden class lookup, which is not in the tree.
 * It decodes no class name: every lookup fails as Class.forName of an unknown name fails.
 */
public final class ReflectionLookup {

    private ReflectionLookup() {
    }

    /** Fails as Class.forName of an unknown name fails. */
    public static Object lookupClass(int offset, char key, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException();
    }
}
