package util.fasttrack.bridge;

import android.content.Context;
import android.graphics.ImageFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.fasttrack.FastTrack;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.msp.MspConfiguration;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.cap.soft.CapProtectorImpl;
import util.messaging.MobileMessengerImpl;
import util.otp.OathProtectorImpl;

public class IdpFastTrack extends FastTrack {

    /**
     * The one instance assigned by `initialize`; it stays null until then, and `getInstance` and
     * `isConfigured` both read it.
     */
    private static IdpFastTrack instance;
    private final IdpCore core;

    private final String appKey;
    private final List<byte[]> obfuscationKeys;
    private final List<TransactionSignatureKey> signatureKeys;
    private final boolean debug;
    private final String configString;


    private IdpFastTrack(final String appKey, final List<byte[]> obfuscationKeys, final List<TransactionSignatureKey> signatureKeys, final boolean debug, final String configString) {
        this.appKey = appKey;
        this.obfuscationKeys = obfuscationKeys;
        this.signatureKeys = signatureKeys;
        this.debug = debug;
        this.configString = configString;

        // With no config string, `data` stays null and is passed to `IdpCore.configure` as null.
        byte[] data = null;
        if (configString != null) {
            data = ArgChecks.toBytes(configString);
        }
        // When the core is already configured it is reused as is, so `debug` and `configString`
        // are not applied to it in that case.
        if (IdpCore.isConfigured()) {
            core = IdpCore.getInstance();
        } else {
            core = IdpCore.configure(debug, data);
        }
        // The core configuration is only updated when at least one key list is given; if both are
        // null the core keeps its current keys.
        if (obfuscationKeys != null || signatureKeys != null) {
            final MspConfiguration.Builder builder = new MspConfiguration.Builder();
            if (obfuscationKeys != null) {
                builder.setObfuscationKeys(obfuscationKeys);
            }
            if (signatureKeys != null) {
                // Each signature key is converted by `FastTrackMapper` in the order of the given
                // list, and the converted list replaces the builder's signature keys.
                final List keys = new ArrayList<>();
                for (final TransactionSignatureKey signatureKey : signatureKeys) {
                    keys.add(FastTrackMapper.toMspSignatureKey(signatureKey));
                }
                builder.setSignatureKeys(keys);
            }
            IdpCore.updateConfigurations(builder.build());
        }
    }


    public static void initialize(final String appKey, final List<byte[]> obfuscationKeys, final List<TransactionSignatureKey> signatureKeys, final boolean debug, final String configString) {
        // A second call throws before anything else runs, so the first instance and its core
        // settings remain in place.
        if (instance != null) {
            throw new RuntimeException(decodeString((char) (0x6080 - TextUtils.indexOf("", "", 0, 0)), 0x23 + TextUtils.lastIndexOf("", '0', 0, 0), -1 - ImageFormat.getBitsPerPixel(0)).intern());
        }
        // The instance is assigned before `ArgChecks.verify`, and any `FastTrackException` from it
        // is dropped, so `initialize` still returns normally and `isConfigured` reports true.
        instance = new IdpFastTrack(appKey, obfuscationKeys, signatureKeys, debug, configString);
        try {
            ArgChecks.verify();
        } catch (FastTrackException e) {
            // do nothing
        }

    }


