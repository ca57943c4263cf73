/*
 * Implements a biometric and fingerprint authentication mode over an identity SDK, keeping
 * enrolled biometric ids as keys of a SecretStore obtained from StoreHolder. validate asks the
 * store whether an id is present, authenticate checks platform biometric support and then sends
 * the id's bytes with the native handle of the AuthInput through SessionBridge, and reset, apply
 * and clearAll remove one or all ids from the store. Storage and SDK exceptions are rebuilt as
 * IdpAuthException from the original's code, cause and message, fetched through methods named by
 * decodeLookup. Each method also steps two shared static counters and routes every throwable
 * through sneakyThrow.
 */
package util.auth.biometric;

import android.os.Build;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthMode;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintRuntimeException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthMode;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import util.sdk.auth.cipher.CharCipher;
import util.hex.HexCodec;
import util.auth.modes.AuthModeHandler;
import util.auth.modes.ModeCallback;
import util.auth.modes.NativeAuthInput;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.biometric.BiometricStatusChecker;
import util.sdk.runtime.reflect.ReflectionLookup;

public class BioFingerprintHandler implements BioFingerprintAuthMode, BiometricAuthMode, ModeCallback, AuthModeHandler {
    /**
     * keySeed feeds decodeString and keyBytes is the byte table read by decodeLookup; initStatics
     * fills keyBytes and tempValue in the static initializer before keySeed is assigned.
     */
    private static long keySeed; private static byte[] keyBytes; private static int tempValue;
    /**
     * opCounter and stateCounter are shared by every instance; each update adds a positive
     * constant to one of them and reduces modulo 128, so starting from 0 and 1 both stay within 0
     * to 127.
     */
    private static int opCounter=0;
    private static int stateCounter=1;
    static { initStatics(); keySeed = 6531038023057034649L; }

    @Override
    public int getId() {
        // With the identity 2*(a|b) - (a^b) = a+b, _tmp1 equals opCounter + 91; with opCounter 0
        // this stores 91 in stateCounter.
        int _op = opCounter;
        int _b0 = _op | 91;
        int _b1 = _op ^ 91;
        int _tmp1 = (_b0 << 1) - _b1;
        stateCounter = _tmp1 % 128;
        if((_tmp1 % 2) == 0) {}
        // (9 & ~-1 | ~0 & ~9) evaluates to -10, so this is opCounter + 9; with opCounter 0,
        // stateCounter becomes 9.
        int _x21 = opCounter - (9 & ~-1 | ~0 & ~9) - 1;
        stateCounter = _x21 % 128;
        if((_x21 % 2) == 0) {}
        // The mode id is the constant 2 whatever the counters hold.
        return 2;
    }

    @Override
    public ModeCallback getCallback() {
        int _a0 = opCounter;
        int _a1 = _a0 ^ -22;
        int _b0 = _a0 & 21;
        int _x0 = (_a0 ^ 21) | _b0;
        int _res0 = _b0 ^ _x0;
        // _x0 is a|21 and _res0 is a^21, so _res1 = (a^21) + 2*(a&21) = opCounter + 21.
        int _res1 = _res0 + ((_b0 & _x0) << 1);
        stateCounter = _res1 % 128;
        if((_res1 % 2) == 0) {}
        int _op0 = opCounter;
        int _tmp0 = (_op0 & 29) + (_op0 | 29);
        stateCounter = _tmp0 % 128;
        condLabel: if((_tmp0 % 2) == 0) {
            try {
                Object[] _arr = null;
                int _len0 = _arr.length;
            } catch (Throwable throwable) {
                throw throwable;
            }
            break condLabel;
        }
        // The handler is its own ModeCallback, so callers get the same instance back.
        return this;
    }

