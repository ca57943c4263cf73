package util.idp.core.report;

/**
 * Report of a failed integrity check, handed to the native library with
 * {@code ByteCodec.codec.report(...)} (BioFingerprintAuthenticator, BiometricAuthAdapter).
 */
public final class FailureReport {
}
