/*
 * Declares three static byte array constants, shared through an interface.
 */
package util.codec6;

interface FingerprintConstants
{
	public static final byte[] bufferA = {};
	public static final byte[] bufferB = {};
	public static final byte[] bufferC = {};

}
