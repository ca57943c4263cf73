package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.msp.MspSignatureKey;

import util.fasttrack.bridge.ArgChecks;

/**
 * Represents the DSA signature public key, held as its y, p, q and g components.
 */
public class TransactionSignatureKey {

    /**
     * The four DSA components are kept as separate byte arrays so callers can rebuild the key
     * without parsing an encoding.
     */
    private byte[] publicKeyY;
    private byte[] primeP;
    private byte[] subgroupQ;
    private byte[] generatorG;

    /**
     * Creates an instance using its elemental fields individually
     * @param publicKeyY the public DSA key value
     * @param primeP the prime p to be used in the signature
     * @param subgroupQ the sub group q to be used in the signature
     * @param generatorG the generator g to be used in the signature
     */
    public TransactionSignatureKey(@NonNull byte[] publicKeyY, @NonNull byte[] primeP, @NonNull byte[] subgroupQ, @NonNull byte[] generatorG) {
        // Null components are rejected up front, so the clones below never dereference null.
        ArgChecks.checkNotNull(publicKeyY);
        ArgChecks.checkNotNull(primeP);
        ArgChecks.checkNotNull(subgroupQ);
        ArgChecks.checkNotNull(generatorG);
        // Inputs are cloned so later changes to the caller's arrays do not alter this key.
        this.publicKeyY = publicKeyY.clone();
        this.primeP = primeP.clone();
        this.subgroupQ = subgroupQ.clone();
        this.generatorG = generatorG.clone();
    }

    /**
     * Creates an instance from an encoded key, which is split into the components used by
     * {@link #TransactionSignatureKey(byte[], byte[], byte[], byte[])}.
     * @param bytes the encoded key
     */
    public TransactionSignatureKey(@NonNull String bytes) {
        // An empty encoding is rejected before parsing; splitting into components is left to
        // MspSignatureKey.
        ArgChecks.checkNotEmpty(bytes);
        MspSignatureKey mspSignatureKey = new MspSignatureKey(bytes);
        // BigInteger.toByteArray gives minimal two's-complement bytes, so a value with its top bit
        // set gains a leading zero byte and lengths can differ from the first constructor's input.
        this.publicKeyY = mspSignatureKey.getY().toByteArray();
        this.primeP = mspSignatureKey.getP().toByteArray();
        this.subgroupQ = mspSignatureKey.getQ().toByteArray();
        this.generatorG = mspSignatureKey.getG().toByteArray();
    }

    /**
     * @return the public key Y value
     */
    public @NonNull byte[] getY() {
        // The stored array itself is returned, so writing into it changes this key.
        return this.publicKeyY;
    }

    /**
     * @return the p value
     */
    public @NonNull byte[] getP() {
        return this.primeP;
    }

    /**
     * @return the q value
     */
    public @NonNull byte[] getQ() {
        return this.subgroupQ;
    }

    /**
     * @return the g value
     */
    public @NonNull byte[] getG() {
        return this.generatorG;
    }
}
