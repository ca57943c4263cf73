/*
 * Singleton entry point for device biometric authentication that works through a delegate object
 * and a key-store handler, both reached by reflection on classes that ReflectionLookup resolves at
 * run time. getInstance builds the delegate once from the application Context; authenticate wraps
 * the caller's callbacks in a BiometricAuthCallback and a CancelClickListener and hands them, with
 * the prompt texts, to the delegate. isAvailable and seedRandom go through the key-store handler
 * and translate its exceptions into IdpAuthException, BiometricException and CodedException. Every
 * reflective call rethrows the cause of a wrapped failure, and sneakyThrow lets checked exceptions
 * leave methods that do not declare them.
 */
package util.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricException;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import util.auth.biometric.BioFingerprintHandler;
import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.idp.core.CodedException2;
import util.idp.core.reflect.ReflectionLookup;

public class BiometricAuthenticator {
    /**
     * Assigned only by getInstance and not cleared afterwards, so every caller shares one
     * delegate.
     */
    private static BiometricAuthenticator instance;
    /**
     * Set from the reflective static factory in the constructor; authenticate invokes its prompt
     * method on it.
     */
    private Object delegate = null;
    // Counters updated around each call
    private static int stateA, stateB;
    // Table read by decodeName
    private static byte[] keyBytes;
    private static int keyMarker;

    static {
        // Static initialisers run in textual order, so keyBytes is filled before the next block or
        // any method can reach decodeName.
        initKeyBytes();
    }


    static {
        stateA = 0;
        stateB = 1;
        instance = null;
        int i = stateA;
        int i1 = i & ~71 | 0x47 & ~i;
        int i2 = i ^ ~71;
        int i3 = -((i & 0x47) << 1);
        int i4 = ((i1 | -i3) << 1) - (i1 ^ -i3);
        stateB = i4 % 128;
        if (i4 % 2 == 0) {
        }
    }

    private BiometricAuthenticator() {
        try {
            // The Context comes from ApplicationContextHolder, which is why getInstance takes no
            // arguments.
            Context context = ApplicationContextHolder.getContext();
            Object created;
            try {
                Object[] args = {context};
                // invoke(null, ...) calls a static method taking a Context, and its return value
                // becomes the delegate.
                created = ((Class) ReflectionLookup.lookupClass(24, '\ubb73', 12)).getMethod("\u02cf", Context.class).invoke(null, args);
            } catch (Throwable failure) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException; rethrowing the cause surfaces the target's own
                // exception, while a failure with no cause, such as NoSuchMethodException from
                // getMethod, is rethrown as is.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            this.delegate = created;
        } catch (Throwable thrown) {
            // Lets any checked exception escape the constructor undeclared; getInstance then
            // stores nothing, so its next call tries construction again.
            throw sneakyThrow(thrown);
        }
    }

    // Builds a string from the encoded table
    private static String decodeName(int offset, int start, int length) {
        int outIndex = 0;
        // The output holds 10 - 2 * length bytes; every call in this class passes 0 or 1 as
        // length, giving 10 or 8 bytes.
        int end = 10 - 2 * length;
        int value = 3 * offset;
        value += 103;
        byte[] table = keyBytes;
        // start chooses where in keyBytes the differences are read; tableIndex is incremented
        // before each read, so the first entry used is at 11 - 7 * start, which keeps both
        // callers' reads inside the 20-entry table.
        int tableIndex = 10 - 7 * start;
        byte[] out = new byte[end];
        end--;
        int previous = 0;
        int delta = 0;
        int ready;
        if (table == null) {
            previous = end;
            delta = tableIndex;
            ready = 0;
        } else {
            ready = 1;
        }
        // Alternates between writing the current value and computing the next one, with ready
        // choosing the half; end has already been reduced to the last index, so the loop returns
        // right after that byte is written.
        while (true) {
            if (ready != 0) {
                out[outIndex] = (byte) value;
                int written = outIndex;
                tableIndex++;
                outIndex++;
                if (written == end) {
                    // String(byte[], int) uses the int as the high byte of every char; with 0 each
                    // byte becomes a char from 0 to 255, negative bytes keeping only their low 8
                    // bits.
                    return new String(out, 0);
                }
                previous = value;
                delta = table[tableIndex];
                ready = 0;
                continue;
            }
            // Each byte after the first is the previous byte plus the next table entry minus 9, so
            // the table holds differences between consecutive bytes.
            value = previous + delta - 9;
            ready = 1;
        }
    }

