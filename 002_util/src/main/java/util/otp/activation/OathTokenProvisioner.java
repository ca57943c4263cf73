package util.otp.activation;

import android.os.AsyncTask;
import android.os.Build;

import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.oath.OathToken;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.util.Map;

import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.idp.core.SecureIdpCore;
import util.activation.code.Feature;
import util.fingerprint.model.CipherSpec;
import util.fingerprint.model.FingerprintToken;
import util.otp.token.TokenListener;
import util.provisioning.ProvisioningResult;
import util.provisioning.ProvisioningSession2;
import util.idp.mobile.strings.ArrayMixer;
import util.idp.mobile.strings.CharMixer;
import util.token.TokenProvisioner;

public class OathTokenProvisioner extends TokenProvisioner {
    private OathToken.TokenCapability capability;
    private byte expectedType;
    private int step;

    public OathTokenProvisioner(ProvisioningSession2 session, FingerprintToken token, OathToken.TokenCapability capability) {
        super(session, token);

        this.capability = OathToken.TokenCapability.OTP;
        this.expectedType = 2;
        this.step = 1;

        CodecUtil.requireAllNonNull(capability);
        this.capability = capability;
    }

    @Override
    public void register(String serial, int flags) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, CodedException {
        CodecUtil.requireAllNonNull(serial);
        CodecUtil.requireAllNonNull(flags);
        if (flags >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
            throw new IllegalArgumentException(decryptText(505269013, "", '\0', "", "\0\0\0\0").intern());
        } else {
            ProvisioningResult provisioningParameters = this.provider.getParameters();

            if (provisioningParameters.getMode() != this.expectedType) {
                throw new IllegalStateException(decryptText(409511114, "", '\0', "", "\0\0\0\0").intern());
            } else {
                switch (provisioningParameters.isPaired() ? 17 : 5) {
                    case 5:
                    default:
                        break;
                    case 17:
                        if (!SecureIdpCore.getCryptoModule().matchesDevice(Feature.OATH_PROVISIONING)) {
                            throw new ActivationException(decryptText(-1421235436, "", '\0', "", "\0\0\0\0").intern());
                        }
                }

                try {
                    provisioningParameters.bindTo(this.callback);
                    byte mode = this.expectedType;
                    if (this.capability == OathToken.TokenCapability.DUAL_SEED) {
                        // Dual seed tokens need the OATH type and the dual seed flag from the server
                        if (this.expectedType != 2 || provisioningParameters.getFlags() != 64) {
                            throw new IllegalStateException(decryptText(0, "", '\0', "", "\0\0\0\0").intern());
                        }
                        mode = (byte) (mode | 64);
                    }

                    this.callback.write(CipherSpec.PRIMARY, encodeByte((int) mode));
                    if (provisioningParameters.isReady()) {
                        this.callback.encryptWithNonce(provisioningParameters.getSeed(), provisioningParameters.getNonce());
                    }

                    this.callback.removeEntry(serial);
                } finally {
                    if (provisioningParameters != null) {
                        provisioningParameters.release();
                    }

                }

            }
        }
    }

