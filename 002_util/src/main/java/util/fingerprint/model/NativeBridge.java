/*
 * Wraps the JNA bindings of the native library in one singleton without fields, so callers deal
 * only in int status codes. The handles that the open methods write into a PointerByReference are
 * the Pointers that the read methods take. A token under construction is started with
 * encryptUpdate, whose handle the write methods processBlock, transformWithKeys and queryByName
 * take before getCounter releases it. Each method forwards its arguments unchanged. The only
 * Java-side work is supplying array lengths and, for the two six-argument calls, reading the
 * status back from a reference.
 */
package util.fingerprint.model;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import util.jna.IdpLibA;
import util.jna.IdpLibB;
import util.jna.IdpLibC;
import util.jna.IdpLibD;
import util.jna.IdpLibE;
import util.jna.IdpLibH;
import util.memory.IdpNativeQ;
import util.memory2.IdpSharedBinding19;
import util.memory2.IdpSharedBinding21;
import util.memory2.IdpSharedBinding22;
import util.memory2.IdpSharedBinding23;
import util.memory2.IdpSharedBinding24;
import util.memory2.IdpSharedBinding26;
import util.memory2.IdpSharedBinding27;
import util.memory2.IdpSharedBinding28;
import util.memory2.IdpSharedBinding30;
import util.memory2.IdpSharedBinding31;
import util.memory2.IdpSharedBinding32;
import util.memory2.IdpSharedBinding33;
import util.memory2.IdpSharedBinding36;
import util.memory2.IdpSharedBinding37;
import util.memory2.IdpSharedBinding43;
import util.memory2.IdpSharedBinding45;
import util.memory2.IdpSharedBinding46;
import util.memory2.IdpSharedBinding47;
import util.memory2.IdpSharedBinding50;
import util.memory2.IdpSharedBinding53;

/**
 * Java face of the "idp-shared" calls on the token records: KeyHandleFactory opens them,
 * NativeDataReader reads their fields and FingerprintToken writes a token under construction.
 * Every call returns the status code of the library (0 on success); an output (a handle, a value
 * array) is written into the reference or array given.
 * <p>
 * Nothing in the tree tells which export does which call. Each call takes an export that no other
 * file uses and whose number of arguments is that of the call (an array read or written gets its
 * length as a further argument); a call of six arguments takes an export of seven and passes its
 * status reference first.
 */
public class NativeBridge {

    /**
     * The class has no fields, so this one instance serves every caller.
     */
    public static final NativeBridge INSTANCE = new NativeBridge();

    private NativeBridge() {
    }

    /** Opens the record of a token by name, with the custom data of its device fingerprint. */
    public int openChannel(PointerByReference ref, String name, byte[] seed, int length) {
        // Check the returned status before calling ref.getValue(); the handle is meaningful only
        // when the status is 0.
        return IdpSharedBinding46.instance._8dmpoLxUjvwZG4E4CuZ1TXswr2Fms7YWj(ref, name, seed, length);
    }

    /** Opens the record kept in a state directory. */
    public int getDescriptor(PointerByReference ref, String stateDir) {
        // Same pattern as openChannel, with no custom data passed.
        return IdpLibA.INSTANCE._21Yvzr5BDeksLHzvx8q9jDASxPu9q5dmYwSfaQCDq4m8(ref, stateDir);
    }

    /** Opens the fingerprint context of a token. */
    public int createContext(PointerByReference ref, String fingerprint) {
        return IdpLibC.INSTANCE._5xBsUMCziYDCQHDBGkL1Sc(ref, fingerprint);
    }

    /** Opens the fingerprint context of a token, with the custom data of its device fingerprint. */
    public int openSession(PointerByReference ref, String fingerprint, byte[] seed, int length) {
        // Differs from createContext only by passing seed and its length; length is given
        // separately from seed.length.
        return IdpSharedBinding43.instance._65HMVkE1juVPNVnTJxJbhM(ref, fingerprint, seed, length);
    }

    /** Opens the certificate record kept in a directory. */
    public int importCertificate(PointerByReference ref, String rootDir) {
        return IdpLibD.INSTANCE._CeEujnyUXAuQjtbKRxxzjy(ref, rootDir);
    }

    /** Opens the key kept in a directory. */
    public int loadKey(PointerByReference ref, String rootDir) {
        return IdpLibE.INSTANCE._BG759FoMuwoioy3cqUEZanfHdUFzaefk(ref, rootDir);
    }

    /** Starts a token under construction, bound to the device fingerprint. */
    public int encryptUpdate(PointerByReference ref, byte[] fingerprint, int fingerprintLength, byte[] data,
                             int dataLength, int mechanism) {
        // The export reports its status through this reference rather than its return value. A
        // fresh IntByReference holds 0, so the value read back is 0 unless the library writes
        // another one.
        IntByReference status = new IntByReference();
        IdpSharedBinding32.instance._3PhRVUSvQamutdqNkTKrcYxq5ip2zVpUQ(status, ref, fingerprint, fingerprintLength,
                data, dataLength, mechanism);
        return status.getValue();
    }

    /** Writes one entry of a token under construction. */
    public int processBlock(Pointer token, int code, byte[] blob, int length) {
        // code selects the entry slot. length is passed as given rather than taken from
        // blob.length, so the caller decides how many bytes the library is told about.
        return IdpSharedBinding31.instance._485a2wdgkUNB5912LEdAfj(token, code, blob, length);
    }

