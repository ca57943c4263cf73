/*
 * Runs a configurable root-policy check before queuing a callback task, and adds small
 * argument-check and map-conversion helpers. dispatchOobMessage reads the root policy from the
 * core configuration and returns at once on IGNORE. Otherwise it passes a 128-byte buffer to
 * ByteCodec, which returns three indices; the indices and the buffer values at them are validated.
 * A failed check goes to enforceRootPolicy, which ends by throwing RootPolicyException, and a
 * passing check submits a CallbackTask. Messages and keys come from decodeString.
 */
package util.oob3;

import android.os.Looper;

import com.welrotec.idp.mobile.core.root.RootPolicyException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobConfiguration;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import util.mobile.sdk.cipher.ArrayMixer;
import util.a.y.client.ClientException;
import util.a.y.client.Session;
import util.oob.OobConfigurationImpl;
import util.oob.OobRootException;
import util.mobile.sdk.core.TaskDispatcher;
import util.idp.core.ByteCodec;
import util.idp.core.SecureIdpCore;
import util.transport.callback.CallbackTask;

public final class OobRootChecker {
    /**
     * These three values are XORed into every character decodeString produces, so changing any of
     * them changes every decoded message and key.
     */
    private static long keyLong = 0L;
    private static int keyInt = -355349593;
    private static char keyChar = '\0';

    /**
     * With no session, a FAIL policy has nothing to send and goes straight to throwing.
     */
    public static void applyDefaultPolicy() {
        dispatchOobMessage(null, null);
    }

    /**
     * Only FAIL with a non-null session tries to send bArr first, and a ClientException from that
     * send is dropped so the throw still happens.
     */
    private static void enforceRootPolicy(OobConfiguration.OobRootPolicy policy, Session session, byte[] bArr) {
        switch (policy) {
            case FAIL:
                if (session != null) {
                    try {
                        session.getProtocol().send(bArr);
                    } catch (ClientException ignored) {
                        // the policy exception below is thrown either way
                    }
                }
                break;
            default:
                break;
        }
        throw new RootPolicyException();
    }

    public static void dispatchOobMessage(Session session, byte[] bArr) {
        OobConfiguration.OobRootPolicy policy = ((OobConfigurationImpl) SecureIdpCore.getInstance()
                .getConfiguration(decodeString(0, "", '\0', "", "\0\0\0\0").intern())).getRootPolicy();
        // IGNORE skips the checks and also skips submitting the task, so nothing is dispatched.
        if (policy == OobConfiguration.OobRootPolicy.IGNORE) {
            return;
        }
        // The size 128 must match the buffer.length check below, or every non-zero result fails.
        byte[] buffer = new byte[128];
        byte[] decode = ByteCodec.INSTANCE.process(buffer,
                decodeString(0, "", '\uf1d7', "", "\0\0\0\0").intern(), false);

        // three zero indices mean no further checks are needed
        boolean allZero = decode != null && decode.length == 3
                && decode[0] == 0 && decode[1] == 0 && decode[2] == 0;
        // For example, indices {5, 9, 20} pass the index check; values 10, 40, 10 then pass, but
        // 10, 10, 40 fail because first must be strictly below second.
        if (!allZero) {
            // indices must be three distinct non-negative positions into the buffer
            if (decode == null || buffer == null || decode.length != 3 || buffer.length != 128
                    || decode[0] < 0 || decode[1] < 0 || decode[2] < 0
                    || decode[0] == decode[1] || decode[1] == decode[2] || decode[0] == decode[2]) {
                enforceRootPolicy(policy, session, bArr);
                return;
            }
            byte firstValue = buffer[decode[0]];
            byte secondValue = buffer[decode[1]];
            byte thirdValue = buffer[decode[2]];
            // values must lie in 0..100, with first < second and third >= first
            if (firstValue >= secondValue
                    || firstValue < 0 || firstValue > 100
                    || secondValue < 0 || secondValue > 100
                    || thirdValue < 0 || thirdValue > 100
                    || thirdValue < firstValue) {
                enforceRootPolicy(policy, session, bArr);
                return;
            }
        }
        // Reached only when the indices were all zero or both checks passed.
        TaskDispatcher.INSTANCE.submit(new CallbackTask(session, bArr), false);
    }

    /**
     * Calls made on the main looper's thread get an IllegalStateException.
     */
    public static void ensureNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decodeString(0, "", '\uf79e', "", "\0\0\0\0").intern());
        }
    }

    /**
     * The key is the channel, a decoded separator, then the endpoint, so profiles with equal
     * channel and endpoint get the same key.
     */
    public static String buildProfileKey(OobNotificationProfile notificationProfile) {
        return new StringBuilder(notificationProfile.getChannel())
                .append(decodeString(-1116496556, "", '\uc509', "", "\0\0\0\0").intern())
                .append(notificationProfile.getEndPoint()).toString();
    }

    /**
     * The exception message is a decoded prefix followed by str.
     */
    public static void checkNotNull(Object obj, String str) throws OobRootException {
        if (obj == null) {
            throw new OobRootException(decodeString(117459593, "", '\ua627', "", "\0\0\0\0").intern() + str);
        }
    }

    public static void checkFieldNotNull(Object obj, String str, String str2) throws OobRootException {
        if (obj == null) {
            throw new OobRootException(decodeString(0, "", '\ucc34', "", "\0\0\0\0").intern() + str
                    + decodeString(868262674, "", '\uaf0c', "", "\0\0\0\0").intern() + str2);
        }
    }

    /**
     * A new map is returned and the input is left as it is; a null SecureString value makes
     * toString throw NullPointerException.
     */
    public static Map<String, String> toPlainStringMap(Map<String, SecureString> map) {
        Map<String, String> hashMap = new HashMap<>();
        Iterator<Map.Entry<String, SecureString>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SecureString> next = it.next();
            hashMap.put(next.getKey(), next.getValue().toString());
        }
        return hashMap;
    }

    /**
     * Step i first mixes key and state through ArrayMixer. It then XORs input[i] with key[(i + 3)
     * % 4] and the static keys, so i = 0 uses key[3] and i = 1 uses key[0]. The output has the
     * same length as data.
     */
    private static String decodeString(int offset, String seed, char mask, String data, String salt) {
        char[] key = seed.toCharArray();
        char[] state = salt.toCharArray();
        char[] input = data.toCharArray();
        key[0] ^= mask;
        state[2] += (char) offset;
        char[] output = new char[input.length];
        for (int i = 0; i < input.length; i++) {
            ArrayMixer.mix(key, state, i);
            output[i] = (char) (input[i] ^ key[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(output);
    }
}
