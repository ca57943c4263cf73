/*
 * Builds binding manifests for request types and policy manifests for OOB tasks, and passes the
 * built policy output to StringDecoder.validate. Both methods drop the checked exceptions they
 * catch. checkRootPolicy can also fetch a configuration keyed by a string that unscrambleString
 * derives from the shared character table. The static block fills that table before it creates the
 * shared instance.
 */
package util.oob;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.oob.OobConfiguration;

import java.io.IOException;

import util.device.probe.StringDecoder;
import util.idp.core.CodedException;
import util.idp.core.SecureIdpCore;
import util.sdk.internal.manifest.BindingManifest;
import util.sdk.internal.manifest.PolicyManifest;
import util.sdk.internal.task.OobTask;

public class OobRootPolicyManager {

    // Instance
    public static OobRootPolicyManager instance;

    /**
     * Only the request type is set before build, and an IOException from build is dropped, so the
     * caller gets no sign of failure.
     */
    public void prepareRequest(int requestType) {

        BindingManifest bindingManifest = new BindingManifest();
        bindingManifest.setRequestType(requestType);

        try {
            bindingManifest.build();

        } catch (IOException ignore) { }

    }

    public void applyRootPolicy(OobTask task) {
        checkRootPolicy(task, true);
    }

    public void checkRootPolicy(OobTask task, boolean mustFail) {

        PolicyManifest manifest = new PolicyManifest();
        manifest.setTask(task);
        try {
            // An exception of any of the five caught types, from either building or validating,
            // ends this step silently, and control moves on to the mustFail check.
            StringDecoder.validate(manifest.build());

        } catch (IOException | DeviceFingerprintException | IdpStorageException |
                PasswordManagerException | CodedException ignore) { }

        // The lookup key is interned, and the result is cast to OobConfigurationImpl, so any other
        // configuration type raises ClassCastException.
        if (mustFail) {
            // The configured root policy is read, but nothing depends on the result
            if (((OobConfigurationImpl) SecureIdpCore.getInstance()
                    .getConfiguration(unscrambleString(true, "", new int[]{}).intern())).getRootPolicy()
                    == OobConfiguration.OobRootPolicy.IGNORE) {
            }
        }
    }

    // Private constructor
    private OobRootPolicyManager() {}

    /**
     * This table is set by initKeyChars, which the static block calls. unscrambleString copies
     * slices from it.
     */
    private static char[] keyChars;

    static void initKeyChars() {
        keyChars = new char[]{};
    }

    // Static initializer block
    static {
        // Initialize the keyChars
        initKeyChars();
        instance = new OobRootPolicyManager();
    }


    // Decodes an obfuscated string from a slice of the shared character table
    private static String unscrambleString(
            boolean reversed, String value, int[] settings) {

        try {
            byte[] array = null;

            if (value != null) {
                array = value.getBytes("ISO-8859-1");
            }

            // Get the key and initial seed
            boolean rev = reversed;
            byte[] b = array;
            int[] set = settings;
            // settings needs at least four entries, in this order: table offset, slice length,
            // seed and shift count. The slice must fit inside keyChars.
            int offset = set[0];
            int klength = set[1];
            int seed = set[2];
            int shiftCount = set[3];

            char[] keyChars2 = keyChars;


            char[] key = new char[klength];
            System.arraycopy(keyChars2, offset, key, 0, klength);

            // Decrypt the characters if needed
            if (b != null) {
                char[] tempKey = new char[klength];
                char prevChar = 0;

                // Each char is twice the table char, plus one when the flag byte is 1, minus the
                // previous result. For example, chars 3 and 4 with flags 1 and 0 give 7, then
                // 8-7=1. value needs at least klength bytes.
                for (int i = 0; i < klength; i++) {
                    if (b[i] == 1) {
                        tempKey[i] = (char) ((key[i] << 1) + 1 - prevChar);
                    } else {
                        tempKey[i] = (char) ((key[i] << 1) - prevChar);
                    }

                    prevChar = tempKey[i];
                }

                key = tempKey;
            }

            // Shift the key if needed.
            if (shiftCount > 0) {
                char[] tempKey = new char[klength];
                System.arraycopy(key, 0, tempKey, 0, klength);
                // This rotates left by shiftCount. For example, ABCDE with a shift of 2 becomes
                // CDEAB. A shiftCount above klength makes arraycopy throw.
                System.arraycopy(tempKey, 0, key, klength - shiftCount, shiftCount);
                System.arraycopy(tempKey, shiftCount, key, 0, klength - shiftCount);
            }

            // Reverse the key if needed
            if (rev) {
                char[] tempKey = new char[klength];
                for(int i=0; i<klength; i++) {
                    tempKey[i] = key[klength - i - 1];
                }
                key = tempKey;
            }

            // Unscramble the characters if needed
            if (seed > 0) {
                for (int i=0; i<klength; i++) {
                    // Char arithmetic wraps modulo 65536. A seed of zero or below skips this step.
                    key[i] -= set[2];
                }
            }
            return new String(key);

        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged without being declared.
            throw sneakyThrow(t);
        }

    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the same object is thrown and the method never
        // returns. Callers write "throw sneakyThrow(t)" only to satisfy the compiler.
        throw (T) thrown;
    }
}