    /** Writes the seed of a token under construction, sealed with the PIN and a nonce. */
    public int transformWithKeys(Pointer token, Pointer pin, byte[] payload, int payloadLength, byte[] nonce,
                                 int nonceLength) {
        IntByReference status = new IntByReference();
        // Same status-by-reference pattern as encryptUpdate; pin is a native handle, while payload
        // and nonce are Java arrays with explicit lengths.
        IdpSharedBinding24.instance._H6NMsHCECAAZHD38Sk7BCoPnGQ5kzWnstkGuBAGZdRat(status, token, pin, payload,
                payloadLength, nonce, nonceLength);
        return status.getValue();
    }

    /** Stores a token under construction under its name. */
    public int queryByName(Pointer token, String name) {
        // Takes the token handle, not a PointerByReference; the status is the return value.
        return IdpNativeQ.INSTANCE._QVyRGUzrB1gKaVAVg9pph6(token, name);
    }

    /** Releases a token under construction. */
    public int getCounter(Pointer token) {
        return IdpLibB.INSTANCE._BG759FoMuwoioy3cqUEZaV7jBWFHW9rg(token);
    }

    /** Releases an opened record. */
    public int release(Pointer record) {
        // Releases a handle obtained from one of the open methods; do not pass that Pointer to a
        // read after this call.
        return IdpLibH.INSTANCE._21Yvzr5BDeksLHzvx8q9jDASxPu9q5dmYnqKaAQ58644(record);
    }

    /** Reads the type of a record. */
    public int readValues(Pointer record, int[] values) {
        // The array's own length is passed, so its size tells the library how many values it may
        // write; an empty array passes 0.
        return IdpSharedBinding53.instance._3Jgfue26WunuLvAFbZWX25hZ5wfbTDUtk(record, values, values.length);
    }

    /** Reads the version of a record. */
    public int readBytes(Pointer record, byte[] bytes) {
        // The length comes from bytes.length, like every array-taking read below except
        // exchangeBuffers.
        return IdpSharedBinding50.instance._3PhRVUSvQamu2P4UesC5HrihNszNFXKoH(record, bytes, bytes.length);
    }

    /** Reads the key length of a record. */
    public int writeInts(Pointer record, int[] values) {
        return IdpSharedBinding47.instance._485a2wdgkUMag7WUz4ZTqF(record, values, values.length);
    }

    /** Reads the offset of a record. */
    public int copyInts(Pointer record, int[] values) {
        return IdpSharedBinding45.instance._5btiBY7qrLvMX9UXYicDVr(record, values, values.length);
    }

    /** Reads the counter of a record. */
    public int fetchInts(Pointer record, int[] values) {
        return IdpSharedBinding37.instance._8dmpoLxUjvwZG4E4CuZ1TYPaVMryCgdV3(record, values, values.length);
    }

    /** Reads the status of a record. */
    public int readPair(Pointer record, int[] values) {
        return IdpSharedBinding36.instance._AaEucXvGDGetMrzoKAU977(record, values, values.length);
    }

    /** Reads the first byte of a record. */
    public int readBuffer(Pointer record, byte[] bytes) {
        return IdpSharedBinding33.instance._2hhFvpN1PJeqTd7UbXNUqAqLJ3AH17Km7KapoHWKAjLM(record, bytes, bytes.length);
    }

    /** Reads the prefix byte of a record. */
    public int writeBuffer(Pointer record, byte[] bytes) {
        return IdpSharedBinding30.instance._485a2wdgkUMw4jieszJwxr(record, bytes, bytes.length);
    }

    /** Reads the payload of a record; its length is written into length. */
    public int exchangeBuffers(Pointer record, byte[] payload, int[] length) {
        // Unlike the other reads, length is handed over as the array itself rather than
        // payload.length; the written size comes back in length[0].
        return IdpSharedBinding28.instance._8dmpoLxUjvwAkyjDV9RA1VT57JxC7Xac1(record, payload, length);
    }

    /** Reads the secret bytes of a record. */
    public int copyBytes(Pointer record, byte[] bytes) {
        return IdpSharedBinding27.instance._KQXQD6aDkZpVatBQjLDymvWK6VzUSJdPN(record, bytes, bytes.length);
    }

    /** Reads the indexes of a record. */
    public int getBlock(Pointer record, int[] indexes) {
        return IdpSharedBinding26.instance._SaaYqhc2kv5eQS5C6CPqAxB81rX9MetuzFtbqP5JNFt(record, indexes, indexes.length);
    }

    /** Exports the raw bytes of a record into a buffer of the library; its length is set in length. */
    public int openWithOutput(Pointer record, PointerByReference buffer, IntByReference length) {
        // Nothing is copied into Java. Read the result with buffer.getValue().getByteArray(0,
        // length.getValue()) after a 0 status.
        return IdpSharedBinding23.instance._HXEFKZ3iqnXnHD8T3fHoq5(record, buffer, length);
    }

    /** Reads the number of failed attempts of a record. */
    public int readAttemptCount(Pointer record, int[] values) {
        // Same array-length convention as readValues; the count lands in the first elements of
        // values.
        return IdpSharedBinding22.instance._4kFxKYx8fA4CZE3rdU46QuNhMKCaSF1K7(record, values, values.length);
    }

    /** Reads the locked flag of a record. */
    public int getFlag(Pointer record, int[] values) {
        return IdpSharedBinding21.instance._L7mUqYUQ938o9nmnM7BjHfd2m5u9NEUe6(record, values, values.length);
    }

    /** Reads the number of attempts left of a record. */
    public int readIntArray(Pointer record, int[] values) {
        // Returns the status only; the count itself arrives in values.
        return IdpSharedBinding19.instance._N8uYUase6SMH7oryoUCCL4gXNZvUaHqG2(record, values, values.length);
    }
}
