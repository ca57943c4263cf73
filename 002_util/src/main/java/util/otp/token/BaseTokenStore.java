/*
 * Keeps, for every token manager, which tokens are provisioned and which were opened in this
 * process, and enforces the OTP root policy on them. Names and pending flags sit in one TokenNames
 * instance, backed by the application preferences and read lazily on first use. The custom data of
 * opened tokens sits in a static map of copies, zeroed when forgotten. Both are shared by all
 * subclasses, so a removal through one manager is seen by the others. Public calls go through
 * ensureLoaded, which checks that the core is ready before the names are read.
 */
package util.otp.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.root.RootPolicyException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.device.probe.CodecUtil;
import util.fingerprint.model.KeyHandleFactory;
import util.idp.core.CodedException;
import util.idp.core.SecureIdpCore;

/**
 * Base of the token managers (OATH, CAP, VIC). The token records themselves live in the native
 * storage under the token name; this class keeps the names of the provisioned tokens, with
 * whether each is still pending (provisioned, not opened yet), in the {@link #tokenStore}. A
 * subclass tells its own tokens apart with {@link #kindOf} and {@link #codeOf}, which read the
 * header of the native record.
 */
public abstract class BaseTokenStore implements TokenManager {

    /**
     * Name of the preferences file holding one boolean entry per token name.
     */
    private static final String PREFERENCES = "util.otp.token.names";

    /** The names of the provisioned tokens of all managers. */
    protected final TokenNames tokenStore = TokenNames.INSTANCE;

    /** The custom data each token opened in this process was opened with. */
    private static final Map<String, byte[]> openedTokens = new HashMap<>();

    /**
     * @return the names of the tokens of this manager.
     * @throws IdpStorageException if the token records could not be read.
     */
    public abstract Set<String> collectTokenNames() throws IdpStorageException;

    @Override
    public Set<String> getTokenNames() throws IdpStorageException {
        // Fails with IllegalStateException when the core is not ready. The names come from the
        // subclass, so they cover only this manager's tokens.
        ensureLoaded();
        return collectTokenNames();
    }

    @Override
    public boolean removeToken(String tokenName) throws IdpException {
        CodecUtil.requireAllNonNull(tokenName);
        // A token of another manager, or one never provisioned, is left alone and gives false.
        if (!getTokenNames().contains(tokenName)) {
            return false;
        }
        // The in-process data is zeroed before the name leaves the preferences.
        clearEntry(tokenName);
        tokenStore.remove(tokenName);
        return true;
    }

    @Override
    public boolean removeToken(Token token) throws IdpException {
        CodecUtil.requireAllNonNull(token);
        return removeToken(token.getName());
    }

    /**
     * Records a newly provisioned token; it stays pending until it is first opened.
     */
    protected void addToken(String tokenName) {
        // Overwrites any earlier entry of the name, so provisioning a name again makes it pending
        // again.
        tokenStore.put(tokenName, true);
    }

    /**
     * @throws IllegalStateException unless the SDK core is configured.
     */
    protected void ensureReady() {
        // Thrown without a message.
        if (!SecureIdpCore.isReady()) {
            throw new IllegalStateException();
        }
    }

    /**
     * Makes sure the core is ready and the token names are read.
     */
    protected void ensureLoaded() {
        ensureReady();
        tokenStore.load();
    }

    protected boolean hasToken(String tokenName) {
        return tokenStore.contains(tokenName);
    }

    protected boolean isPending(String tokenName) {
        return tokenStore.isPending(tokenName);
    }

    protected boolean isCached(String tokenName) {
        // Every access to the static map locks it, since managers on any thread share it.
        synchronized (openedTokens) {
            return openedTokens.containsKey(tokenName);
        }
    }

    /**
     * Marks a pending token as opened with the given custom data.
     */
    protected void storeEntry(String tokenName, byte[] customData) {
        // Sets the flag to false even for a name that was not pending, and adds the name if it was
        // not recorded.
        tokenStore.put(tokenName, false);
        synchronized (openedTokens) {
            // A copy is kept, so later changes to the caller's array do not reach it and
            // clearEntry can zero it. Null data is kept as a null entry, which isCached still
            // reports as cached.
            openedTokens.put(tokenName, customData == null ? null : customData.clone());
        }
    }

    /**
     * Forgets that a token was opened in this process.
     */
    protected void clearEntry(String tokenName) {
        synchronized (openedTokens) {
            byte[] customData = openedTokens.remove(tokenName);
            // The copy is zeroed as it leaves the map.
            CodecUtil.zeroize(customData);
        }
    }

    /**
     * @return the version of the native record of the token.
     */
    protected byte kindOf(String tokenName) throws IdpStorageException, CodedException {
        try {
            // Reads the record header through a key handle created with a null second argument.
            // Password manager and device fingerprint failures become IdpStorageException.
            return KeyHandleFactory.createKeyHandle(tokenName, null).getVersion();
        } catch (PasswordManagerException | DeviceFingerprintException e) {
            throw new IdpStorageException(e, e.getMessage());
        }
    }

