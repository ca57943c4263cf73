/*
 * Generates one-time codes and transaction-bound dynamic signatures by delegating to an
 * OtpGenerator that wraps a CapSession built from the device's settings. Setup is lazy: both
 * generation methods call checkInitialized, which builds the session with initSession and then the
 * generator with initProcessor, in that order, while capContext is still null. Each generation
 * method null-checks its input and verifies the PIN first. It turns three generator exception
 * types into IdpRuntimeException and, once the generation block is entered, releases the
 * SecretStore session on both success and failure. The signature path maps the domain to a label
 * and flattens the transaction entries into parallel tag and value arrays before calling the
 * generator. Two static counters, updated modulo 128 at most steps, pick branches by parity, and
 * checked exceptions leave undeclared through rethrow.
 */
package util.dsdevice;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.dsformatting.DsFormattingService;
import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import com.welrotec.idp.mobile.otp.gpfds.GpfDsDevice;

import util.auth.modes.NativeAuthInput;
import util.cap.bridge.CapSession;
import util.cap.device.DeviceContext;
import util.cap.device.OtpCapDevice;
import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.dsformatting.AbstractInputPrimitive;
import util.dsformatting.BasePrimitive;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.idp.session.NativeSession;
import util.idp.session.OtpGenerator;
import util.otp.errors.SettingsException;
import util.otp.errors.ValidationException;
import util.otp.scramble.PinAuthUtil;
import util.error.WrappedException;

/**
 * <p>
 * This class represents a DS Signing Device, used for generating codes and dynamic signatures.
 * </p>
 */
public class DsSigningDevice extends OtpCapDevice implements GpfDsDevice {

    /**
     * Generator that initProcessor creates over capContext. The generation methods use it only
     * after checkInitialized, which creates it together with the session when capContext is null.
     */
    private OtpGenerator engine;

    /** Lookup table for text decoding */
    private static char[] charTable;
    /** Offset subtracted from each decoded character */
    private static int charOffset;
    /** Flag for char-indexed character decoding */
    private static boolean useCharIndex;
    /** Flag for byte-indexed character decoding */
    private static boolean useByteIndex;
    /** Flow counters; their parity selects the branches taken */
    private static int flowState;
    /**
     * Partner counter to flowState. Most steps read one counter, add a fixed amount through
     * bitwise identities and store the result modulo 128, usually into the other counter.
     */
    private static int flowNext;
    /** Byte array used in literal string decoding */
    private static byte[] literalBytes;
    private static int literalKey;
    /** Byte array used in method name decoding */
    private static byte[] packedBytes;
    private static int packedKey;

    static {
        // Fills the source tables for decodeName and decodeLiteral before any decoding can run.
        // The static initializer runs once, when the class is loaded.
        initDecodeTables();
        initLiteralTables();
        // Starting values only. Each branch is picked by the parity of a value computed from
        // these, not by these values directly.
        flowState = 0;
        flowNext = 1;
        // decodeText subtracts this offset from each table entry, and the two flags choose where
        // it reads indices from, with the byte source tested first.
        charOffset = 195;
        charTable = new char[]{};
        useByteIndex = true;
        useCharIndex = true;
    }

