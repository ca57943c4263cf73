package util.provisioning;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningCallback;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;

import java.net.URL;
import java.util.List;

/**
 * Parameters of a DSKPP provisioning request; creates the session that runs it.
 */
@SuppressWarnings("unused")
public class ProvisioningSettings extends BaseProvisioningConfiguration {
    private final URL url;
    private final SecureString token;
    private final SecureString username;

    private final List<Pair<String, SecureString>> pairs;
    private final List<SecureString> retries;

    private final SecureString password;
    private final DskppProvisioningCallback callback;
    private final Handler handler;
    private SecureString cachedName =  null;
    private SecureString resolvedKey = null;
    private SecureString signingKey = new SecureStringImpl(
            decryptString(1, (char) 33921, 0).intern());

    private SecureString sessionKey = new SecureStringImpl(
            decryptString(1, (char) 45372, 1).intern());

    private boolean enabled = false;

    private SecureString refreshToken = new SecureStringImpl(
            decryptString(4, (char) 0, 2).intern());

    private SecureString backupKey = new SecureStringImpl(
            decryptString(14, (char) 0, 6).intern());

    private SecureString serverKey = new SecureStringImpl(
            decryptString(7, (char) 14650, 20).intern());

    private boolean active = false;

    private String currentLabel;
    private DskppTlsConfiguration tlsConfiguration = new DskppTlsConfiguration();

    private static char[] decodeTable;
    private static long seed;
    // Control-flow counters; their parity selects the branches taken below.
    private static int flowState;
    private static int flowStep;
    private static byte[] keyBytes;
    private static int keyOffset;

    static {
        initTables();
        flowState = 0;
        flowStep = 1;
        seed = -4095956402039701207L;
        decodeTable = new char[]{};
    }

    public ProvisioningSettings(URL url, SecureString username, SecureString password, int version, List<Pair<String, SecureString>> pairs, List<SecureString> retries, DskppProvisioningCallback callback, Handler handler) {
        super(version);
        CodecUtil.requireAllNonNull(url);
        CodecUtil.requireAllNonNull(username);
        CodecUtil.requireAllNonNull(password);
        CodecUtil.requireAllNonNull(version);
        CodecUtil.requireAllNonNull(pairs);
        CodecUtil.requireAllNonNull(retries);
        CodecUtil.requireAllNonNull(callback);
        this.callback = callback;
        this.handler = handler;
        this.username = username.clone();
        this.password = password.clone();
        this.url = url;
        this.token = null;
        this.pairs = pairs;
        this.retries = retries;
    }

    public ProvisioningSettings(SecureString token, int version, List<Pair<String, SecureString>> pairs, List<SecureString> retries, DskppProvisioningCallback callback, Handler handler) {
        super(version);
        CodecUtil.requireAllNonNull(token);
        CodecUtil.requireAllNonNull(version);
        CodecUtil.requireAllNonNull(pairs);
        CodecUtil.requireAllNonNull(retries);
        CodecUtil.requireAllNonNull(callback);
        this.callback = callback;
        this.handler = handler;
        this.username = null;
        this.password = null;
        this.url = null;
        this.token = token.clone();
        this.pairs = pairs;
        this.retries = retries;
    }

    public SecureString getToken() {
        int step = flowStep + 7;
        flowState = step % 128;
        SecureString value = this.token;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        step = flowStep + 21;
        flowState = step % 128;
        if (step % 2 != 0) {
            int unused = 45 / 0;
        }
        return value;
    }