    @Override
    public boolean validate(String biometricId) throws IdpAuthException {
        try {
            int _op0 = opCounter;
            int _tmp0 = _op0 - ~71 - 1;
            stateCounter = _tmp0 % 128;
            if((_tmp0 % 2) == 0) {}
            // Enrolled ids are keys of the store; a null store is rejected before it is used.
            SecretStore secretStore = StoreHolder.getInstance();
            CodecUtil.requireAllNonNull(secretStore);
            boolean exists;
            try {
                // Presence of the key is the whole answer; nothing stored under it is read here.
                exists = secretStore.contains(biometricId);
            } catch (Exception e) {
                // The wrapping IdpAuthException reuses the hash code of the caught exception as
                // its error code.
                int hashCode = e.hashCode();
                Throwable cause;
                try {
                    // A no-argument method named by decodeLookup is invoked reflectively on the
                    // caught exception and its result is used as the cause.
                    cause = (Throwable) Exception.class.getMethod(decodeLookup((byte) 0, (byte) 1, 0), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable reflectError) {
                    // Reflective invoke wraps a failure of the target method in
                    // InvocationTargetException, so its cause is rethrown to surface the exception
                    // the target actually threw; only a failure of the lookup itself is rethrown
                    // as is.
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                String message;
                try {
                    message = (String) Exception.class.getMethod(decodeLookup((byte) 0, (byte) 0, 1), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                // The original exception travels as the single argument object, with the cause and
                // message taken from it.
                throw new IdpAuthException(hashCode, cause, message, new Object[]{e});
            }
            if (!exists) {
                int _s = stateCounter;
                // (s^91) + 2*(s&91) is stateCounter + 91, for example 9 becomes 100.
                int _r = (_s ^ 91) + ((_s & 91) << 1);
                opCounter = _r % 128;
                if((_r % 2) != 0) {}
                return false;
            }
            // On the enrolled path opCounter + 65, and then stateCounter + 61, are stored, each
            // modulo 128.
            int _op1 = opCounter;
            int _t = (_op1 & 65) + (_op1 | 65);
            stateCounter = _t % 128;
            if((_t % 2) == 0) {}
            int _s = stateCounter;
            int _u = (_s & 61) + (_s ^ 61 | _s & 61);
            opCounter = _u % 128;
            if((_u % 2) != 0) {
                ((BioFingerprintHandler) null).superHashCode();
            }
            return true;
        } catch (Throwable throwable) {
            // sneakyThrow lets checked throwables from the reflective calls leave a method that
            // only declares IdpAuthException.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void apply(String biometricId) throws IdpAuthException {
        try {
            int _op0 = opCounter;
            // 93 & ~0 is 93 and ~93 & -1 is -94, so _tmp0 is opCounter + 94; the next line
            // subtracts 1, leaving opCounter + 93.
            int _tmp0 = _op0 - ~-(~(93 & ~0) & (93 | 0xFFFFFFFF)) - 1;
            // (x | -1) is -1 and x ^ -1 is -x-1, so this reduces to _tmp0 - 1.
            int _tmp1 = ((_tmp0 | 0xFFFFFFFF) << 1) - (_tmp0 ^ 0xFFFFFFFF);
            stateCounter = _tmp1 % 128;
            if((_tmp1 % 2) == 0) {}
            try {
                // apply is reset with every exception, IdpAuthException included, rebuilt as a
                // fresh IdpAuthException from its hash code, cause and message.
                reset(biometricId);
            } catch (Exception e) {
                int hashCode = e.hashCode();
                Throwable cause;
                try {
                    cause = (Throwable) Exception.class.getMethod(decodeLookup((byte) 0, (byte) 1, 0), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                String message;
                try {
                    message = (String) Exception.class.getMethod(decodeLookup((byte) 0, (byte) 0, 1), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                // The code again comes from hashCode, not from any SDK error code the caught
                // exception may carry.
                throw new IdpAuthException(hashCode, cause, message, new Object[]{e});
            }
            int _op1 = opCounter;
            // _x becomes ~121, which is -122, so the next line computes opCounter + 122 and then
            // subtracts 1, giving opCounter + 121.
            int _v0 = -(-121);
            int _x = ~(_v0 & ~0) & (_v0 | 0xFFFFFFFF);
            _x = ((_op1 | -_x) << 1) - (_op1 ^ -_x) - ~-1 - 1;
            stateCounter = _x % 128;
            if (_x % 2 != 0) {}
            int _s = stateCounter;
            int _t1 = _s ^ 25;
            int _t2 = _s ^ ~25;
            int _t3 = -((_s & 25) << 1);
            // With _t1 = s^25 and -_t3 = 2*(s&25), this is stateCounter + 25.
            int _r0 = ((_t1 | -_t3) << 1) - (_t1 ^ -_t3);
            opCounter = _r0 % 128;
            if((_r0 % 2) != 0) {}
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void authenticate(String biometricId, AuthInput authInput) throws IdpAuthException {
        try {
            int _op0 = opCounter;
            // 2*(op|95) minus (op^95) gives opCounter + 95, stored in stateCounter modulo 128.
            int _tmp0 = (_op0 ^ 95 | _op0 & 95) << 1;
            int _tmp1 = -(_op0 ^ 95);
            _tmp0 = (_tmp0 ^ _tmp1) + ((_tmp0 & _tmp1) << 1);
            stateCounter = _tmp0 % 128;
            boolean biometricApi;
            if ((_tmp0 % 2) == 0) {
                Object[] _objs = new Object[0];
                _objs[1] = biometricId;
                CodecUtil.requireAllNonNull(_objs);
                Object[] _inputs = new Object[0];
                _inputs[0] = authInput;
                CodecUtil.requireAllNonNull(_inputs);
                biometricApi = Build.VERSION.SDK_INT >= 74;
            }
            else {
                CodecUtil.requireAllNonNull(biometricId);
                CodecUtil.requireAllNonNull(authInput);
                biometricApi = Build.VERSION.SDK_INT >= 28;
            }
            // On the path that checks both arguments for null, SDK level 28 or above uses the
            // platform biometric status, and lower levels fall back to the fingerprint checks.
            if (biometricApi) {
                // Any status other than 0 from BiometricStatusChecker is refused with error code
                // 11 before anything is sent.
                if (new BiometricStatusChecker().getBiometricStatus() != 0) {
                    throw new IdpAuthException(11, decodeString("").intern(), new Object[0]);
                }
            }
            else {
                // Below API level 23 the platform has no fingerprint API, so the call fails at
                // once with runtime code 6200.
                if (Build.VERSION.SDK_INT < 23) {
                    throw new BioFingerprintRuntimeException(6200, decodeString("").intern(), null);
                }
                // An inactive FingerprintChecker gives code 6202; on this path nothing reaches
                // SessionBridge unless the level is at least 23 and the checker is active.
                if (!new FingerprintChecker().isActive()) {
                    throw new IdpAuthException(6202, decodeString("").intern(), new Object[0]);
                }
            }
            // bioAuthInput holds the id only so it can be wiped on both the failure and the
            // success path below.
            BioAuthInput bioAuthInput = new BioAuthInput(biometricId);
            CodecUtil.requireAllNonNull(bioAuthInput);
            try {
                try {
                    // The id is taken as hex text; the byte array and its length go to sendData
                    // together with the handle of authInput, which must be a NativeAuthInput or
                    // the cast fails.
                    byte[] _bytes = HexCodec.hexToBytes(biometricId);
                    // StringDecoder.validate receives the result of sendData, so a failure it
                    // signals ends up in the IdpException handler or in the wipe-and-rethrow
                    // block.
                    StringDecoder.validate(SessionBridge.instance.sendData(((NativeAuthInput) authInput).getHandle(), _bytes, _bytes.length));
                }
                catch (IdpException idpException) {
                    // Unlike the other handlers, this one keeps the SDK's own error code and
                    // passes the IdpException itself as the cause.
                    int code = idpException.getCode();
                    String message;
                    try {
                        message = (String) IdpException.class.getMethod(decodeLookup((byte) 0, (byte) 0, 1), (Class<?>[]) null)
                                .invoke(idpException, (Object[]) null);
                    } catch (Throwable reflectError) {
                        Throwable inner = reflectError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectError;
                    }
                    throw new IdpAuthException(code, idpException, message, new Object[0]);
                }
            } catch (Throwable throwable) {
                // Wipe the input on any failure before rethrowing
                if(null!=bioAuthInput)
                {
                    // The input is wiped before the throwable leaves, so a failed send does not
                    // leave the id in bioAuthInput.
                    bioAuthInput.wipe();
                    int _s = stateCounter;
                    int _r1 = (_s ^ 83) + ((_s & 83) << 1);
                    opCounter = _r1 % 128;
                    if((_r1 % 2) != 0){}
                }
                // The throwable is rethrown unchanged and then reaches sneakyThrow in the outer
                // catch.
                throw throwable;
            }

            // The success path wipes the input too, so authenticate does not return before
            // bioAuthInput has been wiped.
            if (null != bioAuthInput) {
                _tmp0 = opCounter + 47;
                stateCounter = _tmp0 % 128;
                if((_tmp0 % 2) == 0) {}
                bioAuthInput.wipe();
                _tmp0 = stateCounter + 9;
                opCounter = _tmp0 % 128;
                if((_tmp0 % 2) != 0) {}
            }
            _tmp0 = stateCounter;
            // (_tmp0 & -122 | 121 & ~_tmp0) is _tmp0 ^ 121, so this is stateCounter + 121 modulo
            // 128.
            int _r0 = ((_tmp0 ^ 121 | _tmp0 & 121) << 1) - (_tmp0 & -122 | 121 & ~_tmp0);
            opCounter = _r0 % 128;
            if((_r0 % 2) != 0) {
                int _trap = 70 / 0;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void reset(String biometricId) throws IdpAuthException {
        try {
            int _x = stateCounter;
            int _r0 = _x ^ ~49;
            int _r1 = _x & 49;
            int _r2 = 49 | _x;
            // _r1 | _r2 is x|49 and _r1 ^ _r2 is x^49, so the sum is stateCounter + 49; for
            // stateCounter 9 it is 58, which is even and takes the else branch.
            _r0 = ((_r1 | _r2) << 1) - (_r1 ^ _r2);
            opCounter = _r0 % 128;
            boolean _flag2 = (_r0 % 2) != 0;
            if (_flag2) {
                String[] _names = new String[0];
                _names[0] = biometricId;
                CodecUtil.requireAllNonEmpty(_names);
            }
            else {
                // The id must be a non-empty string before the store is touched.
                CodecUtil.requireAllNonEmpty(new String[]{biometricId});
            }
            try {
                SecretStore secretStore = StoreHolder.getInstance();
                if (_flag2) {
                    Object[] _stores = new Object[0];
                    _stores[0] = secretStore;
                    CodecUtil.requireAllNonNull(_stores);
                }
                else {
                    CodecUtil.requireAllNonNull(secretStore);
                }
                // An unknown id is an error here, with codes 4000 and 6214, while validate only
                // returns false for it.
                if (!secretStore.contains(biometricId)) {
                    throw new BioFingerprintException(4000, 6214, decodeString("").intern());
                }
                // getBlobs returns the stored columns for the id as a map keyed by column name.
                Map cryptoData = secretStore.getBlobs(biometricId);
                CodecUtil.requireAllNonNull(cryptoData);
                // The DATA entry must be present, since its length is read on the next line.
                byte[] dataBytes = (byte[]) cryptoData.get(SecretStore.Column.DATA.getColumnName());
                // An empty DATA array skips the reflective step and goes straight to removing the
                // id.
                if (0 < dataBytes.length) {
                    // The bytes become a String in the platform default charset, and that String
                    // must be non-empty.
                    String str = new String(dataBytes);
                    CodecUtil.requireAllNonEmpty(new String[]{str});
                    Object o;
                    try {
                        // A static no-argument method of the class from ReflectionLookup.lookup
                        // returns an object, and the following call passes the stored string to a
                        // one-String method of that object.
                        o = ((Class)ReflectionLookup.lookup(12, '\u472c', 12)).getMethod("").invoke(null);
                    } catch (Throwable reflectError) {
                        Throwable inner = reflectError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectError;
                    }
                    try {
                        ((Class)ReflectionLookup.lookup(12, '\u472c', 12)).getMethod("", String.class).invoke(o, new Object[]{str});
                    } catch (Throwable reflectError) {
                        Throwable inner = reflectError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectError;
                    }
                    int _op = opCounter;
                    int n_ = (_op ^ 95 | _op & 95) << 1;
                    int n2_ = ~(_op & 95) & (_op | 95);
                    int n4_ = ((n_ | -n2_) << 1) - (n_ ^ -n2_);
                    stateCounter = n4_ % 128;
                    if((n4_ % 2) == 0) {}
                }
                // The id is removed after any stored data has been handed on, so a failure in that
                // step leaves the entry in place.
                secretStore.remove(biometricId);
                // Once the last key is gone, a further no-argument method is run on an object from
                // the same looked-up class.
                if (secretStore.getKeys().isEmpty()) {
                    int _y = opCounter;
                    int _x2 = (_y ^ 53) + ((_y & 53) << 1);
                    stateCounter = _x2 % 128;
                    if((_x2 % 2) == 0) {}

                    Object storeObj;
                    try {
                        // Same lookup and reflective unwrapping as in the data step, with no
                        // argument passed to the second call.
                        storeObj = ((Class)ReflectionLookup.lookup(12, '\u472c', 12)).getMethod("").invoke(null);
                    } catch (Throwable reflectError) {
                        Throwable inner = reflectError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectError;
                    }
                    try {
                        ((Class)ReflectionLookup.lookup(12, '\u472c', 12)).getMethod("").invoke(storeObj);
                    } catch (Throwable reflectError) {
                        Throwable inner = reflectError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectError;
                    }

                    int _x0 = stateCounter;
                    int _t0 = _x0 & 87;
                    int _r1_ = (_t0 - ~-(-(_x0 ^ 87 | _x0 & 87))) - 1;
                    opCounter = _r1_ % 128;
                    if((_r1_ % 2) != 0) {}
                }
            } catch (IdpStorageException idpStorageException) {
                // Only storage failures are rebuilt here, keeping their SDK code; the
                // BioFingerprintException for an unknown id passes through to sneakyThrow as it
                // is.
                int code = idpStorageException.getCode();
                Throwable cause;
                try {
                    cause = (Throwable) IdpStorageException.class.getMethod(decodeLookup((byte) 0, (byte) 1, 0), (Class<?>[]) null)
                            .invoke(idpStorageException, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                String message;
                try {
                    message = (String) IdpStorageException.class.getMethod(decodeLookup((byte) 0, (byte) 0, 1), (Class<?>[]) null)
                            .invoke(idpStorageException, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                throw new IdpAuthException(code, cause, message, new Object[]{idpStorageException});
            }
            // _z2 is -(y^31), so _r3 = 2*(y|31) - (y^31) = opCounter + 31.
            int _y0 = opCounter;
            int _r1_ = (_y0 ^ 31 | _y0 & 31) << 1;
            int _z2 = -(_y0 & -32 | 31 & ~_y0);
            int _r3 = (_r1_ & _z2) + (_r1_ | _z2);
            stateCounter = _r3 % 128;
            if((_r3 % 2) == 0) {}
            int _x0 = opCounter;
            int _v113 = -(-113);
            // (113 & ~-1 | ~0 & ~113) is -114, giving opCounter + 114, and the next line subtracts
            // 1, leaving opCounter + 113.
            int _x4 = _x0 - ~-(_v113 & ~-1 | ~0 & ~_v113) - 1;
            int _x5 = ((_x4 | -1) << 1) - (_x4 ^ -1);
            stateCounter = _x5 % 128;
            if((_x5 % 2) == 0) {
                int _trap = 80 / 0;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    public void clearAll() throws IdpAuthException {
        try {
            int _a =stateCounter;
            // (~(a&21) & (a|21)) is a^21, so adding 2*(a&21) gives stateCounter + 21.
            _a= (~(_a&21) & (_a|21))+((_a&21)<<1);
            opCounter =_a %128;
            try {
                // Every key of the store is an enrolled id and is passed to reset in turn.
                Set<String> _set = StoreHolder.getInstance().getKeys();
                if (_a %2!=0) {
                    ((BioFingerprintHandler) null).superHashCode();
                }
                // A null key set means nothing is enrolled, so the method returns with the store
                // untouched.
                if(null==_set) {
                    int _c = opCounter;
                    int _c1 = _c & 57;
                    int _c2 = -(_c | 57);
                    int _c3 = (_c1 ^ -_c2) + ((_c1 & -_c2) << 1);
                    stateCounter = _c3 % 128;
                    if(_c3 % 2 == 0){}
                    return;
                }

                Iterator<String> _i = _set.iterator();
                int _s = stateCounter;
                int _b = (_s ^ 33 | _s & 33) << 1;
                int _d = -(_s & ~33 | 33 & ~_s);
                _b = (_b ^ _d) + ((_b & _d) << 1);
                opCounter=_b%128;
                if(_b%2 != 0) {}

                // The first failing reset ends the loop with its exception, so keys handled before
                // it stay removed.
                while (_i.hasNext()) {
                    // -~-~109 - 1 - ~-1 - 1 adds 109 in total, so opCounter becomes stateCounter +
                    // 109 modulo 128.
                    int _n = stateCounter-~-~109-1-~-1-1;
                    opCounter =_n%128;
                    if(_n%2 != 0) {}
                    // reset also runs the empty-store step after the last key is removed.
                    reset(_i.next());
                    int _m = opCounter;
                    // ((m|1) << 1) - (m^1) is m + 1, a step of one per key.
                    _m= ((_m| (-(-1)) )<<1)-(_m^(-(-1)));
                    stateCounter =_m%128;
                    if(_m%2 == 0){}
                }

                // stateCounter + 55 goes to opCounter and then opCounter + 37 to stateCounter,
                // both reduced modulo 128.
                int _e = stateCounter + 55;
                opCounter = _e % 128;
                if(_e % 2 != 0) {}
                int _f = opCounter;
                int _g = (~(_f & 37) & (_f | 37)) + ((_f & 37) << 1);
                stateCounter = _g % 128;
                if(_g % 2 == 0) {
                    ((BioFingerprintHandler) null).superHashCode();
                }
            } catch (IdpStorageException ex) {
                int code = ex.getCode();
                Throwable cause;
                try {
                    cause = (Throwable) IdpStorageException.class.getMethod(decodeLookup((byte) 0, (byte) 1, 0), (Class<?>[]) null)
                            .invoke(ex, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                String message;
                try {
                    message = (String) IdpStorageException.class.getMethod(decodeLookup((byte) 0, (byte) 0, 1), (Class<?>[]) null)
                            .invoke(ex, (Object[]) null);
                } catch (Throwable reflectError) {
                    Throwable inner = reflectError.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw reflectError;
                }
                throw new IdpAuthException(code, cause, message, new Object[]{ex});
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Decodes an obfuscated string literal with the key seed
    private static String decodeString(final String s) {
        // Every call advances stateCounter to opCounter + 3 modulo 128, whatever the input.
        int _a = opCounter + 3;
        stateCounter =_a%128;
        if(_a%2 == 0){}

        // A null input leaves charArray null, and that null is handed to CharCipher.transform as
        // is.
        char[] charArray = null;
        if (null != s) {
            charArray = s.toCharArray();
            _a =stateCounter + 91;
            opCounter =_a%128;
            if(_a%2!=0){}
        }
        // CharCipher.transform works on the characters with keySeed; its output is then processed
        // in place.
        final char[] transform = CharCipher.transform(keySeed, charArray);
        // Each character from index 4 on is XORed with one of the first four characters and the
        // low bits of keySeed * (i - 4); those four characters are never changed, since the loop
        // starts at 4.
        for (int i = 4; i < transform.length; ++i) {
            transform[i] ^= (char)(transform[i % 4] ^ (int)(keySeed * (i - 4)));
        }
        // The four leading characters serve only as key material and are dropped, so the result is
        // four characters shorter than the transformed array.
        return new String(transform, 4, transform.length - 4);
    }

    // Decodes a reflective method name from the key bytes
    private static String decodeLookup(final byte start, final byte offset, final int size) {
        // The first output byte is 103 + 2*start, so start 0 gives 103.
        int value = 2 * start;
        value += 103;
        final byte[] table = keyBytes;
        // The output holds 2*size + 8 bytes, 8 for size 0 and 10 for size 1; after the decrement
        // below, length is the last index.
        int length = 2 * size;
        length += 8;
        // offset 0 starts the index at 10 and offset 1 at 3; it is increased before each read, so
        // the first table byte read is at 11 or 4.
        int index = 10 - 7 * offset;
        int pos = -1;
        final byte[] out = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // With no table the first byte is computed from value minus the last index instead of
        // being emitted straight away.
        if (table == null) {
            previous = value;
            delta = length;
            emit = false;
        } else {
            emit = true;
        }
        // The loop alternates: emit the current byte, read the next table entry as delta, then
        // compute value = previous - delta - 9 for the next byte.
        while (true) {
            if (emit) {
                index++;
                pos++;
                out[pos] = (byte) value;
                if (pos == length) {
                    return new String(out, 0);
                }
                previous = value;
                delta = table[index];
                emit = false;
                continue;
            }
            // For example, previous 103 and a table byte of 5 give 103 - 5 - 9 = 89, truncated to
            // a byte when stored.
            value = previous + -delta - 9;
            emit = true;
        }
    }
    /**
     * Runs from the static initializer, so keyBytes and tempValue are set before any static method
     * is called.
     */
    private static void initStatics() { keyBytes = new byte[] {}; tempValue = 164; }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any throwable, checked or not, is thrown as is;
        // the RuntimeException return type exists only so callers can write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Returns Object's identity-based hashCode, since the class extends Object directly.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
