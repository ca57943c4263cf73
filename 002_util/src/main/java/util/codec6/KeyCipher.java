package util.codec6;

import android.content.Context;

import java.nio.ByteBuffer;

import util.device.security.vault.Config;
import util.secure.crypto.api.CryptoException;
import util.device.security.vault.KeyStoreSource;
import util.device.sdk.app.ConfigManager;
import util.app.security.material.ChainValidator;
import util.app.core.supplier.ByteSupplier;
import util.crypto.CipherUtil;
import util.crypto.AesCipher;
import util.cipher.support.ByteArrays;
import util.cipher.support.FlagCheck;
import util.device.keys.DeviceKeyProvider;
import util.device.keys.PackageKeyProvider;

/**
 * @name 密钥加密
 */
class KeyCipher {
    private static final byte[] innerPadA;
    private static final byte[] innerPadB;
    private static final byte[] outerPadA;
    private static final byte[] outerPadB;
    private static final byte[] macKeyA;
    private static final byte[] macKeyB;
    private static final byte[] storeName;
    private static final byte[] configKey;
    private static final byte[] sessionKey;
    private static final byte[] tokenKey;

    private static byte[] stringTable;
    private static int tableSeed;
    private static char[] charTable;
    private static long charMultiplier;
    private static byte[] stringBytes;
    private static int bytesCounter;

    private EncryptedPrefs store;
    private byte[] encryptedData;
    private byte[] wrappedKey;
    private byte[] wrappedKeyOrder;
    private byte[] keyIv;
    private byte[] randomKey;
    private byte[] derivedKeyA;
    private byte[] derivedKeyB;

    KeyCipher(final String nameFragment) throws CryptoException {
        store = new EncryptedPrefs(nameFragment);
    }

    private static void initTable() {
        stringTable = new byte[]{};
        tableSeed = 34;
    }

