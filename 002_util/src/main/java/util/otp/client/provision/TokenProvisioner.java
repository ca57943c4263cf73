package util.otp.client.provision;

import android.os.AsyncTask;
import android.os.Build;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.otp.client.codec.CipherGrid;
import util.idp.core.CodedException;
import util.fingerprint.model.CipherSpec;
import util.fingerprint.model.FingerprintToken;
import util.device.probe.CodecUtil;
import util.provisioning.ProvisioningResult;
import util.provisioning.ProvisioningSession2;
import util.otp.token.TokenListener;

public class TokenProvisioner extends util.token.TokenProvisioner {

    private byte expectedState = 1;
    private int mode = 1;
    private static char[] gridChars;
    private static char gridKey;

    static {
        gridChars = new char[]{};
        gridKey = '\u0007';
    }

    public TokenProvisioner(ProvisioningSession2 provisioningService, FingerprintToken anActivationCallback)
    {
        super(provisioningService, anActivationCallback);
    }

    @Override
    public void register(String otp, int otpLen) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, CodedException {
        CodecUtil.decryptString(otp);
        CodecUtil.decryptString(otpLen);

        if (otpLen >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
            throw new IllegalArgumentException(decode((byte) 75, 371, "").intern());
        }
        ProvisioningResult provisioningResult = provider.getParameters();
        if (provisioningResult.getMode() != expectedState) {
            throw new IllegalStateException(decode((byte) 47, 23, "").intern());
        }
        try {
            provisioningResult.bindTo(callback);
            callback.write(CipherSpec.STATE, encodeByte(expectedState));
            if (provisioningResult.isReady()) {
                callback.encryptWithNonce(provisioningResult.getSeed(), provisioningResult.getNonce());
            }
            callback.removeEntry(otp);
        } finally {
            if (provisioningResult != null) {
                provisioningResult.release();
            }
        }
    }

