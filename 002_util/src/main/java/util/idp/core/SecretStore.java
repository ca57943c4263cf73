package util.idp.core;

/**
 * Session of the native library that holds secret values while a token operation runs.
 */
public final class SecretStore {

    /** Releases the native session; answered by the SDK's native library. */
    public static native void releaseSession();
}