    private static void initKeyBytes() {
        // Read only by decodeName as a chain of signed differences; changing one entry shifts
        // every later byte built from it, and the built names must match real methods or the
        // reflective lookups fail.
        keyBytes = new byte[]{74, 108, 95, 62, 7, 24, -40, 39, 29, 7, -5, 7, 24, -30, 33, 23, 9, -9, 15, 7};
        keyMarker = 88;
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance; a failed
     * construction leaves instance null for a later retry.
     */
    public static synchronized BiometricAuthenticator getInstance() {
        if (instance == null) {
            instance = new BiometricAuthenticator();
        }
        return instance;
    }

    @TargetApi(value = 28)
    public void authenticate(Authenticatable subject, BiometricAuthService biometricAuthService, String title, String description, String subtitle, String negativeButtonText, CancellationSignal cancellationSignal, BiometricAuthenticationCallbacks callback) {
        try {
            int i = 2 % 2;
            // CodecUtil.requireAllNonNull is applied to the service here and to the subject two
            // lines below; the description, subtitle, button text and cancellation signal go on to
            // the delegate unchecked by this method.
            CodecUtil.requireAllNonNull(biometricAuthService);
            CodecUtil.decryptString(title);
            CodecUtil.requireAllNonNull(subject);
            // Keeps this authenticator, the caller's callbacks and the subject together; the task
            // classes in this package reach the callbacks through its callbacks field.
            BiometricAuthCallback biometricAuthCallback = new BiometricAuthCallback(this, callback, subject);
            Object obj = this.delegate;
            // Passed as the DialogInterface.OnClickListener argument next to negativeButtonText,
            // and holds the same cancellation signal and callbacks that reach the prompt.
            CancelClickListener cancelClickListener = new CancelClickListener(this, cancellationSignal, callback);
            try {
                // Order must match the parameter types given to getMethod: four Strings, the
                // CancellationSignal, the BiometricPrompt.AuthenticationCallback and the click
                // listener; a mismatch makes invoke throw IllegalArgumentException.
                Object[] args = {title, description, subtitle, negativeButtonText, cancellationSignal, biometricAuthCallback, cancelClickListener};
                ((Class) ReflectionLookup.lookupClass(24, '\ubb73', 12))
                        .getMethod("\u02ce", String.class, String.class, String.class, String.class,
                        CancellationSignal.class, BiometricPrompt.AuthenticationCallback.class,
                        DialogInterface.OnClickListener.class).invoke(obj, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int i1 = stateA;
            int i2 = -37;
            int i3 = -i2;
            int i4 = (i1 ^ i3 | i1 & i3) << 1;
            int i5 = -i2;
            int i6 = -(~(i1 & i5) & (i1 | i5));
            int i7 = (i4 ^ i6) + ((i4 & i6) << 1);
            stateB = i7 % 128;
            if (i7 % 2 == 0) {
            }
        } catch (Throwable thrown) {
            // Exceptions from the delegate, unwrapped above, reach the caller unchanged even
            // though authenticate declares none.
            throw sneakyThrow(thrown);
        }
    }

    public void seedRandom() throws CodedException {
        try {
            int i = 2 % 2;
            try {
                Object keyStoreHandler;
                try {
                    // A static no-argument method on the runtime-resolved class supplies the
                    // handler object; seedRandom and isAvailable each fetch it afresh on every
                    // call.
                    keyStoreHandler = ((Class) ReflectionLookup.lookupClass(12, '\u472c', 12)).getMethod("\u0971").invoke(null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Anonymous SecureRandom whose nextBytes fills the requested array through
                // CodecUtil.fillRandomBytes, so bytes the handler draws through nextBytes come
                // from that source.
                SecureRandom secureRandom = new SecureRandom() {
                    @Override
                    public synchronized void nextBytes(byte[] bytes) {
                        CodecUtil.fillRandomBytes(bytes);
                    }
                };
                try {
                    // The generator is the only argument, matching the single SecureRandom
                    // parameter given to getMethod.
                    Object[] args = {secureRandom};
                    ((Class) ReflectionLookup.lookupClass(12, '\u472c', 12)).getMethod("\u02ce", SecureRandom.class).invoke(keyStoreHandler, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            } catch (CodedException2 e) {
                // Only CodedException2 is translated here: its code is kept, and the String
                // returned by a no-argument method named by decodeName(0, 0, 0) becomes the detail
                // of a new CodedException. Any other failure leaves through sneakyThrow as thrown.
                int code = e.getCode();
                String detail;
                try {
                    Class type = CodedException2.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new CodedException(code, detail);
            }
            int i1 = stateA;
            int i2 = -(-15);
            int i3 = i1 - (~(i2 & ~0) & (i2 | 0xffffffff));
            int i4 = -1;
            int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
            stateB = i5 % 128;
            if (i5 % 2 == 0) {
            }
            int i6 = 2 % 2;
            int i7 = stateA;
            int i8 = -(-103);
            int i9 = i8 & ~-1 | ~0 & ~i8;
            int i10 = ((i7 | -i9) << 1) - (i7 ^ -i9);
            int i11 = -1;
            int i12 = (i10 ^ i11) + ((i10 & i11) << 1);
            stateB = i12 % 128;
            switch (i12 % 2 == 0 ? 0 : 1) {
                case 1:
                    return;
                default:
                    try {
                        ((BiometricAuthenticator) null).superHashCode();
                        return;
                    } catch (Throwable failure) {
                        throw failure;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @TargetApi(value = 23)
    public boolean isAvailable(Context context, int biometricHardwareSupportFlag) throws BiometricException, IdpAuthException, CodedException {
        try {
            int i = 2 % 2;
            int i1 = stateB;
            int i2 = -(-85);
            int i3 = -(~(i2 & ~0) & (i2 | 0xffffffff));
            int i4 = ((i1 | i3) << 1) - (i1 ^ i3) - 1;
            stateA = i4 % 128;
            if (i4 % 2 != 0) {
            }
            boolean available;
            try {
                Object keyStoreHandler;
                try {
                    keyStoreHandler = ((Class) ReflectionLookup.lookupClass(12, '\u472c', 12)).getMethod("\u0971").invoke(null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                try {
                    // args[0] must be the Context and args[1] the boxed flag, matching
                    // getMethod(Context.class, int.class); invoke unboxes the Integer for the int
                    // parameter.
                    Object[] args = new Object[2];
                    args[1] = biometricHardwareSupportFlag;
                    args[0] = context;
                    // The Boolean result is unboxed into available, which is returned only if none
                    // of the catch clauses below fires.
                    available = (Boolean) ((Class) ReflectionLookup.lookupClass(12, '\u472c', 12))
                            .getMethod("\u0971", Context.class, int.class).invoke(keyStoreHandler, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            } catch (UnrecoverableKeyException | KeyStoreException | KeyPermanentlyInvalidatedException e) {
                try {
                    new BioFingerprintHandler().clearAll();
                    seedRandom();
                } catch (Exception resetFailure) {
                    Throwable nested;
                    try {
                        Class type = GeneralSecurityException.class;
                        byte offset = (byte) 0;
                        byte start = (byte) (offset + 1);
                        // decodeName(0, 1, 1) names a no-argument method on e whose Throwable
                        // result becomes the nested cause of the IdpAuthException.
                        nested = (Throwable) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    String detail;
                    try {
                        Class type = GeneralSecurityException.class;
                        byte offset = (byte) 0;
                        byte start = (byte) offset;
                        detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    throw new IdpAuthException(6217, nested, detail, new Object[]{e});
                }
                // A reset that succeeds still ends in an exception, 6216, so after a key store
                // error isAvailable returns no value and the caller has to ask again.
                Throwable nested;
                try {
                    Class type = GeneralSecurityException.class;
                    byte offset = (byte) 0;
                    byte start = (byte) (offset + 1);
                    nested = (Throwable) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                String detail;
                try {
                    Class type = GeneralSecurityException.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new IdpAuthException(6216, nested, detail, new Object[]{e});
            } catch (CertificateException | IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                String detail;
                try {
                    Class type = Exception.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new BiometricException(4000, 6219, detail);
            } catch (InvalidKeySpecException e) {
                String detail;
                try {
                    Class type = InvalidKeySpecException.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new BiometricException(4000, 6205, detail);
            } catch (InvalidAlgorithmParameterException e) {
                String detail;
                try {
                    Class type = InvalidAlgorithmParameterException.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new BiometricException(4000, 6206, detail);
            } catch (CodedException2 e) {
                int code = e.getCode();
                String detail;
                try {
                    Class type = CodedException2.class;
                    byte offset = (byte) 0;
                    byte start = (byte) offset;
                    detail = (String) type.getMethod(decodeName(offset, start, (byte) start)).invoke(e);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new CodedException(code, detail);
            }
            int i5 = stateB - (~(0x29 & ~0) & (0x29 | 0xffffffff));
            int i6 = -1;
            int i7 = (i5 ^ i6) + ((i5 & i6) << 1);
            stateA = i7 % 128;
            if (i7 % 2 != 0) {
            }
            // Reached only when the handler call returned normally.
            return available;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        int i = 2 % 2;
        int i1 = stateA;
        int i2 = -115;
        int i3 = -i2;
        int i4 = ((i1 ^ i3 | i1 & i3) << 1) - ~-(i1 ^ -i2) - 1;
        stateB = i4 % 128;
        if (i4 % 2 == 0) {
        }
        // Compares the calling thread's Looper with the main Looper; a thread without a Looper
        // gets null from myLooper, which never equals the main Looper, so its runnable is posted.
        switch (Looper.myLooper() == Looper.getMainLooper() ? 0 : 1) {
            case 1: {
                // post returns at once, so the runnable runs later on the main thread, after this
                // method has returned, and any exception it throws surfaces there rather than to
                // the caller.
                new Handler(Looper.getMainLooper()).post(runnable);
                int i5 = stateB;
                int i6 = -69;
                int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
                stateA = i7 % 128;
                switch (i7 % 2 != 0 ? 0 : 1) {
                    case 0: {
                        int i8 = 2 * 4;
                        break;
                    }
                    default: {
                        int i8 = 2 % 2;
                        break;
                    }
                }
                break;
            }
            default: {
                int i5 = stateA;
                int i6 = ~-(-67);
                int i7 = (i5 ^ -i6) + ((i5 & -i6) << 1) - ~-1 - 1;
                stateB = i7 % 128;
                if (i7 % 2 == 0) {
                }
                // On the main thread the runnable runs synchronously, before this method returns,
                // and any exception it throws propagates to the caller.
                runnable.run();
                int i8 = stateB;
                int i9 = (i8 ^ 0x11) + ((i8 & 0x11) << 1);
                stateA = i9 % 128;
                if (i9 % 2 != 0) {
                }
                int i10 = 2 % 2;
                break;
            }
        }
        int i5 = stateA;
        int i6 = i5 ^ ~107;
        int i7 = (i5 & ~107 | 0x6b & ~i5) + ((i5 & 0x6b) << 1);
        stateB = i7 % 128;
        switch (i7 % 2 == 0 ? 0 : 1) {
            case 0:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable failure) {
                    throw failure;
                }
            default:
                return;
        }
    }

    /**
     * The cast to T is erased, so the Throwable is rethrown as is, checked or not, with no throws
     * clause needed; the RuntimeException return type only lets callers write throw
     * sneakyThrow(x), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
