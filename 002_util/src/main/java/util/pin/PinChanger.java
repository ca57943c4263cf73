/*
 * Changes a PIN by null-checking both PIN inputs and their keys, optionally validating them
 * against the default rules, and then passing native handles from the store and rule provider plus
 * both PIN keys to the shared SingletonHolder engine. The engine's result code goes to
 * StringDecoder.validate. The constructor rejects a null store or rule provider, with messages
 * produced by s(). Static initialization sets the four cipher keys before s() can run and assigns
 * the engine once. The session is released in a finally block after each change attempt, whether
 * it succeeds or throws.
 */
package util.pin;

import com.welrotec.idp.mobile.authentication.mode.pin.PinPolicy;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.codec.CharPairCipher;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.device.bridge.NativePinAuthInput;
import util.device.bridge.PinRuleDefaults;
import util.device.bridge.PinRuleValidator;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;

public class PinChanger {

    private PinPolicy pinPolicy;
    private KeyMaterial store;
    private Sized ruleProvider;

    /**
     * Both arguments are later cast to NativeDataReader and NativeFingerprintHandle in
     * doChangePin, so other implementations of KeyMaterial or Sized fail there with a
     * ClassCastException, not here.
     */
    public PinChanger(KeyMaterial store, Sized ruleProvider) {
        if (store == null) {
            throw new IllegalArgumentException(s("")
                    .intern());
        }
        if (ruleProvider == null) {
            throw new IllegalArgumentException(s("")
                    .intern());
        }
        this.store = store;
        this.ruleProvider = ruleProvider;
        this.pinPolicy = null;
    }

    public void changePin(NativePinAuthInput oldPin, NativePinAuthInput newPin) throws PinRuleException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        // The public path always applies the default PIN rules; only direct callers of doChangePin
        // can skip them.
        doChangePin(oldPin, newPin, true);
    }

    public void doChangePin(NativePinAuthInput oldPin, NativePinAuthInput newPin, boolean checkRules) throws PinRuleException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        CodecUtil.requireAllNonNull(oldPin);
        CodecUtil.requireAllNonNull(newPin);
        CodecUtil.requireAllNonNull(oldPin.getKey());
        CodecUtil.requireAllNonNull(newPin.getKey());
        try {
            // Rule validation sits inside the try, so a PinRuleException still reaches the finally
            // block and releases the session.
            if (checkRules) {
                PinRuleValidator validator = new PinRuleValidator(PinRuleDefaults.getRules());
                validator.validate(oldPin, newPin);
            }
            StringDecoder.validate(engine.process(((NativeDataReader) store).getHandle(), ((NativeFingerprintHandle) ruleProvider).getPointer(), oldPin.getKey(), newPin.getKey()));
        } finally {
            SecretStore.releaseSession();
        }
    }

    static private char key1, key2, key3, key4;

    static {
        // The keys must be in place before s() first runs; static initialization finishes before
        // any constructor call, so the constructor's messages always see them.
        initKeys();
        engine = SingletonHolder.INSTANCE;
    }

    // Deciphers the string two chars at a time; the first decoded char holds the length.
    private static String s(String s) {
        int loopIndex2 = 2;
        char c[] = s.toCharArray();
        // The input length must be even, otherwise the last arraycopy reads past the array end and
        // throws.
        for (int loopIndex3 = 0; loopIndex3 < c.length; loopIndex3 += loopIndex2) {
            char tmp[] = new char[loopIndex2];
            System.arraycopy(c, loopIndex3, tmp, 0, loopIndex2);
            CharPairCipher.decipher(tmp, key1, key2, key3, key4);
            System.arraycopy(tmp, 0, c, loopIndex3, loopIndex2);
        }
        int i = c[0];
        return new String(c, 1, i);
    }

    static void initKeys() {
        key4 = 45863;
        key2 = 35901;
        key1 = 42589;
        key3 = 55523;
    }

    /**
     * This declaration has no initializer, so it keeps the value the static block above assigned;
     * adding one would run after the block and overwrite it.
     */
    private static SingletonHolder engine;
}