    public void executeProvisioning(String otp, int otpLen, int mode, byte[] anEncryptedSecret, TokenListener otpEventListener) {

        ProvisionTask provisionTask;

        CodecUtil.decryptString(otp);
        CodecUtil.decryptString(otpLen);
        CodecUtil.decryptString(otpEventListener);
        this.mode = mode;

        if (Build.VERSION.SDK_INT >= 11) {
            provisionTask = new ProvisionTask(otp, otpLen, anEncryptedSecret, otpEventListener);
            provisionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        new ProvisionTask(otp, otpLen, anEncryptedSecret, otpEventListener).execute(new Void[0]);
    }

    /** Decodes an obfuscated string literal pairwise through the character grid. */
    private static String decode(byte shift, int length, String encoded) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] alphabet = gridChars;
        char key = gridKey;
        char[] decoded = new char[length];
        int count = length;
        if (count % 2 != 0) {
            count--;
            decoded[count] = (char) (source[count] - shift);
        }
        if (count > 1) {
            for (int index = 0; index < count; index += 2) {
                char first = source[index];
                char second = source[index + 1];
                if (first == second) {
                    decoded[index] = (char) (first - shift);
                    decoded[index + 1] = (char) (second - shift);
                } else {
                    int firstRow = CipherGrid.rowOf(first, key);
                    int firstColumn = CipherGrid.columnOf(first, key);
                    int secondRow = CipherGrid.rowOf(second, key);
                    int secondColumn = CipherGrid.columnOf(second, key);
                    if (firstColumn == secondColumn) {
                        int nextFirstRow = CipherGrid.next(firstRow, key);
                        int nextSecondRow = CipherGrid.next(secondRow, key);
                        decoded[index] = alphabet[CipherGrid.cellAt(nextFirstRow, firstColumn, key)];
                        decoded[index + 1] = alphabet[CipherGrid.cellAt(nextSecondRow, secondColumn, key)];
                    } else if (firstRow == secondRow) {
                        int nextFirstColumn = CipherGrid.next(firstColumn, key);
                        int nextSecondColumn = CipherGrid.next(secondColumn, key);
                        decoded[index] = alphabet[CipherGrid.cellAt(firstRow, nextFirstColumn, key)];
                        decoded[index + 1] = alphabet[CipherGrid.cellAt(secondRow, nextSecondColumn, key)];
                    } else {
                        decoded[index] = alphabet[CipherGrid.cellAt(firstRow, secondColumn, key)];
                        decoded[index + 1] = alphabet[CipherGrid.cellAt(secondRow, firstColumn, key)];
                    }
                }
            }
        }
        return new String(decoded);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class ProvisionTask extends AsyncTask<Void, Void, Result> {
        private String token;
        private TokenListener issuer;
        private byte[] secret;
        private static int tableOffset;
        private static int lengthBase;
        private static int charBase;
        private static byte[] keyBytes;
        private static short[] keyShorts;
        private static byte[] nameBytes;
        private static int nameKey;

        static {
            initNameTable();
            keyBytes = new byte[]{};
            charBase = -982917651;
            lengthBase = 98;
            tableOffset = 1806741858;
        }

        public ProvisionTask(String otp, int otpLen, byte[] secret, TokenListener otpEventListener) {
            this.token = otp;
            this.secret = secret;
            this.issuer = otpEventListener;
        }


        protected Result runProvision(Void... voidArr) {
            ProvisioningResult activate = null;
            try {
                activate = provider.getParameters();

                if (activate.getMode() != expectedState) {
                    return new Result(new IdpProvisioningException(
                            decodeMessage((byte) 0, -75, (short) 25, -1806741858, 982917735).intern()), null, null);
                }
                activate.bindTo(callback);
                callback.write(CipherSpec.STATE, encodeByte(expectedState));
                callback.write(CipherSpec.MODE, encodeByte(mode));
                if (activate.isReady()) {
                    callback.encryptWithNonce(activate.getSeed(), activate.getNonce());
                }
                callback.removeEntry(this.token);
                Token newfpToken = this.issuer.createToken(this.token, this.secret);
                return new Result(null, newfpToken, activate.getExtras());
            } catch (IdpException idpException) {
                return new Result(idpException, null, null);
            } finally {
                if (activate != null) {
                    activate.release();
                }
            }
        }

        protected void deliverResult(Result result) {
            if (result.getError() != null) {
                this.issuer.onError(result.getError());
            } else {
                this.issuer.updateToken(result.getToken(), result.getExtras());
            }
        }

        @Override
        protected Result doInBackground(Void... objArr) {
            return runProvision(objArr);
        }

        @Override
        protected void onPostExecute(Result result) {
            deliverResult(result);
        }

        /** Decodes an obfuscated string literal from the key tables. */
        private static String decodeMessage(byte xorKey, int lengthOffset, short shift, int index, int seed) {
            StringBuilder builder = new StringBuilder();
            int length = lengthOffset + lengthBase;
            boolean lengthFromTable = length == -1;
            if (lengthFromTable) {
                if (keyBytes != null) {
                    length = (byte) (keyBytes[index + tableOffset] + lengthBase);
                } else {
                    length = (short) (keyShorts[index + tableOffset] + lengthBase);
                }
            }
            if (length > 0) {
                int position = index + length - 2 + tableOffset + (lengthFromTable ? 1 : 0);
                char current = (char) (seed + charBase);
                builder.append(current);
                for (int count = 1; count < length; count++) {
                    if (keyBytes != null) {
                        current += (byte) (keyBytes[position--] + shift) ^ xorKey;
                    } else {
                        current += (short) (keyShorts[position--] + shift) ^ xorKey;
                    }
                    builder.append(current);
                }
            }
            try {
                byte nameOffset = (byte) (nameKey & 0xf);
                byte nameBase = (byte) 0;
                // the builder is turned into a String through a method looked up by its encoded name
                return (String) Object.class.getMethod(decodeName(nameOffset, nameBase, nameBase), (Class<?>[]) null)
                        .invoke(builder, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
        }

        /** Decodes an obfuscated method name from the name table. */
        private static String decodeName(byte offset, byte base, int size) {
            int index = offset + 4;
            int position = -1;
            byte[] table = nameBytes;
            int value = 116 - 12 * base;
            int last = 2 * size + 8 - 1;
            byte[] out = new byte[last + 1];
            if (table == null) {
                value = index - last + 3;
            }
            while (true) {
                position++;
                index++;
                out[position] = (byte) value;
                if (position == last) {
                    return new String(out, 0);
                }
                value = value - table[index] + 3;
            }
        }

        private static void initNameTable() {
            nameBytes = new byte[]{};
            nameKey = 118;
        }
    }
}