    private byte[] transform(final byte[] dataBytes,
                             final byte[] arrayBytes, final KeyStoreSource storeType) throws CryptoException {
        try {
            int dkIterations;
            final byte[] saltBytes = new byte[16];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, arrayBytes, 0, (Object) saltBytes, 0, 16);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            if (storeType == null) return CipherUtil.decrypt(dataBytes, saltBytes, 5000, 128);
            else {
                switch (storeType) {
                    case REFERENCE:
                        dkIterations = 3;
                        break;
                    case DERIVED:
                        dkIterations = 5000;
                        break;
                    case FIELD:
                        dkIterations = 8000;
                        break;
                    default:
                        throw new CryptoException(decodeString2(0, '\u0000', 72).intern(), 10902);
                }
            }
            return CipherUtil.decrypt(dataBytes, saltBytes, dkIterations, 128);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    void loadFromSource(final String sourceName, final Config config) throws CryptoException {
        if (FlagCheck.check()) throw new CryptoException(decodeString2(72, '\u0000', 26).intern());
        final byte[] stateBytes = resolveKey(sourceName, config);
        try {
            secureStore(stateBytes, configKey);
        } finally {
            ByteArrays.fillWithOnes(stateBytes);
        }
    }

    void initialize(final String storeFragment, final Config config) throws CryptoException {
        if (FlagCheck.check()) throw new CryptoException(decodeString2(72, '\u0000', 26).intern());
        final byte[] bytecodeBytes = resolveKey(storeFragment, config);
        try {
            secureStore(bytecodeBytes, configKey);
            storeKeyA(sessionKey, (ByteSupplier) ((Settings2) config).lookup(decodeString2(98, '\ue288', 40).intern()));
            storeKeyB(tokenKey, (ChainValidator) ((Settings2) config).lookup(decodeString2(138, '\u7538', 39).intern()));
        } finally {
            ByteArrays.fillWithOnes(bytecodeBytes);
        }
    }

    private void secureStore(final byte[] keyMaterial, final byte[] arrayData) throws CryptoException {
        mixKeyMaterial(keyMaterial, arrayData);
    }

    private void mixKeyMaterial(final byte[] sourceBytes, final byte[] stateData) throws CryptoException {
        try {
            final byte[] combinedArray = new byte[sourceBytes.length + stateData.length];
            final byte[] pseudoEncBytes = sourceBytes;
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, pseudoEncBytes, 0, (Object) combinedArray, 0, pseudoEncBytes.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, stateData, 0, (Object) combinedArray, pseudoEncBytes.length, stateData.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            // bytes 16..31 of the seed salt this key
            final byte[] saltBytes = new byte[16];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, randomKey, 16, (Object) saltBytes, 0, 16);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            byte[] unifiedKey = xorBlocks(saltBytes, stateData, innerPadA, innerPadB);
            try {
                encryptedData = CipherUtil.decrypt(combinedArray, unifiedKey, 100, 256);
            } finally {
                ByteArrays.wipeAll(saltBytes, combinedArray, unifiedKey);
            }
            keyIv = AesCipher.randomBytes(encryptedData.length);
            encryptedData = ByteArrays.xor(encryptedData, keyIv);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private void storeKeyA(final byte[] arrayBytes, final ByteSupplier code) throws CryptoException {
        deriveKeyA(arrayBytes, code);
    }

    private void deriveKeyA(final byte[] moduleBytes, final ByteSupplier keyHandle) throws CryptoException {
        try {
            byte[] apkData;
            if (keyHandle != null) {
                apkData = keyHandle.getKey();
                if (ByteArrays.isNullOrEmpty(apkData)) throw new CryptoException(decodeString2(177, '\u0000', 31).intern());
            } else apkData = DeviceKeyProvider.getInstance().getKey();
            if (ByteArrays.isNullOrEmpty(apkData)) throw new CryptoException(decodeString2(208, '\u0000', 39).intern());
            // bytes 32..47 of the seed salt this key
            final byte[] digestData = new byte[16];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, randomKey, 32, (Object) digestData, 0, 16);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            byte[] xoredKey = xorBlocks(digestData, moduleBytes, outerPadA, outerPadB);
            try {
                derivedKeyB = CipherUtil.decrypt(CipherUtil.digest(apkData), xoredKey, 100, 128);
            } finally {
                ByteArrays.wipeAll(xoredKey, digestData, apkData);
            }
            derivedKeyA = ByteArrays.fillWithIndices(new byte[derivedKeyB.length]);
            derivedKeyA = ByteArrays.shuffle(derivedKeyA);
            derivedKeyB = ByteArrays.permute(derivedKeyB, derivedKeyA);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private void storeKeyB(final byte[] keyBytes, final ChainValidator fileProcessor) throws CryptoException {
        loadSecret(keyBytes, fileProcessor);
    }

    private void loadSecret(final byte[] classBuffer, final ChainValidator processor)
            throws CryptoException {
        try {
            byte[] buildToleranceBytes;
            if (processor != null) {
                buildToleranceBytes = processor.getKey();
                if (ByteArrays.isNullOrEmpty(buildToleranceBytes)) {
                    throw new CryptoException(decodeString2(247, '\u8c85', 24).intern());
                }
            } else buildToleranceBytes = PackageKeyProvider.getInstance().getKey();
            if (ByteArrays.isNullOrEmpty(buildToleranceBytes)) throw new CryptoException(decodeString2(271, '\u029c', 39).intern());
            byte[] resultKeyBytes = new byte[16];
            byte[] transformedBytes = null;
            byte[] unpackedBytes = null;
            try {
                // bytes 48..63 of the seed salt this key
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, randomKey, 48, (Object) resultKeyBytes, 0, 16);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                transformedBytes = xorBlocks(resultKeyBytes, classBuffer, macKeyA, macKeyB);
                unpackedBytes = new byte[transformedBytes.length + buildToleranceBytes.length];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, transformedBytes, 0, (Object) unpackedBytes, 0, transformedBytes.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, buildToleranceBytes, 0, (Object) unpackedBytes, transformedBytes.length, buildToleranceBytes.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                wrappedKey = CipherUtil.digest(unpackedBytes);
            } finally {
                ByteArrays.wipeAll(transformedBytes, unpackedBytes, resultKeyBytes, buildToleranceBytes);
            }
            wrappedKeyOrder = ByteArrays.fillWithIndices(new byte[wrappedKey.length]);
            wrappedKeyOrder = ByteArrays.shuffle(wrappedKeyOrder);
            wrappedKey = ByteArrays.permute(wrappedKey, wrappedKeyOrder);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Builds (secondData ^ qrCodeB) || headBytes || firstData.
     */
    private byte[] xorBlocks(final byte[] headBytes, final byte[] firstData,
                             final byte[] secondData, final byte[] qrCodeB) {
        try {
            final int firstLength = firstData.length;
            final int secondLength = secondData.length;
            final byte[] blocks = new byte[firstLength + secondLength + headBytes.length];
            for (int i = 0, length = secondData.length; i < length; i++) blocks[i] = (byte) (secondData[i] ^ qrCodeB[i]);
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, headBytes, 0, (Object) blocks, secondData.length, headBytes.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            final int tailOffset = secondData.length + headBytes.length;
            final int tailLength = firstData.length;
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, firstData, 0, (Object) blocks, tailOffset, tailLength);
                return blocks;
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private byte[] resolveKey(final String namespace, final Config settings) throws CryptoException {
        try {
            final byte[] keyBytes = ((Settings2) settings).getBytes();
            if (keyBytes == null || keyBytes.length == 0) {
                throw new CryptoException(decodeString2(310, '\u0000', 46).intern(), 10311);
            }
            final String namespaceKey = new String(storeName);
            final Context ctx = ConfigManager.getInstance().getContext();
            if (ctx == null) return new byte[0];
            final Object pm;
            try {
                pm = Class.forName(decodeString3((byte) stringBytes[38], (int) stringBytes[42], (byte) stringBytes[0]))
                        .getMethod(decodeString3((byte) -stringBytes[30], (int) (byte) -stringBytes[9], (byte) -stringBytes[38]), String.class)
                        .invoke(ctx, namespace);
            } catch (Throwable e) {
                final Throwable cause = e.getCause();
                if (cause != null) throw cause;
                throw e;
            }
            if (pm == null) return new byte[0];
            final boolean isLocalEnabled;
            try {
                final byte classByte = stringTable[11];
                final Class<?> resultClass = Class.forName(decodeString1(classByte, (short) (byte) (classByte | 0x1d), (int) stringTable[9]));
                final byte methodByte = (byte) -stringTable[33];
                isLocalEnabled = ((Boolean) resultClass.getMethod(decodeString1(methodByte, (short) (byte) (methodByte ^ 0x30 | methodByte & 0x30), (int) stringTable[26]), (Class<?>[]) null)
                        .invoke(pm, (Object[]) null)).booleanValue();
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }

            if (isLocalEnabled) {
                // stored layout: 64-byte seed followed by the sealed key
                final byte[] storedBlob = store.read(namespaceKey);
                if (storedBlob.length < 80) {
                    throw new CryptoException(decodeString2(356, '\u0000', 24).intern(), 10401);
                }
                randomKey = new byte[64];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, storedBlob, 0, (Object) randomKey, 0, 64);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                byte[] moduleKey2 = null;
                try {
                    moduleKey2 = transform(keyBytes, randomKey, ((Settings2) settings).getType());
                    final byte[] moduleBlob2 = new byte[storedBlob.length - 64];
                    try {
                        Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                                .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                                .invoke(null, storedBlob, 64, (Object) moduleBlob2, 0, moduleBlob2.length);
                    } catch (Throwable e) {
                        Throwable t;
                        try {
                            t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (final Throwable e2) {
                            final Throwable cause = e2.getCause();
                            if (cause != null) throw cause;
                            throw e2;
                        }
                        if (t != null) throw t;
                        throw e;
                    }
                    final byte[] derivedModuleKey2;
                    try {
                        derivedModuleKey2 = decryptPayload(moduleKey2, moduleBlob2, false);
                    } catch (final Exception e) {
                        throw new CryptoException(decodeString2(380, '\u0000', 16).intern(), 10501);
                    }
                    if (derivedModuleKey2 == null) {
                        throw new CryptoException(decodeString2(380, '\u0000', 16).intern(), 10502);
                    }
                    return derivedModuleKey2;
                } finally {
                    ByteArrays.wipeAll(moduleKey2, storedBlob);
                }
            }

            // no stored seed yet: create one and store seed || sealed key
            byte[] derivedModuleKey = null;
            byte[] xorKey = null;
            byte[] sealedKey = null;
            byte[] moduleBlob = null;
            try {
                randomKey = AesCipher.randomBytes(64);
                derivedModuleKey = transform(keyBytes, randomKey, ((Settings2) settings).getType());
                final byte[] resultKey = new byte[16];
                xorKey = AesCipher.randomBytes(16);
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, xorKey, 0, (Object) resultKey, 0, xorKey.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                sealedKey = unwrapAndProcess(derivedModuleKey, xorKey, false);
                moduleBlob = new byte[sealedKey.length + randomKey.length];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, randomKey, 0, (Object) moduleBlob, 0, randomKey.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, sealedKey, 0, (Object) moduleBlob, randomKey.length, sealedKey.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                store.write(namespaceKey, moduleBlob);
                return resultKey;
            } finally {
                ByteArrays.wipeAll(derivedModuleKey, xorKey, sealedKey, moduleBlob);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    boolean saveEncrypted(final byte[] lookupCode, final byte[] replacementCode, final KeyStoreSource storeType) throws CryptoException {
        try {
            if (lookupCode == null || lookupCode.length == 0) {
                throw new CryptoException(decodeString2(396, '\uBF2D', 47).intern());
            }
            if (replacementCode == null || replacementCode.length == 0) {
                throw new CryptoException(decodeString2(396, '\uBF2D', 47).intern());
            }

            final String storeKey = new String(storeName);
            if (!store.contains(storeKey)) return false;
            byte[] iv, storedBlob, tagBlob, combined, parts, pub;
            iv = storedBlob = tagBlob = combined = parts = pub = null;
            try {
                iv = transform(lookupCode, randomKey, storeType);
                storedBlob = store.read(storeKey);
                if (storedBlob.length < 64) {
                    throw new CryptoException(decodeString2(356, '\u0000', 24).intern(), 10401);
                }
                tagBlob = new byte[storedBlob.length - 64];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, storedBlob, 64, (Object) tagBlob, 0, tagBlob.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                byte[] keyPart = decryptPayload(iv, tagBlob, false);
                if (keyPart == null) throw new CryptoException(decodeString2(380, '\u0000', 16).intern(), 10502);
                parts = transform(replacementCode, randomKey, storeType);
                combined = unwrapAndProcess(parts, keyPart, false);
                // rewritten blob: seed || sealed key
                pub = new byte[randomKey.length + combined.length];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, randomKey, 0, (Object) pub, 0, 64);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, combined, 0, (Object) pub, 64, combined.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                store.replace(storeKey, pub);
                return true;
            } catch (final Exception e) {
                throw new CryptoException(decodeString2(380, '\u0000', 16).intern(), 10503);
            } finally {
                ByteArrays.wipeAll(iv, storedBlob, tagBlob, combined, parts, pub);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    byte[] getPlainData() {
        return decryptData();
    }

    private byte[] decryptData() {
        try {
            byte[] plain = new byte[encryptedData.length];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, encryptedData, 0, (Object) plain, 0, encryptedData.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            if (keyIv != null) plain = ByteArrays.xor(plain, keyIv);
            return plain;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private byte[] getSecretKey() {
        return unwrapIv();
    }

    private byte[] unwrapIv() {
        try {
            byte[] snapshot = new byte[derivedKeyB.length];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, derivedKeyB, 0, (Object) snapshot, 0, derivedKeyB.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            return ByteArrays.inversePermute(derivedKeyB, derivedKeyA);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private byte[] getKeyC() {
        return unwrapIvData();
    }

    private byte[] unwrapIvData() {
        try {
            byte[] snapshot = new byte[wrappedKey.length];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, wrappedKey, 0, (Object) snapshot, 0, wrappedKey.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            return ByteArrays.inversePermute(wrappedKey, wrappedKeyOrder);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private byte[] processBlock(final byte[] input, final boolean encrypt) throws CryptoException {
        byte[] plainData = getPlainData();
        try {return unwrapAndProcess(plainData, input, encrypt);} finally {
            ByteArrays.fillWithOnes(plainData);
        }
    }

    private byte[] unwrapAndProcess(final byte[] plaintextData, final byte[] inputBytes, final boolean encrypt) throws CryptoException {
        try {
            if (ByteArrays.isNullOrEmpty(plaintextData) ||
                    ByteArrays.isNullOrEmpty(inputBytes))
                throw new CryptoException(decodeString2(310, '\u0000', 46).intern(), 10312);
            byte[] encryptedBytes;
            final byte[] macChecksum = AesCipher.generateIv();
            try {
                if (encrypt) {
                    encryptedBytes = AesCipher.encryptRange(plaintextData, 0, plaintextData.length / 2, inputBytes, macChecksum);
                } else {
                    encryptedBytes = AesCipher.encryptRange(plaintextData, 0, plaintextData.length, inputBytes, macChecksum);
                }
            } finally {
                ByteArrays.fillWithOnes(macChecksum);
            }
            if (encryptedBytes.length <= 0) return null;
            if (!encrypt) return encryptedBytes;
            // append the MAC keyed with the second half of the key material
            final byte[] macBytes = CipherUtil.decryptWithKey(plaintextData, plaintextData.length / 2, plaintextData.length / 2, encryptedBytes);
            final byte[] ciphertextData = new byte[encryptedBytes.length + macBytes.length];
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, encryptedBytes, 0, (Object) ciphertextData, 0, encryptedBytes.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            try {
                Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                        .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                        .invoke(null, macBytes, 0, (Object) ciphertextData, encryptedBytes.length, macBytes.length);
            } catch (Throwable e) {
                Throwable t;
                try {
                    t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (final Throwable e2) {
                    final Throwable cause = e2.getCause();
                    if (cause != null) throw cause;
                    throw e2;
                }
                if (t != null) throw t;
                throw e;
            }
            ByteArrays.fillWithOnes(macBytes);
            return ciphertextData;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    byte[] decrypt(final byte[] input) throws CryptoException {
        return processBlock(input, false);
    }

    byte[] encrypt(final byte[] input) throws CryptoException {
        return processBlock(input, true);
    }

    private byte[] processKeyBlock(final byte[] aKeyBytes, final byte[] publicKeyData, final byte[] inputData, final boolean encrypt) throws CryptoException {
        final byte[] prefixBytes = unwrapAndProcess(publicKeyData, inputData, encrypt);
        if (prefixBytes == null) return null;
        if (prefixBytes.length == 0) return null;
        final byte[] keyBlock = AesCipher.generateIv();
        final byte[] encryptedBytes;
        try {
            encryptedBytes = AesCipher.decrypt(aKeyBytes, prefixBytes, keyBlock);
        } finally {
            ByteArrays.fillWithOnes(keyBlock);
        }
        return encryptedBytes;
    }

    byte[] seal(final byte[] input) throws CryptoException {
        return runStages(input, true, true);
    }

    byte[] decryptRaw(final byte[] input) throws CryptoException {
        return runStages(input, false, false);
    }

    private byte[] runStages(final byte[] data0, final boolean val35, final boolean val36) throws CryptoException {
        byte[] c, secret, plaintext;
        c = getKeyC();
        secret = getSecretKey();
        plaintext = getPlainData();
        try {
            return applyStages(c, secret, plaintext, data0, val35, val36);
        } finally {
            ByteArrays.wipeAll(c, secret, plaintext);
        }
    }

    /**
     * With someFlag set, the random IV is prepended to the output.
     */
    private byte[] applyStages(final byte[] keyC, final byte[] secretKey,
                               final byte[] plainData, final byte[] encryptedData, final boolean isEncryption, final boolean someFlag)
            throws CryptoException {
        try {
            byte[] localKey = processKeyBlock(secretKey, plainData, encryptedData, isEncryption);
            if (localKey == null) return null;
            if (localKey.length == 0) return null;
            if (someFlag) {
                final byte[] randomBytes = AesCipher.generateKey();
                try {
                    final byte[] rv = AesCipher.decrypt(keyC, localKey, randomBytes);
                    final byte[] result = new byte[randomBytes.length + rv.length];
                    try {
                        Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                                .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                                .invoke(null, randomBytes, 0, (Object) result, 0, 16);
                    } catch (Throwable e) {
                        Throwable t;
                        try {
                            t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (final Throwable e2) {
                            final Throwable cause = e2.getCause();
                            if (cause != null) throw cause;
                            throw e2;
                        }
                        if (t != null) throw t;
                        throw e;
                    }
                    try {
                        Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                                .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                                .invoke(null, rv, 0, (Object) result, 16, rv.length);
                    } catch (Throwable e) {
                        Throwable t;
                        try {
                            t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (final Throwable e2) {
                            final Throwable cause = e2.getCause();
                            if (cause != null) throw cause;
                            throw e2;
                        }
                        if (t != null) throw t;
                        throw e;
                    }
                    return result;
                } finally {
                    ByteArrays.fillWithOnes(randomBytes);
                }
            } else {
                final byte[] vector = AesCipher.generateIv();
                try {
                    return AesCipher.decrypt(keyC, localKey, vector);
                } finally {
                    ByteArrays.fillWithOnes(vector);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    byte[] open(final byte[] obj) throws CryptoException {
        return runKeyStage(obj, false);
    }

    byte[] encryptFull(final byte[] input) throws CryptoException {
        return runKeyStage(input, true);
    }

    byte[] sealData(final byte[] input) throws CryptoException {
        return runInverseStages(input, true, true);
    }

    byte[] rawEncrypt(final byte[] compressedData) throws CryptoException {
        return runInverseStages(compressedData, false, false);
    }

    private byte[] runKeyStage(final byte[] plaintext, final boolean isEncryption) throws CryptoException {
        final byte[] p = getPlainData();
        try {return decryptPayload(p, plaintext, isEncryption);} finally {
            ByteArrays.fillWithOnes(p);
        }
    }

    private byte[] runInverseStages(final byte[] input, final boolean isEncryption, final boolean skipChunking) throws CryptoException {
        byte[] c, secret, plaintext;
        c = getKeyC();
        secret = getSecretKey();
        plaintext = getPlainData();
        try {
            return processChunks(c, secret, plaintext, input, isEncryption, skipChunking);
        } finally {
            ByteArrays.wipeAll(c, secret, plaintext);
        }
    }

    /**
     * With decrypt set, data ends with a 32-byte MAC over the second half of key.
     */
    private byte[] decryptPayload(final byte[] key, final byte[] data, final boolean decrypt) throws CryptoException {
        try {
            if (data == null || data.length == 0 || key == null || key.length == 0) {
                return null;
            }
            if (data.length < 32 && decrypt) {
                return null;
            }
            if (decrypt) {
                final byte[] mv = new byte[data.length - 32];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, data, 0, (Object) mv, 0, mv.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                byte[] receivedMac = new byte[32];
                try {
                    Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                            .invoke(null, data, mv.length, (Object) receivedMac, 0, receivedMac.length);
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                final byte[] stepBytes = AesCipher.generateIv();
                final byte[] unmaskedData;
                try {
                    unmaskedData = AesCipher.decryptRange(key, 0, key.length / 2, mv, stepBytes);
                } finally {
                    ByteArrays.fillWithOnes(stepBytes);
                }
                final byte[] computedMac = CipherUtil.decryptWithKey(key, key.length / 2, key.length / 2, mv);
                final boolean verified;
                try {
                    verified = ((Boolean) Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[54], (int) stringTable[11]))
                            .getMethod(decodeString1((byte) -stringTable[33], (short) 48, (int) stringTable[26]), byte[].class, byte[].class)
                            .invoke(null, receivedMac, computedMac)).booleanValue();
                } catch (Throwable e) {
                    Throwable t;
                    try {
                        t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (final Throwable e2) {
                        final Throwable cause = e2.getCause();
                        if (cause != null) throw cause;
                        throw e2;
                    }
                    if (t != null) throw t;
                    throw e;
                }
                if (verified) return unmaskedData; else return null;
            } else {
                final byte[] vector = AesCipher.generateIv();
                try {
                    return AesCipher.decryptDefault(key, data, vector);
                } finally {
                    ByteArrays.fillWithOnes(vector);
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private byte[] encryptPayloadWithKey(final byte[] passwordData,
                                         final byte[] salt, final byte[] arrayBytes, final boolean iterSaltTransform) throws CryptoException {
        final byte[] rv = AesCipher.generateIv();
        try {
            return decryptPayload(salt, AesCipher.decryptDefault(passwordData, arrayBytes, rv), iterSaltTransform);
        } finally {
            ByteArrays.fillWithOnes(rv);
        }
    }

    /**
     * With skipChunking set, the first 16 bytes of keyComponents are the IV.
     */
    private byte[] processChunks(final byte[] keyValue, final byte[] salt1,
                                 final byte[] salt2, final byte[] keyComponents,
                                 final boolean isEncryption, final boolean skipChunking) throws CryptoException {
        try {
            if (keyComponents != null && keyComponents.length != 0) {
                final byte[] iv;
                final byte[] chunks;
                if (skipChunking) {
                    iv = new byte[16];
                } else {
                    iv = AesCipher.generateIv();
                }
                if (skipChunking) {
                    try {
                        Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                                .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                                .invoke(null, keyComponents, 0, (Object) iv, 0, 16);
                    } catch (Throwable e) {
                        Throwable t;
                        try {
                            t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (final Throwable e2) {
                            final Throwable cause = e2.getCause();
                            if (cause != null) throw cause;
                            throw e2;
                        }
                        if (t != null) throw t;
                        throw e;
                    }
                    chunks = new byte[keyComponents.length - 16];
                    final int chunkLength = keyComponents.length - 16;
                    try {
                        Class.forName(decodeString1((byte) stringTable[11], (short) stringTable[10], (int) stringTable[11]))
                                .getMethod(decodeString1((byte) stringTable[18], (short) 40, (int) (byte) -stringTable[60]), Object.class, int.class, Object.class, int.class, int.class)
                                .invoke(null, keyComponents, 16, (Object) chunks, 0, chunkLength);
                    } catch (Throwable e) {
                        Throwable t;
                        try {
                            t = (Throwable) Throwable.class.getMethod(decodeString3((byte) stringBytes[45], (int) stringBytes[0], (byte) -stringBytes[38]), (Class<?>[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (final Throwable e2) {
                            final Throwable cause = e2.getCause();
                            if (cause != null) throw cause;
                            throw e2;
                        }
                        if (t != null) throw t;
                        throw e;
                    }
                } else {
                    chunks = keyComponents;
                }
                try {
                    return encryptPayloadWithKey(salt1, salt2, AesCipher.decryptDefault(keyValue, chunks, iv), isEncryption);
                } finally {
                    ByteArrays.fillWithOnes(iv);
                }
            } else {
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    void save(final String keyString) throws CryptoException {
        clearKeys();
        try {
            store.clear();
        } catch (final Exception e) {
            throw new CryptoException(decodeString2(443, '\ufab2', 79).intern(), 10608);
        }
    }

    void clearKeys() {
        ByteArrays.wipeAll(wrappedKey, encryptedData, wrappedKey,
                randomKey, wrappedKeyOrder, derivedKeyA, keyIv);
        wrappedKey = null;
        encryptedData = null;
        wrappedKeyOrder = null;
        derivedKeyA = null;
        keyIv = null;
    }

    private static String decodeString1(byte base, short offset, int lengthSeed) {
        int index = offset;
        byte[] buildHorizonBuffer = stringTable;
        int length = 16 - lengthSeed;
        index += 4;
        int value = 106 - base;
        int count = 0;
        byte[] bytes = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (buildHorizonBuffer == null) {
            previous = index;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                bytes[count++] = (byte) value;
                if (count == length) {
                    return new String(bytes, 0);
                }
                previous = value;
                delta = buildHorizonBuffer[index];
                emit = false;
                continue;
            }
            value = previous - delta + 3;
            emit = true;
        }
    }

    static void initCharTable() {
        try {
            char[] CHAR_TABLE = new char[522];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(CHAR_TABLE, 0, CHAR_TABLE.length);
            charTable = CHAR_TABLE;
            charMultiplier = 6541653308684710772L;
        } catch (Throwable e) {throw rethrowUnchecked(e);}
    }

    private static String decodeString2(final int charCount, final char key, final int vectorSeed) {
        char[] charBuffer = new char[vectorSeed];
        for (int i = 0; i < vectorSeed; i++) {
            charBuffer[i] = (char) (charTable[charCount + i] ^ i * charMultiplier ^ key);
        }
        return new String(charBuffer);
    }

    private static void initStringBytes() {
        stringBytes = new byte[]{};
        bytesCounter = 218;
    }

    private static String decodeString3(byte key, int vectorSeed, byte charCount) {
        int index = key;
        byte[] statusBuffer = stringBytes;
        index += 4;
        int value = 6 * charCount;
        value += 97;
        int length = 3 * vectorSeed;
        length += 8;
        int count = 0;
        byte[] bytes = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (statusBuffer == null) {
            previous = length;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                bytes[count] = (byte) value;
                if (count == length) {
                    return new String(bytes, 0);
                }
                previous = value;
                count++;
                delta = statusBuffer[index];
                emit = false;
                continue;
            }
            value = previous - delta - 8;
            emit = true;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }

    static {
        initStringBytes();
        initCharTable();
        initTable();
        innerPadA = new byte[]{};
        innerPadB = new byte[]{};
        outerPadA = new byte[]{};
        outerPadB = new byte[]{};
        macKeyA = new byte[]{};
        macKeyB = new byte[]{};
        storeName = new byte[]{};
        configKey = FingerprintConstants.bufferA;
        sessionKey = FingerprintConstants.bufferB;
        tokenKey = FingerprintConstants.bufferC;
    }
}