    public URL getUrl() {
        int step = flowState + 25;
        flowStep = step % 128;
        URL value = this.url;
        step = flowState + 19;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 91 / 0;
        }
        return value;
    }

    public SecureString getUsername() {
        int step = flowState + 101;
        flowStep = step % 128;
        SecureString value = this.username;
        step = flowState + 51;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 28 / 0;
        }
        return value;
    }

    public SecureString getPassword() {
        int step = flowState + 37;
        flowStep = step % 128;
        SecureString value = this.password;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        step = flowState + 39;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 2 / 0;
        }
        return value;
    }

    public String getParameters() {
        int step = flowStep + 73;
        flowState = step % 128;
        String value = this.currentLabel;
        if (step % 2 != 0) {
            invokeProbe();
        }
        step = flowStep + 47;
        flowState = step % 128;
        if (step % 2 != 0) {
            int unused = 6 / 0;
        }
        return value;
    }

    public DskppProvisioningCallback getCallback() {
        int step = flowStep + 121;
        flowState = step % 128;
        DskppProvisioningCallback value = this.callback;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    public Handler getHandler() {
        int step = flowState + 109;
        flowStep = step % 128;
        Handler value = this.handler;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    public List<Pair<String, SecureString>> getPairs() {
        int step = flowState + 121;
        flowStep = step % 128;
        List<Pair<String, SecureString>> value = this.pairs;
        step = flowStep + 19;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
        return value;
    }

    public List<SecureString> getRetries() {
        int step = flowState + 33;
        flowStep = step % 128;
        List<SecureString> value = this.retries;
        step = flowState + 83;
        flowStep = step % 128;
        return value;
    }

    public void setTlsConfiguration(DskppTlsConfiguration config) {
        int step = flowState + 45;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 25 / 0;
        }
        if(config == null) {
            throw new IllegalArgumentException(decryptString(34, '\u0000', 27).intern());
        }

        this.tlsConfiguration = config;
        step = flowState + 91;
        flowStep = step % 128;
    }

    public DskppTlsConfiguration getTlsConfiguration() {
        int step = flowState + 95;
        flowStep = step % 128;
        DskppTlsConfiguration value = this.tlsConfiguration;
        step = flowStep + 115;
        flowState = step % 128;
        if (step % 2 != 0) {
            int unused = 48 / 0;
        }
        return value;
    }

    public void setCachedName(SecureString cachedName) {
        int step = flowState + 93;
        flowStep = step % 128;
        this.cachedName = cachedName;
        if (step % 2 == 0) {
            invokeProbe();
        }
        step = flowStep + 13;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
    }

    public SecureString getCachedName() {
        int step = flowState + 93;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 60 / 0;
        }
        if (this.cachedName == null) {
            Context context0 = ApplicationContextHolder.getContext();
            String name;
            try {
                name = (String) Class.forName(decodeString((short) 116, (byte) -keyBytes[9], (byte) keyBytes[4]))
                        .getMethod(decodeString((short) keyBytes[4], (byte) -keyBytes[7], (byte) keyBytes[15]), (Class<?>[]) null)
                        .invoke(context0, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            this.cachedName = new SecureStringImpl(name);
            step = flowStep + 85;
            flowState = step % 128;
        }

        SecureString value = this.cachedName;
        step = flowState + 49;
        flowStep = step % 128;
        return value;
    }

    public void setResolvedKey(SecureString resolvedKey) {
        int step = flowStep + 123;
        flowState = step % 128;
        this.resolvedKey = resolvedKey;
        if (step % 2 != 0) {
            invokeProbe();
        }
        step = flowStep + 25;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
    }

    public SecureString getResolvedKey() {
        int step = flowStep + 81;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
        if (this.resolvedKey == null) {
            try {
                Context context0 = ApplicationContextHolder.getContext();
                Object target;
                try {
                    Class<?> contextClass = Class.forName(decodeString((short) 116, (byte) -keyBytes[9], (byte) keyBytes[4]));
                    short nameStart = (short) -keyBytes[19];
                    target = contextClass.getMethod(decodeString(nameStart, (byte) nameStart, (byte) keyBytes[15]), (Class<?>[]) null)
                            .invoke(context0, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                Context context1 = ApplicationContextHolder.getContext();
                Object argument;
                try {
                    argument = Class.forName(decodeString((short) 116, (byte) -keyBytes[9], (byte) keyBytes[4]))
                            .getMethod(decodeString((short) keyBytes[4], (byte) -keyBytes[7], (byte) keyBytes[15]), (Class<?>[]) null)
                            .invoke(context1, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                Object record;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = 0;
                    arguments[0] = argument;
                    byte classKey = keyBytes[4];
                    record = Class.forName(decodeString((short) 94, classKey, classKey))
                            .getMethod(decodeString((short) (keyOffset & 0x3e5), (byte) -keyBytes[7], (byte) keyBytes[15]), String.class, int.class)
                            .invoke(target, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                this.resolvedKey = new SecureStringImpl((String) Class.forName(decodeString((short) keyBytes[23], keyBytes[22], keyBytes[4]))
                        .getField(decodeString((short) (keyBytes[56] + 1), keyBytes[64], keyBytes[142])).get(record));
            }
            catch(Exception e) {
                this.resolvedKey = new SecureStringImpl(decryptString(3, '\u0000', 61).intern());
                return this.resolvedKey;
            }
            step = flowStep + 95;
            flowState = step % 128;
        }

        SecureString value = this.resolvedKey;
        step = flowState + 29;
        flowStep = step % 128;
        return value;
    }

    public void setEnabled(boolean value) {
        int step = flowStep + 3;
        flowState = step % 128;
        this.enabled = value;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public boolean isEnabled() {
        int step = flowState + 115;
        flowStep = step % 128;
        boolean value = this.enabled;
        if (step % 2 == 0) {
            invokeProbe();
        }
        step = flowStep + 75;
        flowState = step % 128;
        return value;
    }

    public void setSigningKey(SecureString signingKey) {
        int step = flowStep + 89;
        flowState = step % 128;
        this.signingKey = signingKey;
        step = flowStep + 105;
        flowState = step % 128;
    }

    public SecureString getSigningKey() {
        int step = flowState + 79;
        flowStep = step % 128;
        SecureString value = this.signingKey;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        step = flowState + 41;
        flowStep = step % 128;
        return value;
    }

    public void setSessionKey(SecureString sessionKey) {
        int step = flowStep + 121;
        flowState = step % 128;
        this.sessionKey = sessionKey;
        step = flowState + 117;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int unused = 64 / 0;
        }
    }

    public SecureString getSessionKey() {
        int step = flowStep + 95;
        flowState = step % 128;
        SecureString value = this.sessionKey;
        step = flowState + 15;
        flowStep = step % 128;
        return value;
    }

    public void setRefreshToken(SecureString refreshToken) {
        int step = flowStep + 19;
        flowState = step % 128;
        this.refreshToken = refreshToken;
        if (step % 2 != 0) {
            invokeProbe();
        }
    }

    public SecureString getRefreshToken() {
        int step = flowStep + 111;
        flowState = step % 128;
        SecureString value = this.refreshToken;
        step = flowState + 103;
        flowStep = step % 128;
        return value;
    }

    public void setBackupKey(SecureString value) {
        int step = flowState + 47;
        flowStep = step % 128;
        this.backupKey = value;
        if (step % 2 == 0) {
            invokeProbe();
        }
    }

    public SecureString getBackupKey() {
        int step = flowState + 61;
        flowStep = step % 128;
        SecureString value = this.backupKey;
        if (step % 2 == 0) {
            int unused = 35 / 0;
        }
        return value;
    }

    public void setServerKey(SecureString serverKey) {
        int step = flowState + 65;
        flowStep = step % 128;
        this.serverKey = serverKey;
        if (step % 2 == 0) {
            invokeProbe();
        }
    }

    public SecureString getServerKey() {
        int step = flowStep + 87;
        flowState = step % 128;
        SecureString value = this.serverKey;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        step = flowStep + 81;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
        return value;
    }

    public void setActive(boolean value) {
        int step = flowStep + 9;
        flowState = step % 128;
        this.active = value;
        if (step % 2 != 0) {
            invokeProbe();
        }
        step = flowStep + 67;
        flowState = step % 128;
        if (step % 2 != 0) {
            int unused = 40 / 0;
        }
    }

    public boolean isActive() {
        int step = flowState + 61;
        flowStep = step % 128;
        boolean value = this.active;
        step = flowStep + 95;
        flowState = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    @Override
    public ProvisioningSession2 openSession(String label) {
        this.currentLabel = label;
        DskppProvisioner2 session = new DskppProvisioner2(this, this.tlsConfiguration);
        int step = flowStep + 61;
        flowState = step % 128;
        if (step % 2 != 0) {
            int unused = 36 / 0;
        }
        return session;
    }

    @Override
    public void wipe() {
        int step = flowStep + 101;
        flowState = step % 128;
        if (step % 2 != 0) {
            invokeProbe();
        }
        if (this.token != null) {
            step = flowState + 1;
            flowStep = step % 128;
            this.token.wipe();
            if (step % 2 == 0) {
                invokeProbe();
            }
        }
        if (this.username != null) {
            step = flowState + 7;
            flowStep = step % 128;
            this.username.wipe();
            if (step % 2 == 0) {
                invokeProbe();
            }
            step = flowState + 25;
            flowStep = step % 128;
        }
        if (this.password != null) {
            step = flowState + 3;
            flowStep = step % 128;
            this.password.wipe();
            step = flowState + 51;
            flowStep = step % 128;
        }
        step = flowState + 33;
        flowStep = step % 128;
    }

    public String getOsVersion() {
        int step = flowStep + 21;
        flowState = step % 128;
        String value = Build.VERSION.RELEASE;
        if (step % 2 != 0) {
            invokeProbe();
        }
        step = flowState + 79;
        flowStep = step % 128;
        return value;
    }

    public String getDefaultServerKey() {
        int step = flowStep + 55;
        flowState = step % 128;
        String value = decryptString(7, (char) 14650, 20).intern();
        step = flowState + 69;
        flowStep = step % 128;
        if (step % 2 == 0) {
            invokeProbe();
        }
        return value;
    }

    private static String decryptString(int length, char key, int offset) {
        int step = flowState + 81;
        flowStep = step % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            step = flowStep + 121;
            flowState = step % 128;
            chars[index] = (char) (decodeTable[offset + index] ^ index * seed ^ key);
        }
        return new String(chars);
    }

    private static String decodeString(short start, byte lengthKey, short seedValue) {
        byte[] table = keyBytes;
        int index = 0;
        int length = 33 - lengthKey;
        int value = seedValue + 97;
        int position = 133 - start;
        byte[] result = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = length;
            delta = position;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                result[index] = (byte) value;
                if (++index == length) {
                    return new String(result, 0);
                }
                previous = value;
                delta = table[position];
                emit = false;
                continue;
            }
            position++;
            value = previous - delta - 2;
            emit = true;
        }
    }

    // Reflective call whose method name is decoded from keyBytes; the real cause of a failure is rethrown.
    private static void invokeProbe() {
        try {
            short start = (short) -keyBytes[32];
            ((Integer) Object.class.getMethod(decodeString(start, (byte) (start + 2), (byte) (keyBytes[10] - 1)), (Class<?>[]) null)
                    .invoke(null, (Object[]) null)).intValue();
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    static private void initTables() {
        ProvisioningSettings.keyBytes = new byte[]{};
        ProvisioningSettings.keyOffset = 147;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