    public static IdpFastTrack getInstance() {
        // Throws `IllegalStateException` for any call made before `initialize` has assigned the
        // instance.
        if (instance == null) {
            throw new IllegalStateException(decodeString((char) (44331 + TextUtils.getOffsetBefore("", 0)), 0x46 - Long.signum(ExpandableListView.getPackedPositionForGroup(0)), 0x22 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern());
        }
        return instance;
    }


    public static boolean isConfigured() {
        boolean rc = false;
        if (instance != null) {
            rc = true;
        }
        return rc;
    }


    public Context getContext() {
        return ApplicationContextHolder.getContext();
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Logs the password manager in with the protection password given to the builder, unless none
     * was given or it is logged in already. The protectors call it before they use the token storage.
     */
    public static void login() throws PasswordManagerException {
        // Fails with `IllegalStateException` from `getInstance` if `initialize` has not run yet.
        final String password = getInstance().getAppKey();
        final PasswordManager passwordManager = IdpCore.getInstance().getPasswordManager();
        if (password != null && !passwordManager.isLoggedIn()) {
            passwordManager.login(IdpCore.getInstance().getSecureContainerFactory().fromString(password));
        }
    }

    public IdpCore getCore() {
        return this.core;
    }


    @Override
    public OathMobileProtector.Builder getOathMobileProtectorBuilder(@NonNull final URL baseUrl, @Nullable final String user, @NonNull final MobileProtector.ProvisioningProtocol provisioningProtocol, @NonNull final String activationData, @NonNull final byte[] password, @NonNull final byte[] initialKey) {
        // `user` is left out of this check because it is nullable for protectors; it is only
        // checked below, and only for `PROTOCOL_V5`.
        ArgChecks.checkArgs(baseUrl, provisioningProtocol, activationData, password, initialKey);
        if (provisioningProtocol == MobileProtector.ProvisioningProtocol.PROTOCOL_V5) {
            ArgChecks.checkString(user);
        }

        return new OathProtectorImpl.OathProtectorBuilder(baseUrl, user, provisioningProtocol, activationData, password, initialKey);
    }

    @Override
    public CapMobileProtector getCapMobileProtectorInstance() {
        return CapProtectorImpl.getInstance();
    }

    @Override
    public CapMobileProtector.Builder getCapMobileProtectorBuilder(@NonNull final URL baseUrl, @Nullable final String user, @NonNull final MobileProtector.ProvisioningProtocol provisioningProtocol, @NonNull final String activationData, @NonNull final byte[] password, @NonNull final byte[] initialKey) {
        ArgChecks.checkArgs(baseUrl, provisioningProtocol, activationData, password, initialKey);
        if (provisioningProtocol == MobileProtector.ProvisioningProtocol.PROTOCOL_V5) {
            ArgChecks.checkString(user);
        }

        return new CapProtectorImpl.CapProtectorBuilder(baseUrl, user, provisioningProtocol, activationData, password, initialKey);
    }

    @Override
    public OathMobileProtector getOathMobileProtectorInstance() {
        return OathProtectorImpl.getInstance();
    }

    @Override
    public MobileMessenger.Builder getMobileMessengerBuilder(@NonNull final URL baseUrl, @NonNull final String user, @NonNull final String activationData, @NonNull final byte[] password, @NonNull final byte[] initialKey) {
        // Unlike the protector builders, the messenger always passes `user` to `checkArgs`
        // together with the other arguments, whatever the protocol.
        ArgChecks.checkArgs(baseUrl, user, activationData, password, initialKey);
        return new MobileMessengerImpl.MobileMessengerBuilder(baseUrl, user, activationData, password, initialKey);
    }

    @Override
    public MobileMessenger getMobileMessengerInstance() {
        return MobileMessengerImpl.getInstance();
    }

    @Override
    public boolean isRooted() {
        boolean rooted = false;

        // Only the `ROOTED` status counts; every other status the detector returns gives false.
        if (core.getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED) {
            rooted = true;
        }

        return rooted;
    }

    /**
     * Source characters read by `decodeString`; the static block below sets this and `decodeKey`.
     */
    private static char[] lookupTable;
    private static long decodeKey;

    static {
        lookupTable = new char[]{};
        decodeKey = -4480195443086733094L;
    }

    // Builds a string of key2 characters from the lookup table, starting at offset key3.
    private static String decodeString(char key1, int key2, int key3) {
        // Character i of the result is `lookupTable[key3 + i]` XOR (i × `decodeKey`) XOR `key1`,
        // cast back to a 16-bit char. The table is read from index `key3` through `key3 + key2 -
        // 1`, and a `key2` of zero yields an empty string without reading the table.
        int decodeIndex = 0;
        char[] result = new char[key2];
        while (decodeIndex < key2) {
            result[decodeIndex] = (char) (lookupTable[key3 + decodeIndex] ^ decodeIndex * decodeKey ^ key1);
            decodeIndex += 1;
        }
        return new String(result);
    }
}
