package util.cap.device;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.CapDevice;

import java.util.Currency;
import java.util.List;

import util.auth.modes.NativeAuthInput;
import util.cap.bridge.CapSession;
import util.cap.bridge.CapSigner;
import util.currency.CurrencyBytes;
import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.error.WrappedException;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.otp.errors.SettingsException;
import util.otp.errors.ValidationException;
import util.otp.scramble.PinAuthUtil;

/**
 * CAP device of a soft CAP token: computes the CAP OTPs on the CAP engine, opened with the
 * token's key material and the CAP settings.
 */
public class SoftCapDevice extends OtpCapDevice implements CapDevice {

    /** CDOL tag of the amount authorised. */
    private static final int TAG_AMOUNT = 0x9F02;
    /** CDOL tag of the transaction currency code. */
    private static final int TAG_CURRENCY = 0x5F2A;

    private CapSigner engine;

    public SoftCapDevice(DeviceContext token, BaseSettings settings) {
        super(token, settings);
    }

    @Override
    public void initProcessor() {
        if (capContext == null) {
            throw new IllegalStateException();
        }
        engine = new CapSigner(capContext);
    }

    @Override
    public void checkInitialized()
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        if (capContext == null) {
            capContext = new CapSession(keyStore, dataStore, deviceConfig.getSeedA(), deviceConfig.getSeedB(),
                    deviceConfig.getCounter(), deviceConfig.getLength(), deviceConfig.getMode(),
                    deviceConfig.getFlags(), null);
            initProcessor();
        }
    }

    @Override
    public SecureString getOtpMode1(AuthInput authInput, SecureString challenge, SecureString amount,
            Currency currency) throws IdpException {
        CodecUtil.requireAllNonNull(authInput, challenge);
        PinAuthUtil.checkPinInput(authInput, keyStore);
        try {
            checkInitialized();
            return new SecureStringImpl(engine.generateCode((NativeAuthInput) authInput, challenge.toString(),
                    amount == null ? null : amount.toString(),
                    currency == null ? null : CurrencyBytes.getCurrencyData(currency)));
        } catch (ValidationException | SettingsException | WrappedException e) {
            throw new IdpRuntimeException(e, "%s", e.getMessage());
        } finally {
            SecretStore.releaseSession();
        }
    }

    @Override
    public SecureString getOtpMode2(AuthInput authInput) throws IdpException {
        CodecUtil.requireAllNonNull(authInput);
        PinAuthUtil.checkPinInput(authInput, keyStore);
        try {
            checkInitialized();
            return new SecureStringImpl(engine.readValue((NativeAuthInput) authInput));
        } catch (ValidationException | SettingsException | WrappedException e) {
            throw new IdpRuntimeException(e, "%s", e.getMessage());
        } finally {
            SecretStore.releaseSession();
        }
    }

    @Override
    public SecureString getOtpMode2Tds(AuthInput authInput, List<SecureString> transactionData)
            throws IdpException {
        CodecUtil.requireAllNonNull(authInput, transactionData);
        PinAuthUtil.checkPinInput(authInput, keyStore);
        String[] data = new String[transactionData.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = transactionData.get(i).toString();
        }
        try {
            checkInitialized();
            return new SecureStringImpl(engine.generateCodes((NativeAuthInput) authInput, data));
        } catch (ValidationException | SettingsException | WrappedException e) {
            throw new IdpRuntimeException(e, "%s", e.getMessage());
        } finally {
            SecretStore.releaseSession();
        }
    }

    @Override
    public SecureString getOtpMode3(AuthInput authInput, SecureString challenge) throws IdpException {
        CodecUtil.requireAllNonNull(authInput, challenge);
        PinAuthUtil.checkPinInput(authInput, keyStore);
        try {
            checkInitialized();
            return new SecureStringImpl(engine.encodeData((NativeAuthInput) authInput, challenge.toString()));
        } catch (ValidationException | SettingsException | WrappedException e) {
            throw new IdpRuntimeException(e, "%s", e.getMessage());
        } finally {
            SecretStore.releaseSession();
        }
    }

    @Override
    public boolean isMode1AmountRequired() {
        return cdolHasTag(deviceConfig.getSeedB(), TAG_AMOUNT);
    }

    @Override
    public boolean isMode1CurrencyRequired() {
        return cdolHasTag(deviceConfig.getSeedB(), TAG_CURRENCY);
    }

    /**
     * Whether a data object list (tag and length pairs; a tag whose first byte has its five low
     * bits set takes a second byte) names the tag.
     */
    private static boolean cdolHasTag(byte[] dol, int tag) {
        int i = 0;
        while (i < dol.length) {
            int entry = dol[i++] & 0xFF;
            if ((entry & 0x1F) == 0x1F && i < dol.length) {
                entry = entry << 8 | dol[i++] & 0xFF;
            }
            if (entry == tag) {
                return true;
            }
            i++;
        }
        return false;
    }
}
