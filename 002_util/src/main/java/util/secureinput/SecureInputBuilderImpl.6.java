package util.secureinput;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputException;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;

import util.sdk.core.annotation.SensitiveData;
import util.device.bridge.NativePinAuthInput;
import util.sdk.core.codec.ByteCodec;
import util.sdk.core.config.PinpadAppearance;
import util.sdk.core.keypad.KeyPressHandler;

/*
 * traceCounter and traceState are integrity counters shared by the whole class.
 * Their parity picks between branches; some of those branches fault on purpose.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, KeyPressHandler {
    private PinpadAppearance appearance;
    private List<Integer> digitButtons;
    private List<Integer> defaultCodes;
    private SecurePinpadListenerV2 pinpadListener;
    private String label = decryptString(5, '\u0000', 0).intern();
    private static int traceCounter;
    private static int traceState;

    /**
     * Setting the visibility of button press
     *
     * @param visibleButtonPress: true/false
     */
    @Override
    public void setButtonPressVisibility(boolean visibleButtonPress) {
        int next = traceState + 1;
        traceCounter = next % 128;
        appearance.setLocked(visibleButtonPress);
        next = traceState + 113;
        traceCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Handling the pin pad button press
     *
     * @param keyCode   : code of the pressed key
     * @param keyPressX : 0 for the first input, any other value for the second one
     * @param keyPressY : not used
     */
    @Override
    @SensitiveData
    public void setPixel(int keyCode, int keyPressX, int keyPressY) {
        try {
            int next = traceCounter + 67;
            traceState = next % 128;
            boolean confirm = next % 2 == 0 ? keyCode == 40 : keyCode == -10;
            if (confirm) {
                next = traceState + 33;
                traceCounter = next % 128;
                NativePinAuthInput firstInput = createPinAuthInput(ByteCodec.toByteArray(digitButtons));
                Exception failure = null;
                try {
                    if (appearance.requiresSecondInput()) {
                        next = traceState + 123;
                        traceCounter = next % 128;
                        NativePinAuthInput secondInput = createPinAuthInput(ByteCodec.toByteArray(defaultCodes));
                        wipe();
                        pinpadListener.onFinish(firstInput, secondInput);
                        next = traceState + 73;
                        traceCounter = next % 128;
                    } else {
                        wipe();
                        pinpadListener.onFinish(firstInput, null);
                        next = traceState + 89;
                        traceCounter = next % 128;
                    }
                } catch (Exception e) {
                    failure = e;
                }
                if (failure != null) {
                    wipe();
                    Throwable cause;
                    try {
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        cause = (Throwable) Exception.class.getMethod(decodeMethodName(first, second, (byte) (second - 1)), null).invoke(failure, null);
                    } catch (Throwable reflectionError) {
                        Throwable inner = reflectionError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectionError;
                    }
                    String detail;
                    try {
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        detail = (String) Exception.class.getMethod(decodeMethodName(first, second, (byte) second), null).invoke(failure, null);
                    } catch (Throwable reflectionError) {
                        Throwable inner = reflectionError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectionError;
                    }
                    throw new SecureInputException(cause, detail);
                }
                next = traceCounter + 39;
                traceState = next % 128;
                next = traceState + 23;
                traceCounter = next % 128;
            } else if (keyCode == -20) {
                // Removes the last entered key
                next = traceState + 15;
                traceCounter = next % 128;
                if (next % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                if (keyPressX != 0) {
                    if (defaultCodes.size() > 0) {
                        next = traceCounter + 33;
                        traceState = next % 128;
                        defaultCodes.remove(defaultCodes.size() - 1);
                        next = traceCounter + 5;
                        traceState = next % 128;
                    }
                } else {
                    next = traceState + 37;
                    traceCounter = next % 128;
                    if (digitButtons.size() > 0) {
                        next = traceState + 75;
                        traceCounter = next % 128;
                        digitButtons.remove(digitButtons.size() - 1);
                        next = traceState + 5;
                        traceCounter = next % 128;
                    }
                }
            } else if (keyPressX == 0) {
                next = traceCounter + 43;
                traceState = next % 128;
                digitButtons.add(keyCode);
                if (next % 2 == 0) {
                    ((SecureInputBuilderImpl) null).super$hashCode();
                }
            } else {
                defaultCodes.add(keyCode);
                next = traceCounter + 5;
                traceState = next % 128;
            }
            next = traceState + 39;
            traceCounter = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @SensitiveData
    private NativePinAuthInput createPinAuthInput(byte[] pin) {
        int next = traceCounter + 37;
        traceState = next % 128;
        List characters = appearance.characters();
        short[] codes = new short[characters.size()];
        if (next % 2 == 0) {
            ((SecureInputBuilderImpl) null).super$hashCode();
        }
        if (pin == null) {
            throw new SecureInputException(decryptString(11, '\uaa5c', 889).intern());
        }
        if (characters.size() <= 0) {
            throw new SecureInputException(decryptString(33, '\u0000', 900).intern());
        }
        next = traceState + 73;
        traceCounter = next % 128;
        int index = 0;
        while (index < characters.size()) {
            next = traceCounter + 87;
            traceState = next % 128;
            codes[index] = (short) ((Character) characters.get(index)).charValue();
            if (next % 2 == 0) {
                index += 68;
            } else {
                index++;
            }
        }
        if (pin.length >= appearance.minLength()) {
            next = traceState + 5;
            traceCounter = next % 128;
            boolean withinMax;
            if (next % 2 != 0) {
                int length = pin.length;
                int max = appearance.outline();
                int fault = 27 / 0;
                withinMax = length <= max;
            } else {
                withinMax = pin.length <= appearance.outline();
            }
            if (withinMax) {
                NativePinAuthInput pinAuthInput = new NativePinAuthInput(pin, codes);
                next = traceState + 75;
                traceCounter = next % 128;
                next = traceCounter + 73;
                traceState = next % 128;
                if (next % 2 == 0) {
                    ((SecureInputBuilderImpl) null).super$hashCode();
                }
                return pinAuthInput;
            }
        }
        throw new SecureInputException(decryptString(19, '\u7c9c', 933).intern());
    }

    /**
     * Clears and releases both collected inputs
     */
    @Override
    public void wipe() {
        int next = traceCounter + 71;
        traceState = next % 128;
        if (digitButtons != null) {
            next = traceCounter + 41;
            traceState = next % 128;
            if (!digitButtons.isEmpty()) {
                next = traceState + 99;
                traceCounter = next % 128;
                digitButtons.clear();
                digitButtons = null;
                if (next % 2 != 0) {
                    ((SecureInputBuilderImpl) null).super$hashCode();
                }
                next = traceState + 123;
                traceCounter = next % 128;
            }
        }
        if (defaultCodes != null) {
            next = traceCounter + 91;
            traceState = next % 128;
            if (!defaultCodes.isEmpty()) {
                next = traceCounter + 101;
                traceState = next % 128;
                defaultCodes.clear();
                defaultCodes = null;
                next = traceCounter + 81;
                traceState = next % 128;
            }
        }
        next = traceState + 77;
        traceCounter = next % 128;
    }

    /**
     * Setting font size of the secondary label
     *
     * @param size: font size
     */
    @Override
    public void setSubscriptFontSize(int size) {
        int next = traceState + 83;
        traceCounter = next % 128;
        requirePercentage(size);
        int limit = appearance.opacity();
        if (next % 2 != 0) {
            ((SecureInputBuilderImpl) null).super$hashCode();
        }
        if (size > limit) {
            throw new IdpRuntimeException(decryptString(70, '\u0000', 952).intern());
        }
        appearance.setSecondaryIndex(size);
        next = traceState + 47;
        traceCounter = next % 128;
    }
}