    public void startTask(String serial, int flags, int step, byte[] serverSeed, TokenListener listener) {
        CodecUtil.requireAllNonNull(serial);
        CodecUtil.requireAllNonNull(flags);
        CodecUtil.requireAllNonNull(listener);
        this.step = step;
        if (Build.VERSION.SDK_INT >= 11) {
            (new OathTokenProvisioner.ProvisionTask(serial, flags, serverSeed, listener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            (new OathTokenProvisioner.ProvisionTask(serial, flags, serverSeed, listener)).execute(new Void[0]);
        }

    }

    private static long scrambleSeed;
    private static int scrambleOffset;
    private static char scrambleKey;

    static {
        scrambleKey = (char) 57133;
        scrambleSeed = 0L;
        scrambleOffset = 0;
    }

    // Decodes an obfuscated string literal
    private static String decryptText(int seed, String prefix, char xorKey, String data, String suffix) {
        char[] suffixChars = suffix != null ? suffix.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] prefixChars = prefix != null ? prefix.toCharArray() : null;

        char[] keyChars = prefixChars.clone();
        char[] mixChars = suffixChars.clone();
        keyChars[0] ^= xorKey;
        mixChars[2] += (char) seed;

        int length = dataChars.length;
        char[] decodedChars = new char[length];
        for (int i = 0; i < length; i++) {
            ArrayMixer.mix(keyChars, mixChars, i);
            decodedChars[i] = (char) (dataChars[i] ^ keyChars[(i + 3) % 4] ^ scrambleSeed ^ scrambleOffset ^ scrambleKey);
        }

        return new String(decodedChars);
    }

    private class ProvisionTask extends AsyncTask<Void, Void, TokenProvisioner.Result> {
        private String serial;
        private byte[] payload;
        private TokenListener callback;
        private int flags;
        private static char[] cipherTable;
        private static char cipherKey;

        static {
            cipherTable = new char[]{};
            cipherKey = '\u0005';
        }

        public ProvisionTask(String serial, int flags, byte[] payload, TokenListener callback) {
            this.serial = serial;
            this.payload = payload;
            this.callback = callback;
            this.flags = flags;
        }

        protected TokenProvisioner.Result provisionToken(Void... params) {
            ProvisioningResult provisioningParameters = null;

            try {
                provisioningParameters = OathTokenProvisioner.this.provider.getParameters();
                if (provisioningParameters.getMode() != OathTokenProvisioner.this.expectedType) {
                    throw new IllegalStateException(decodeText((byte) 110, 23, "").intern());
                }

                byte mode = OathTokenProvisioner.this.expectedType;
                if (OathTokenProvisioner.this.capability == OathToken.TokenCapability.DUAL_SEED && !provisioningParameters.isPaired()) {
                    if (OathTokenProvisioner.this.expectedType != 2 || provisioningParameters.getFlags() != 64) {
                        throw new IllegalStateException(decodeText((byte) 6, 50, "").intern());
                    }
                    mode = (byte) (mode | 64);
                }

                if (provisioningParameters.isPaired()) {
                    if (!SecureIdpCore.getCryptoModule().matchesDevice(Feature.OATH_PROVISIONING)) {
                        throw new ActivationException(decodeText((byte) 19, 59, "").intern());
                    }
                }

                provisioningParameters.bindTo(OathTokenProvisioner.this.callback);
                OathTokenProvisioner.this.callback.write(CipherSpec.PRIMARY, TokenProvisioner.encodeByte((int) mode));
                OathTokenProvisioner.this.callback.write(CipherSpec.SECONDARY, TokenProvisioner.encodeByte(OathTokenProvisioner.this.step));
                if (provisioningParameters.isReady()) {
                    OathTokenProvisioner.this.callback.encryptWithNonce(provisioningParameters.getSeed(), provisioningParameters.getNonce());
                }

                OathTokenProvisioner.this.callback.removeEntry(this.serial);
                Token newToken = this.callback.createToken(this.serial, this.payload);
                Map extras = provisioningParameters.getExtras();
                return OathTokenProvisioner.this.new Result(null, newToken, extras);
            } catch (IdpException error) {
                return OathTokenProvisioner.this.new Result(error, null, null);
            } finally {
                if (provisioningParameters != null) {
                    provisioningParameters.release();
                }
            }
        }

        protected void deliver(TokenProvisioner.Result result) {
            if (result.getError() == null) {
                this.callback.updateToken(result.getToken(), result.getExtras());
            } else {
                this.callback.onError(result.getError());
            }

        }

        protected void onPostExecute(TokenProvisioner.Result result) {
            this.deliver(result);
        }

        protected TokenProvisioner.Result doInBackground(Void... params) {
            return this.provisionToken(params);
        }

        // Decodes an obfuscated string literal pair by pair over the cipher table
        private static String decodeText(byte shift, int length, String data) {
            char[] chars = data != null ? data.toCharArray() : null;
            char[] table = cipherTable;
            char key = cipherKey;
            char[] decodedChars = new char[length];
            int count = length;

            if (count % 2 != 0) {
                count--;
                decodedChars[count] = (char) (chars[count] - shift);
            }

            for (int i = 0; i < count; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    decodedChars[i] = (char) (first - shift);
                    decodedChars[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = CharMixer.rowOf(first, key);
                    int firstColumn = CharMixer.columnOf(first, key);
                    int secondRow = CharMixer.rowOf(second, key);
                    int secondColumn = CharMixer.columnOf(second, key);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = CharMixer.next(firstRow, key);
                        int nextSecondRow = CharMixer.next(secondRow, key);
                        decodedChars[i] = table[CharMixer.cellAt(nextFirstRow, firstColumn, key)];
                        decodedChars[i + 1] = table[CharMixer.cellAt(nextSecondRow, secondColumn, key)];
                    } else if (firstRow == secondRow) {
                        int nextFirstColumn = CharMixer.next(firstColumn, key);
                        int nextSecondColumn = CharMixer.next(secondColumn, key);
                        decodedChars[i] = table[CharMixer.cellAt(firstRow, nextFirstColumn, key)];
                        decodedChars[i + 1] = table[CharMixer.cellAt(secondRow, nextSecondColumn, key)];
                    } else {
                        decodedChars[i] = table[CharMixer.cellAt(firstRow, secondColumn, key)];
                        decodedChars[i + 1] = table[CharMixer.cellAt(secondRow, firstColumn, key)];
                    }
                }
            }

            return new String(decodedChars);
        }
    }
}