    /**
     * @return the family bit of the tag of the native record of the token (-128 for VIC tokens).
     */
    protected byte codeOf(String tokenName) throws IdpStorageException, CodedException {
        // Masking with ~0x7f keeps only the top bit of the tag. A tag of 0x85 (-123 as a byte)
        // gives 0x80, which is -128; a tag of 0x05 gives 0.
        return (byte) (tagOf(tokenName) & ~0x7f);
    }

    /**
     * @return the tag (the token type) of the native record of the token.
     */
    protected byte tagOf(String tokenName) throws IdpStorageException, CodedException {
        try {
            return KeyHandleFactory.createKeyHandle(tokenName, null).getTag();
        } catch (PasswordManagerException | DeviceFingerprintException e) {
            throw new IdpStorageException(e, e.getMessage());
        }
    }

    /**
     * Forgets a token whose provisioning in the background failed.
     */
    protected void forget(String tokenName) {
        // Clears first, so the data is gone even if the removal below fails.
        clearEntry(tokenName);
        try {
            removeToken(tokenName);
        } catch (IdpException | RuntimeException ignored) {
            // the failed provisioning is reported to the callback
        }
    }

    /**
     * Applies the token root policy of the OTP configuration (every OtpConfiguration is kept in the
     * core under the name of the class) when the device is rooted.
     */
    protected void checkRootPolicy(String tokenName) throws IdpStorageException {
        SecureIdpCore core = SecureIdpCore.getInstance();
        // Only a configuration that is also a RootPolicyConfiguration has a policy; any other
        // configuration, or none, leaves the token alone.
        IdpConfiguration configuration = core.getConfiguration(OtpConfiguration.class.getName());
        if (configuration instanceof RootPolicyConfiguration) {
            OtpConfiguration.TokenRootPolicy rootPolicy = ((RootPolicyConfiguration) configuration).getTokenRootPolicy();
            // The root status is asked for only when the policy is not IGNORE, and a device not
            // reported as ROOTED is left alone.
            if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE
                    && core.getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED) {
                applyPolicy(rootPolicy, tokenName);
            }
        }
    }

    /**
     * Applies the token root policy on a rooted device.
     *
     * @throws RootPolicyException unless the policy is IGNORE.
     */
    protected void applyPolicy(OtpConfiguration.TokenRootPolicy rootPolicy, String tokenName)
            throws IdpStorageException {
        // Every branch but IGNORE ends at the throw below, after any removal it makes, so the
        // caller fails with the tokens already gone. A policy matching no case removes nothing and
        // still throws.
        switch (rootPolicy) {
            case IGNORE:
                return;
            case REMOVE_TOKEN:
                clearEntry(tokenName);
                tokenStore.remove(tokenName);
                break;
            case REMOVE_ALL_TOKENS:
                // keys() returns a copy, so names can be removed while it is iterated.
                for (String name : tokenStore.keys()) {
                    clearEntry(name);
                    tokenStore.remove(name);
                }
                break;
            default:
                break;
        }
        throw new RootPolicyException();
    }

    /**
     * The names of the provisioned tokens, kept in the preferences of the application, each with
     * its pending flag.
     */
    public static final class TokenNames {

        /**
         * One instance for the process, shared by every manager.
         */
        static final TokenNames INSTANCE = new TokenNames();

        private final Map<String, Boolean> names = new HashMap<>();
        /**
         * Set once the preferences have been read. Later loads do nothing, so from then on the
         * map, not the file, is what is read.
         */
        private boolean loaded;

        private TokenNames() {
        }

        synchronized void load() {
            if (!loaded) {
                for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                    // Any value other than Boolean true, including a non-boolean entry, reads as
                    // not pending.
                    names.put(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
                }
                loaded = true;
            }
        }

        /** @return a copy of the names, which the caller may clear. */
        public synchronized Set<String> keys() {
            load();
            return new HashSet<>(names.keySet());
        }

        synchronized boolean contains(String name) {
            load();
            return names.containsKey(name);
        }

        synchronized boolean isPending(String name) {
            load();
            // An unknown name is not pending.
            return Boolean.TRUE.equals(names.get(name));
        }

        synchronized void put(String name, boolean pending) {
            load();
            names.put(name, pending);
            // The map changes at once while apply() writes the file in the background, so readers
            // in this process see the change before it is on disk.
            preferences().edit().putBoolean(name, pending).apply();
        }

        synchronized void remove(String name) {
            load();
            names.remove(name);
            preferences().edit().remove(name).apply();
        }

        /**
         * Looked up on every use, through the context held in ApplicationContextHolder.
         */
        private static SharedPreferences preferences() {
            return ApplicationContextHolder.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
    }
}