    /**
     * <p>
     * Create DS Signing Device.
     * </p>
     *
     * @param deviceContext the device context
     *
     * @param deviceConfig the device configuration data
     *
     * @throws IdpStorageException on storage errors
     *
     * @throws PasswordManagerException on password manager errors
     *
     * @throws DeviceFingerprintException on fingerprint errors
     */
    public DsSigningDevice(DeviceContext deviceContext, SoftSettings deviceConfig) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        // Passes both arguments to OtpCapDevice. The session and generator fields are filled by
        // initSession and initProcessor, which checkInitialized calls while capContext is null.
        super(deviceContext, deviceConfig);
    }

    /**
     * Builds the CAP session from the settings and stores it in the inherited capContext. It does
     * not create the generator, so initProcessor has to follow. Any throwable, checked or not,
     * leaves through rethrow unchanged.
     */
    protected void initSession(SoftSettings settings) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        try {
            // The minimum OTP length is narrowed to a byte, so values above 127 wrap: 200 becomes
            // -56.
            Byte minPinLength = Byte.valueOf((byte) settings.getMinimumOtpLength());
            // keyStore and dataStore come from the superclass, so the session works on the
            // device's own stores. The settings supply the two seeds, the counter, the length, the
            // mode and the flags.
            capContext = new CapSession(keyStore, dataStore, settings.getSeedA(), settings.getSeedB(), settings.getCounter(), settings.getLength(), settings.getMode(), settings.getFlags(), minPinLength);
            int state = flowState;
            int low = state & 3;
            int high = -(state ^ 3 | state & 3);
            // The masks reduce to next = (state & 3) + (state | 3), which is state + 3. With the
            // initial flowState of 0 this gives 3, which is odd, so the reflective block below is
            // skipped.
            int next = ((low | -high) << 1) - (low ^ -high);
            flowNext = next % 128;
            if (next % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                }
                catch (Throwable probeError) {
                    // Method.invoke wraps an exception thrown by the called method in
                    // InvocationTargetException. The cause is rethrown so callers see the original
                    // exception; the wrapper is rethrown only when it has no cause.
                    Throwable cause = probeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw probeError;
                }
            }
        }
        catch (Throwable e) {
            // rethrow is declared to return a RuntimeException only so this can be written as a
            // throw statement. The original throwable propagates unchanged, including checked
            // ones.
            throw rethrow(e);
        }
    }

    /**
     * Wraps the current capContext in a NativeSession and stores it as the generator. It throws
     * IllegalStateException when no session has been stored yet, so initSession must run first.
     */
    @Override
    public void initProcessor() {
        try {
            int state = flowNext;
            int constant = -(-109);
            // The mask expression is ~109, so inverted works out to 110. The following step
            // subtracts one, giving next = state + 109. From the initial flowNext of 1 that is
            // 110, which is even, so the else branch does the plain null check.
            int inverted = -(constant & ~-1 | ~0 & ~constant);
            int sum = ((state | inverted) << 1) - (state ^ inverted);
            int next = ((sum | -1) << 1) - (sum ^ -1);
            flowState = next % 128;
            if (next % 2 != 0) {
                CapSession ctx = capContext;
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                }
                catch (Throwable probeError) {
                    Throwable cause = probeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw probeError;
                }
                // Both branches guard the same precondition: without a session no generator is
                // built.
                if (ctx == null) {
                    throw new IllegalStateException();
                }
            } else if (capContext == null) {
                throw new IllegalStateException();
            }
            // Each call replaces the generator, so a repeated call drops the previous
            // NativeSession instance.
            engine = new NativeSession(capContext);
            int exitState = flowNext;
            // The expression equals (x ^ 47) + 2(x & 47), which is x + 47. It is stored modulo 128
            // in flowState.
            int exitNext = (exitState ^ 0x2f) - ~((exitState & 0x2f) << 1) - 1;
            flowState = exitNext % 128;
            if (exitNext % 2 != 0) {
                int fault = 63 / 0;
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkInitialized() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        // Builds the session and generator on first need. When capContext is null it runs
        // initSession with the stored deviceConfig and then initProcessor, in that order, because
        // initProcessor requires the session. When capContext is already set, nothing is rebuilt.
        try {
            int state = flowState;
            int low = state & 0x37;
            int high = state | 0x37;
            // The masks reduce to (state & 0x37) + (state | 0x37), which is state + 55. For a
            // flowState of 0 the result 55 is odd, so the else branch reads capContext directly.
            int next = (low ^ high) + ((low & high) << 1);
            flowNext = next % 128;
            boolean missing;
            if (next % 2 == 0) {
                CapSession ctx = capContext;
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                }
                catch (Throwable probeError) {
                    Throwable cause = probeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw probeError;
                }
                // capContext was copied into ctx before the reflective call, so the test uses the
                // value seen on entry.
                missing = ctx == null;
            } else {
                missing = capContext == null;
            }
            if (missing) {
                int initState = flowState;
                // This equals flowState + 37. The session and generator are built right after this
                // step, whatever its parity.
                int initNext = (initState ^ 0x25) + ((initState & 0x25) << 1);
                flowNext = initNext % 128;
                // deviceConfig is cast to SoftSettings, so a device configured with any other
                // settings type fails here with ClassCastException.
                initSession((SoftSettings) deviceConfig);
                initProcessor();
                if (initNext % 2 == 0) {
                    int fault = 19 / 0;
                }
                int doneState = flowNext;
                int constant = -113;
                int positive = -constant;
                int masked = doneState & positive;
                int negated = -constant;
                int combined = -(doneState ^ negated | doneState & negated);
                int doneNext = ((masked | -combined) << 1) - (masked ^ -combined);
                flowState = doneNext % 128;
            }
            // The mask term is ~41, so exitState = flowNext + 42. The next step computes ~x + 2x,
            // which takes one away and leaves flowNext + 41.
            int exitState = flowNext - (0x29 & ~-1 | ~0 & ~41);
            int exitNext = (exitState ^ -1) + ((exitState & -1) << 1);
            flowState = exitNext % 128;
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Produces a one-time code. It rejects a null input, verifies the PIN against keyStore, makes
     * sure the generator exists and wraps the generated value in a SecureStringImpl. The
     * SecretStore session is released on both paths once the inner try is reached.
     */
    @Override
    public SecureString getCode(AuthInput authInput) throws IdpException {
        try {
            // A null authInput is rejected before the PIN check or any initialization.
            CodecUtil.requireAllNonNull((Object) authInput);
            SecureString otpVal = null;
            // flag stays true until a code has been produced and marks the value as not yet handed
            // back. tempResult mirrors it as 0 or 1.
            boolean flag = true;
            // The PIN check runs outside the try blocks, so a failure here propagates without
            // releasing the SecretStore session.
            PinAuthUtil.checkPinInput(authInput, keyStore);
            int tempResult;
            try {
                try {
                    checkInitialized();
                    // authInput must be a NativeAuthInput. Any other AuthInput fails with
                    // ClassCastException, which the outer handler passes on after releasing the
                    // session.
                    otpVal = new SecureStringImpl(engine.generateCode((NativeAuthInput) authInput));
                    flag = false;
                    // flag was just cleared, so this is 1 whenever generation succeeds. The wipe
                    // block after the try is therefore skipped, and the code is returned intact.
                    tempResult = flag ? 0 : 1;
                }
                catch (ValidationException e) {
                    String msg;
                    try {
                        msg = (String) ValidationException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(e, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable cause = lookupError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw lookupError;
                    }
                    // The IdpRuntimeException thrown here is caught by the outer Throwable
                    // handler, which releases the session before letting it escape.
                    throw new IdpRuntimeException(e, msg);
                }
                catch (SettingsException e) {
                    String msg;
                    try {
                        msg = (String) SettingsException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(e, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable cause = lookupError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw lookupError;
                    }
                    throw new IdpRuntimeException(e, msg);
                }
                catch (WrappedException e) {
                    String msg;
                    try {
                        msg = (String) WrappedException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(e, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable cause = lookupError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw lookupError;
                    }
                    throw new IdpRuntimeException(e, msg);
                }
            }
            catch (Throwable failure) {
                // Wipes a value that exists but was not marked as handed back. The session is then
                // released and the same throwable rethrown.
                if (flag && otpVal != null) {
                    int state = flowState;
                    int constant = -79;
                    int positive = -constant;
                    int masked = state & positive;
                    int negated = -constant;
                    int combined = -(state ^ negated | state & negated);
                    // masked plus -combined reduces to (state & 79) + (state | 79), which equals
                    // state + 79.
                    int next = (masked & -combined) + (masked | -combined);
                    flowNext = next % 128;
                    otpVal.wipe();
                    if (next % 2 == 0) {
                        try {
                            ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                        }
                        catch (Throwable probeError) {
                            Throwable cause = probeError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw probeError;
                        }
                    }
                    // x - ~25 - 1 equals x + 25.
                    int wipeNext = flowNext - ~25 - 1;
                    flowState = wipeNext % 128;
                }
                // Runs before the rethrow, so a failure inside generation still frees the session.
                SecretStore.releaseSession();
                throw failure;
            }
            if (tempResult == 0) {
                int state = flowNext;
                int constant = -35;
                int positive = -constant;
                // This is 2(state | 35) - (state ^ 35), which equals state + 35.
                int next = ((state | -constant) << 1) - (state & ~positive | positive & ~state);
                flowState = next % 128;
                boolean present;
                if (next % 2 != 0) {
                    try {
                        ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    }
                    catch (Throwable probeError) {
                        Throwable cause = probeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw probeError;
                    }
                    present = otpVal != null;
                } else {
                    present = otpVal != null;
                }
                if (present) {
                    otpVal.wipe();
                    int wipeState = flowNext;
                    int wipeNext = (wipeState ^ 0x75) + ((wipeState & 0x75) << 1);
                    flowState = wipeNext % 128;
                }
            }
            // Release on the success path. The returned SecureStringImpl is not wiped here and is
            // the caller's from now on.
            SecretStore.releaseSession();
            int releaseState = flowNext;
            int releaseShifted = (releaseState ^ 0x23 | releaseState & 0x23) << 1;
            int releaseToggled = ~(releaseState & 0x23) & (releaseState | 0x23);
            // (a & -b) + (a | -b) is a - b, so this is 2(x | 35) - (x ^ 35), that is x + 35.
            int releaseNext = (releaseShifted & -releaseToggled) + (releaseShifted | -releaseToggled);
            flowState = releaseNext % 128;
            int resultState = flowState;
            int resultShifted = (resultState ^ 0x25 | resultState & 0x25) << 1;
            int resultToggled = -(resultState & ~37 | 0x25 & ~resultState);
            int resultNext = ((resultShifted | resultToggled) << 1) - (resultShifted ^ resultToggled);
            flowNext = resultNext % 128;
            // The cast holds because otpVal is only ever assigned null or a new SecureStringImpl.
            final SecureStringImpl point = (SecureStringImpl) otpVal;
            int returnState = flowNext - ~71;
            // returnState is flowNext - ~71, that is flowNext + 72. Adding -1 through the and/or
            // pair leaves flowNext + 71.
            int returnNext = (returnState & -1) + (returnState | -1);
            flowState = returnNext % 128;
            return point;
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Produces a dynamic signature bound to a domain, an optional challenge and transaction data.
     * domain and authInput must be non-null. A null challenge reaches the generator as null, and
     * null data is replaced by a freshly created DsTransactionData.
     */
    @Override
    public SecureString getDynamicSignature(AuthInput authInput, SecureString challenge, Template.DomainType domain, DsTransactionData data) throws IdpException {
        try {
            int entryState = flowNext;
            // ((x | 15) << 1) - (x ^ 15) is x + 15. For example, x = 1 gives 16, which is even, so
            // the first branch runs with pending set to 1.
            int entryNext = ((entryState ^ 0xf | entryState & 0xf) << 1) - (~(entryState & 0xf) & (entryState | 0xf));
            flowState = entryNext % 128;
            SecureString out;
            SecureString tmpSession;
            int pending;
            // Both branches make the same null checks and the same PIN check. They differ only in
            // pending, 1 in the first branch and 0 in the second, which decides whether the
            // failure path wipes out.
            if (entryNext % 2 == 0) {
                CodecUtil.requireAllNonNull(domain);
                CodecUtil.requireAllNonNull(authInput);
                out = null;
                tmpSession = null;
                pending = 1;
                // The PIN is checked before the try, so a rejected PIN leaves without releasing
                // the SecretStore session.
                PinAuthUtil.checkPinInput(authInput, keyStore);
            } else {
                Object[] checked = new Object[1];
                checked[0] = domain;
                CodecUtil.requireAllNonNull(checked);
                CodecUtil.requireAllNonNull(authInput);
                out = null;
                tmpSession = null;
                pending = 0;
                PinAuthUtil.checkPinInput(authInput, keyStore);
            }
            try {
                try {
                    // The label is resolved first, so an unhandled domain ordinal fails before the
                    // transaction data is read or the generator initialized.
                    String label = domainLabel(domain);
                    if (data == null) {
                        // A missing DsTransactionData is created from a new OtpModule, so the tag
                        // and value arrays are always built from an object rather than null.
                        data = DsFormattingService.create(OtpModule.create()).getFactory().createDsTransactionData();
                        int createState = flowNext;
                        int createConstant = -53;
                        int createPositive = -createConstant;
                        int createMasked = createState & createPositive;
                        int createMerged = createState | -createConstant;
                        int createNext = ((createMasked | createMerged) << 1) - (createMasked ^ createMerged);
                        flowState = createNext % 128;
                    }
                    // tags and values are filled from the same entry list, so index i in both
                    // arrays describes the same transaction entry. checkInitialized runs only
                    // after both arrays exist.
                    int[] tags = primitiveTags(data);
                    byte[][] values = primitiveValues(data);
                    checkInitialized();
                    OtpGenerator generator = engine;
                    NativeAuthInput input = (NativeAuthInput) authInput;
                    String domainName = label;
                    String challengeText;
                    // The generator takes the challenge as plain String text from toString, or
                    // null when no challenge is given.
                    if (challenge == null) {
                        challengeText = null;
                        int nullState = flowState;
                        int nullConstant = -59;
                        int nullPositive = -nullConstant;
                        int nullToggled = ~(nullState & nullPositive) & (nullState | nullPositive);
                        int nullShifted = (nullState & -nullConstant) << 1;
                        int nullNext = (nullToggled & nullShifted) + (nullToggled | nullShifted);
                        flowNext = nullNext % 128;
                    } else {
                        challengeText = challenge.toString();
                        int textState = flowState;
                        int textToggled = ~(textState & 0x33) & (textState | 0x33);
                        int textShifted = (textState & 0x33) << 1;
                        int textNext = (textToggled ^ textShifted) + ((textToggled & textShifted) << 1);
                        flowNext = textNext % 128;
                    }
                    // pending is cleared right after the result exists, so the wipe blocks after
                    // the try leave the returned signature untouched.
                    out = new SecureStringImpl(generator.generateCode(input, domainName, challengeText, tags, values));
                    pending = 0;
                }
                catch (ValidationException err) {
                    String msg;
                    try {
                        msg = (String) ValidationException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(err, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable ct = lookupError.getCause();
                        if (ct != null) {
                            throw ct;
                        }
                        throw lookupError;
                    }
                    throw new IdpRuntimeException(err, msg);
                }
                catch (SettingsException err2) {
                    String msg;
                    try {
                        msg = (String) SettingsException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(err2, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable ct = lookupError.getCause();
                        if (ct != null) {
                            throw ct;
                        }
                        throw lookupError;
                    }
                    throw new IdpRuntimeException(err2, msg);
                }
                catch (WrappedException we) {
                    String msg;
                    try {
                        msg = (String) WrappedException.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(we, (Object[]) null);
                    }
                    catch (Throwable lookupError) {
                        Throwable ct = lookupError.getCause();
                        if (ct != null) {
                            throw ct;
                        }
                        throw lookupError;
                    }
                    throw new IdpRuntimeException(we, msg);
                }
            }
            catch (Throwable failure) {
                if (tmpSession != null) {
                    tmpSession.wipe();
                    int sessionState = flowNext - (0x6d & ~-1 | ~0 & ~109);
                    int sessionNext = (sessionState & -1) + (sessionState | -1);
                    flowState = sessionNext % 128;
                }
                // On a failure with pending set, any value already produced is wiped before the
                // session is released and the throwable rethrown. When pending started at 0, no
                // wipe happens here.
                if (pending != 0) {
                    int failState = flowState;
                    int failInverted = -(0x27 & ~-1 | ~0 & ~39);
                    int failSum = (failState ^ failInverted) + ((failState & failInverted) << 1);
                    int failNext = (failSum ^ -1) + ((failSum & -1) << 1);
                    flowNext = failNext % 128;
                    if (failNext % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                    if (out != null) {
                        out.wipe();
                        int wipeState = flowNext;
                        int wipeConstant = -81;
                        int wipePositive = -wipeConstant;
                        int wipeToggled = wipeState & ~wipePositive | wipePositive & ~wipeState;
                        int wipeShifted = (wipeState & wipePositive) << 1;
                        int wipeNext = ((wipeToggled | wipeShifted) << 1) - (wipeToggled ^ wipeShifted);
                        flowState = wipeNext % 128;
                    }
                }
                // Every throwable that reaches this handler, including the IdpRuntimeException
                // built from the three generator exception types, releases the session before it
                // propagates.
                SecretStore.releaseSession();
                throw failure;
            }
            if (tmpSession != null) {
                tmpSession.wipe();
                int sessionState = flowState;
                int sessionConstant = -123;
                int sessionPositive = -sessionConstant;
                int sessionNext = ((sessionState ^ sessionPositive | sessionState & sessionPositive) << 1) - (~(sessionState & sessionPositive) & (sessionState | sessionPositive));
                flowNext = sessionNext % 128;
            }
            // On success pending is 0, so this block is skipped and out is returned unwiped.
            if (pending != 0) {
                int pendingState = flowState;
                int pendingToggled = pendingState & ~31 | 0x1f & ~pendingState;
                int pendingShifted = (pendingState & 0x1f) << 1;
                int pendingNext = (pendingToggled & pendingShifted) + (pendingToggled | pendingShifted);
                flowNext = pendingNext % 128;
                boolean present;
                if (pendingNext % 2 != 0) {
                    present = out != null;
                } else {
                    try {
                        ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    }
                    catch (Throwable probeError) {
                        Throwable cause = probeError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw probeError;
                    }
                    present = out != null;
                }
                if (present) {
                    int wipeState = flowNext;
                    int wipeConstant = -115;
                    int wipeMasked = wipeState & -wipeConstant;
                    int wipePositive = -wipeConstant;
                    int wipeMerged = wipeState ^ wipePositive | wipeState & wipePositive;
                    int wipeNext = ((wipeMasked | wipeMerged) << 1) - (wipeMasked ^ wipeMerged);
                    flowState = wipeNext % 128;
                    out.wipe();
                    if (wipeNext % 2 != 0) {
                        try {
                            ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                        }
                        catch (Throwable probeError) {
                            Throwable cause = probeError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw probeError;
                        }
                    }
                }
            }
            // Success-path release. The returned SecureStringImpl now belongs to the caller.
            SecretStore.releaseSession();
            int releaseState = flowNext;
            // ((x | 73) << 1) - (x ^ 73) equals x + 73.
            int releaseNext = ((releaseState | 0x49) << 1) - (releaseState ^ 0x49);
            flowState = releaseNext % 128;
            int resultState = flowNext;
            int resultConstant = -(-109);
            int resultInverted = ~(resultConstant & ~0) & (resultConstant | 0xffffffff);
            int resultSum = (resultState & -resultInverted) + (resultState | -resultInverted);
            int resultNext = (resultSum ^ -1) + ((resultSum & -1) << 1);
            flowState = resultNext % 128;
            // out is only ever assigned null or a new SecureStringImpl, so the cast holds.
            SecureStringImpl result = (SecureStringImpl) out;
            int returnState = flowState;
            // (x & 115) + (x | 115) equals x + 115.
            int returnNext = (returnState & 0x73) + (returnState | 0x73);
            flowNext = returnNext % 128;
            return result;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Maps the domain to a label by its ordinal, so the result depends on the declaration order of
     * Template.DomainType. Ordinals 0 to 4 each return a decoded, interned string, and any other
     * ordinal throws IdpRuntimeException with a decoded message. A null type fails at ordinal().
     */
    private static String domainLabel(Template.DomainType type) {
        try {
            int flags = flowState;
            int dind = -55;
            int dpos = -dind;
            // (flags & 55) plus (flags | 55) equals flags + 55.
            int entryNext = (flags & -dind) + (flags ^ dpos | flags & dpos);
            flowNext = entryNext % 128;
            switch (type.ordinal()) {
                case 0: {
                    String z4 = decodeText(null, null, "", 127).intern();
                    int state = flowNext;
                    int constant = -(-17);
                    // The mask expression is ~17, so sum = state + 18. The next step, ~sum + 2sum,
                    // subtracts one and gives state + 17.
                    int sum = state - ~-(constant & ~-1 | ~0 & ~constant) - 1;
                    int next = (sum ^ -1) + ((sum & -1) << 1);
                    flowState = next % 128;
                    if (next % 2 != 0) {
                        int length = ((Object[]) null).length;
                    }
                    return z4;
                }

                case 1: {
                    String z5 = decodeText(null, null, "", 127).intern();
                    int state = flowState;
                    int constant = -(-123);
                    int sum = state - ~-(~(constant & ~0) & (constant | 0xffffffff)) - 1;
                    int next = (sum ^ -1) + ((sum & -1) << 1);
                    flowNext = next % 128;
                    return z5;
                }

                case 2: {
                    String z6 = decodeText(null, null, "", 127).intern();
                    int state = flowNext;
                    int constant = -5;
                    int positive = -constant;
                    int shifted = (state ^ positive | state & positive) << 1;
                    int negated = -constant;
                    int toggled = state & ~negated | negated & ~state;
                    int next = (shifted ^ -toggled) + ((shifted & -toggled) << 1);
                    flowState = next % 128;
                    return z6;
                }

                case 3: {
                    String z7 = decodeText(null, null, "", 127).intern();
                    int state = flowState;
                    int constant = -(-61);
                    int inverted = -(constant & ~-1 | ~0 & ~constant);
                    int next = ((state | inverted) << 1) - (state ^ inverted) - 1;
                    flowNext = next % 128;
                    return z7;
                }

                case 4: {
                    String z8 = decodeText(null, null, "", 127).intern();
                    int state = flowNext;
                    int next = (~(state & 0x27) & (state | 0x27)) + ((state & 0x27) << 1);
                    flowState = next % 128;
                    if (next % 2 != 0) {
                        try {
                            ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                        }
                        catch (Throwable probeError) {
                            Throwable cause = probeError.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw probeError;
                        }
                    }
                    return z8;
                }

                default:
                    // Only ordinals 0 to 4 are handled, so adding a DomainType constant needs a
                    // new case above.
                    throw new IdpRuntimeException(decodeText(null, null, "", 127).intern());
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Copies each entry's primitive tag into an int array of the same length and order as
     * txData.getEntries(); an empty list gives an empty array. The list is fetched again for every
     * entry, so it has to keep its size during the loop.
     */
    private static int[] primitiveTags(DsTransactionData txData) {
        int entryState = flowState;
        int entryConstant = -11;
        int entryPositive = -entryConstant;
        int entryNegated = -entryConstant;
        int entryNext = ((entryState ^ entryPositive | entryState & entryPositive) << 1) - (~(entryState & entryNegated) & (entryState | entryNegated));
        flowNext = entryNext % 128;
        int[] outArr = new int[txData.getEntries().size()];
        int idx = 0;
        while (idx < outArr.length) {
            int valx = flowNext;
            int tt = valx & 0x13;
            int merged = -(valx ^ 0x13 | valx & 0x13);
            int step = ((tt | -merged) << 1) - (tt ^ -merged);
            flowState = step % 128;
            if (step % 2 != 0) {
                outArr[idx] = txData.getEntries().get(idx).getPrimitive().getTag();
                int shifted = (idx ^ 0x1 | idx & 0x1) << 1;
                int toggled = -(~(idx & 0x1) & (idx | 0x1));
                // The bit steps reduce to 2(idx | 1) - (idx ^ 1), which is idx + 1. For idx 2 that
                // is 6 - 3 = 3.
                idx = (shifted & toggled) + (shifted | toggled);
            } else {
                outArr[idx] = txData.getEntries().get(idx).getPrimitive().getTag();
                int tmpVal1 = idx & ~0x50;
                int tmpVal2 = idx | 0xffffffaf;
                int tmpVal3 = (tmpVal1 & tmpVal2) + (tmpVal1 | tmpVal2);
                int increment = -(-82);
                int masked = tmpVal3 & increment;
                int combined = tmpVal3 ^ increment | tmpVal3 & increment;
                // idx & ~0x50 plus idx | ~0x50 equals idx - 81, and adding 82 gives idx + 1. For
                // idx 0 the steps are 0, then -81, then 1.
                idx = (masked ^ combined) + ((masked & combined) << 1);
            }
            // Both branches advance idx by exactly one, so each entry is visited once.
            int loopNext = flowState + 79;
            flowNext = loopNext % 128;
        }
        int exitState = flowNext - ~-(0x49 & ~-1 | ~0 & ~73) - 1;
        int exitNext = ((exitState | -1) << 1) - (exitState ^ -1);
        flowState = exitNext % 128;
        return outArr;
    }

    /**
     * Builds one byte array per entry, aligned by index with primitiveTags. Input primitives turn
     * their value's string form into key bytes through decodeKey; all others contribute their
     * value's raw byte array. Every primitive must be a BasePrimitive, and each input primitive an
     * AbstractInputPrimitive, or a ClassCastException is raised.
     */
    private static byte[][] primitiveValues(DsTransactionData txData) {
        int entryState = flowState;
        int entryToggled = entryState ^ 0x5b;
        int entryShifted = -((entryState & 0x5b) << 1);
        int entryNext = (entryToggled ^ -entryShifted) + ((entryToggled & -entryShifted) << 1);
        flowNext = entryNext % 128;
        byte[][] keys;
        int j;
        if (entryNext % 2 != 0) {
            keys = new byte[txData.getEntries().size()][];
            j = 0;
        } else {
            keys = new byte[txData.getEntries().size()][];
            j = 0;
        }
        int startState = flowNext;
        int startNext = (startState & 0x23) + (startState | 0x23);
        flowState = startNext % 128;
        while (j < keys.length) {
            int x1 = flowNext;
            int constant = -91;
            int positive = -constant;
            int toggled = x1 & ~positive | positive & ~x1;
            int negated = -constant;
            int shifted = (x1 & negated) << 1;
            int y1 = (toggled ^ shifted) + ((toggled & shifted) << 1);
            flowState = y1 % 128;
            DsTransactionData.PrimitiveValue pv = txData.getEntries().get(j);
            // This cast applies to every entry, so a primitive of another type fails here, before
            // the input test.
            BasePrimitive p = (BasePrimitive) pv.getPrimitive();
            boolean isInput;
            if (y1 % 2 == 0) {
                isInput = p instanceof InputPrimitive;
            } else {
                boolean z = p instanceof InputPrimitive;
                int length = ((Object[]) null).length;
                isInput = z;
            }
            if (isInput) {
                // Input values go through decodeKey on their string text instead of being copied
                // as bytes.
                keys[j] = ((AbstractInputPrimitive) p).decodeKey(pv.getValue().toString());
                int inputState = flowNext;
                int inputNext = ((inputState | 0x6d) << 1) - (inputState ^ 0x6d);
                flowState = inputNext % 128;
            } else {
                keys[j] = pv.getValue().toByteArray();
                int rawState = flowState;
                int rawConstant = -31;
                int rawPositive = -rawConstant;
                int rawNegated = -rawConstant;
                int rawNext = ((rawState ^ rawPositive | rawState & rawPositive) << 1) - ~-(~(rawState & rawNegated) & (rawState | rawNegated)) - 1;
                flowNext = rawNext % 128;
            }
            int flipped = j & ~1 | 1 & ~j;
            int carry = (j & 1) << 1;
            // (j ^ 1) + 2(j & 1) is j + 1; for example j = 1 gives 0 + 2 = 2.
            j = (flipped ^ carry) + ((flipped & carry) << 1);
            int loopState = flowState;
            int loopConstant = -33;
            int loopNext = (loopState ^ -loopConstant) + ((loopState & -loopConstant) << 1);
            flowNext = loopNext % 128;
        }
        int exitState = flowNext;
        int exitConstant = -(-47);
        int exitInverted = exitConstant & ~-1 | ~0 & ~exitConstant;
        int exitSum = ((exitState | -exitInverted) << 1) - (exitState ^ -exitInverted);
        int exitNext = (exitSum ^ -1) + ((exitSum & -1) << 1);
        flowState = exitNext % 128;
        if (exitNext % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return keys;
    }

    /**
     * Decodes text through the character table, reading the indices in reverse
     * order from the bytes of {@code byteData}, the chars of {@code charData} or
     * {@code indexData}.
     */
    private static String decodeText(String charData, int[] indexData, String byteData, int offset) {
        // Each call reads from one index source: the byte path when useByteIndex is set, else the
        // char path, else indexData. In every path output position k takes the source element at
        // length - 1 - k, and each char is the table entry minus charOffset. The byte path adds
        // offset to the index, while the other two subtract it.
        try {
            Object bytesObj = byteData;
            Object charsObj = charData;
            int entryNext = flowNext + 23;
            flowState = entryNext % 128;
            boolean hasBytes;
            if (entryNext % 2 != 0) {
                Object current = bytesObj;
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) -1, (byte) 0), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                }
                catch (Throwable probeError) {
                    Throwable cause = probeError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw probeError;
                }
                hasBytes = current != null;
            } else {
                hasBytes = bytesObj != null;
            }
            if (hasBytes) {
                int bytesNext = flowNext + 1;
                flowState = bytesNext % 128;
                bytesObj = ((String) bytesObj).getBytes("");
                if (bytesNext % 2 != 0) {
                    int fault = 30 / 0;
                }
            }
            byte[] bytes = (byte[]) bytesObj;
            if (charsObj != null) {
                charsObj = ((String) charsObj).toCharArray();
                int charsNext = flowNext + 33;
                flowState = charsNext % 128;
            }
            char[] chars = (char[]) charsObj;
            // The static table and offset are copied to locals once per call.
            char[] table = charTable;
            int base = charOffset;
            if (useByteIndex) {
                int length = bytes.length;
                char[] outputChars = new char[length];
                for (int k = 0; k < length; k++) {
                    // The int difference is narrowed to char, so a result outside 0 to 65535 wraps
                    // modulo 65536.
                    outputChars[k] = (char) (table[bytes[length - 1 - k] + offset] - base);
                }
                return new String(outputChars);
            }
            if (useCharIndex) {
                int charNext = flowState + 93;
                flowNext = charNext % 128;
                int length = chars.length;
                char[] outputChars = new char[length];
                for (int k = 0; k < length; k++) {
                    outputChars[k] = (char) (table[chars[length - 1 - k] - offset] - base);
                }
                return new String(outputChars);
            }
            int length = indexData.length;
            char[] outputChars = new char[length];
            int k = 0;
            while (k < length) {
                outputChars[k] = (char) (table[indexData[length - 1 - k] - offset] - base);
                k++;
                int loopNext = flowNext + 53;
                flowState = loopNext % 128;
            }
            return new String(outputChars);
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Sets the source bytes and key for decodeName. It is the first call in the static
     * initializer.
     */
    private static void initDecodeTables() {
        packedBytes = new byte[]{};
        packedKey = 155;
    }

    /**
     * Decodes a method name from {@link #packedBytes}.
     */
    private static String decodeName(byte lengthKey, short indexKey, byte seedKey) {
        // The output length is 3 * lengthKey + 10, and reading starts at source index 3 * indexKey
        // + 4. The first byte is 103 - 4 * seedKey; each later byte is the previous one plus the
        // next source byte minus 7, truncated to a byte.
        int value = 103 - 4 * seedKey;
        int index = 3 * indexKey;
        index += 4;
        int total = 3 * lengthKey;
        total += 10;
        int position = 0;
        byte[] src = packedBytes;
        byte[] out = new byte[total];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (src == null) {
            previous = total;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[position] = (byte) value;
                if (++position == total) {
                    // new String(byte[], int) uses the given high byte, 0 here, for every char.
                    // Each byte therefore maps to the char with the same unsigned value, 0 to 255.
                    return new String(out, 0);
                }
                previous = value;
                delta = src[index];
                emit = false;
                continue;
            }
            value = previous + delta - 7;
            index++;
            emit = true;
        }
    }

    /**
     * Sets the source bytes and key for decodeLiteral. It runs once from the static initializer.
     */
    private static void initLiteralTables() {
        literalBytes = new byte[]{};
        literalKey = 179;
    }

    /**
     * Decodes a literal from {@link #literalBytes}.
     */
    private static String decodeLiteral(short lengthKey, int index, int seed) {
        // The output length is 8 - 3 * lengthKey and the first byte is 104 - 2 * seed. Each later
        // byte adds the next source byte plus 3 to the previous one. Reads start at index + 5,
        // because index is raised by 4 here and by one more before each read.
        int value = 104 - 2 * seed;
        int position = 0;
        index += 4;
        int last = 8 - 3 * lengthKey;
        byte[] src = literalBytes;
        byte[] dest = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (src == null) {
            previous = value;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                dest[position] = (byte) value;
                // The loop stops after writing the byte at last, which is the length minus one, so
                // exactly the array length of bytes is written.
                if (position == last) {
                    return new String(dest, 0);
                }
                index++;
                previous = value;
                position++;
                delta = src[index];
                emit = false;
                continue;
            }
            value = previous + delta + 3;
            emit = true;
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so this throws the original object of whatever type
        // it is. The method never returns normally, and its RuntimeException result type only lets
        // callers write throw rethrow(e).
        throw (T) thrown;
    }
}
