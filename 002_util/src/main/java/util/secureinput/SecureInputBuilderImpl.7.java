package util.secureinput;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;

import util.sdk.secureinput.api.PinpadEventHandler;
import util.sdk.secureinput.view.PinpadAppearance;

/**
 * Implements SecureInputBuilderV2 by writing appearance settings into a PinpadAppearance and
 * passing input events on to pinpadListener. Each event method does nothing when pinpadListener is
 * null, so events that arrive before a listener is set are dropped rather than queued.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, PinpadEventHandler {
    private List<Integer> digitButtons;

    private PinpadAppearance appearance;

    private List<Integer> defaultCodes;
    private SecurePinpadListenerV2 pinpadListener;

    // Counters driven by the obfuscated control flow; their parity selects the branches.
    private static int stateCounter;
    private static int lastState;

    @Override
    public void setSubscriptColor(UiControlState state, int color) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = (i1 & ~91 | 0x5b & ~i1) + ((i1 & 0x5b) << 1);
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        // Only UNSELECTED and DISABLED change the appearance here. Any other state is ignored
        // without error, so the colour for that state keeps whatever value it already had.
        switch (state) {
            case UNSELECTED: {
                // The UNSELECTED subscript colour is stored as the primary shadow, and the
                // DISABLED colour as the secondary shadow. Renaming either setter changes which
                // state uses which shadow.
                this.appearance.setPrimaryShadow(color);
                int i3 = stateCounter;
                int i4 = -33;
                int i5 = -i4;
                int i6 = i3 ^ ~i5;
                int i7 = (i3 ^ -i4) + ((i3 & i5) << 1);
                lastState = i7 % 128;
                if (i7 % 2 == 0) {
                }
                int i8 = 2 % 2;
                break;
            }
            case DISABLED: {
                this.appearance.setSecondaryShadow(color);
                int i3 = stateCounter;
                int i4 = -107;
                int i5 = -i4;
                int i6 = -i4;
                int i7 = i3 ^ ~i6;
                int i8 = (i3 & ~i5 | i5 & ~i3) - ~((i3 & i6) << 1) - 1;
                lastState = i8 % 128;
                if (i8 % 2 == 0) {
                }
                int i9 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i3 = stateCounter;
        int i4 = -41;
        int i5 = i3 ^ -i4;
        int i6 = -((i3 & -i4) << 1);
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        lastState = i7 % 128;
        switch (i7 % 2 == 0 ? 0 : 1) {
            case 0:
                try {
                    int i8 = 33 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void setScreenBackgroundImage(Bitmap image) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = i1 ^ ~125;
        int i3 = (i1 & 0x7d) - ~(i1 ^ 0x7d | i1 & 0x7d) - 1;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
        }
        // The image is checked by requireNotNull before it is stored, so a null image never
        // becomes the secondary icon.
        requireNotNull(image);
        this.appearance.setSecondaryIcon(image);
        int i4 = lastState;
        int i5 = (i4 ^ 0x15 | i4 & 0x15) << 1;
        int i6 = i4 & ~21 | 0x15 & ~i4;
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        stateCounter = i7 % 128;
        switch (i7 % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    ((SecureInputBuilderImpl) null).super$hashCode();
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void setKeyFont(Typeface font) {
        int i = 2 % 2;
        int i1 = lastState - ~97;
        int i2 = (i1 & -1) + (i1 | -1);
        stateCounter = i2 % 128;
        // Both branches check the font and apply it to the heading typeface in the same way, so
        // the counter's parity does not change which font is stored.
        switch (i2 % 2 != 0 ? 52 : 78) {
            case 78:
                requireNotNull(font);
                this.appearance.setHeadingTypeface(font);
                break;
            default:
                requireNotNull(font);
                this.appearance.setHeadingTypeface(font);
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void writeText(String text) {
        int i = 2 % 2;
        int i1 = stateCounter;
        int i2 = ((i1 ^ 0x15 | i1 & 0x15) << 1) - (~(i1 & 0x15) & (i1 | 0x15));
        lastState = i2 % 128;
        // Leaving this labelled block skips all forwarding, including the text check below,
        // whenever pinpadListener is null.
        l1: {
            switch (i2 % 2 == 0 ? 0 : 1) {
                case 0: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i3;
                    try {
                        int i4 = 60 / 0;
                        i3 = listener != null ? 64 : 79;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i3) {
                        case 64:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 0 : 9) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            // A null text is never forwarded, so the listener only receives non-null strings
            // through onError.
            switch (text != null ? 1 : 0) {
                case 1: {
                    int i3 = lastState;
                    int i4 = -59;
                    int i5 = ((i3 | -i4) << 1) - (i3 ^ -i4);
                    stateCounter = i5 % 128;
                    switch (i5 % 2 != 0 ? 30 : 19) {
                        case 30:
                            // Text written to the builder reaches the listener as an onError call.
                            // Changing this call changes what the listener sees for every
                            // writeText.
                            this.pinpadListener.onError(text);
                            try {
                                int i6 = 48 / 0;
                                break;
                            } catch (Throwable e1) {
                                throw e1;
                            }
                        default:
                            this.pinpadListener.onError(text);
                            break;
                    }
                    int i6 = stateCounter;
                    int i7 = i6 & ~53 | 0x35 & ~i6;
                    int i8 = (i6 & 0x35) << 1;
                    int i9 = (i7 & i8) + (i7 | i8);
                    lastState = i9 % 128;
                    switch (i9 % 2 == 0 ? 1 : 0) {
                        case 0: {
                            int i10 = 2 % 2;
                            break;
                        }
                        default: {
                            int i10 = 5 >>> 4;
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int i3 = lastState;
        int i4 = i3 ^ ~107;
        int i5 = i3 & 0x6b;
        int i6 = i3 ^ 0x6b | i3 & 0x6b;
        int i7 = ((i5 | i6) << 1) - (i5 ^ i6);
        stateCounter = i7 % 128;
        switch (i7 % 2 != 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    ((SecureInputBuilderImpl) null).super$hashCode();
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void flush() {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = i1 ^ ~91;
        int i3 = i1 & 0x5b;
        int i4 = -(i1 ^ 0x5b | i1 & 0x5b);
        int i5 = (i3 & -i4) + (i3 | -i4);
        stateCounter = i5 % 128;
        if (i5 % 2 != 0) {
        }
        // flush is reported to the listener as an OK button press, and only when a listener is
        // set. Calling flush with no listener has no effect.
        switch (this.pinpadListener != null ? 0 : 1) {
            case 0: {
                int i6 = stateCounter;
                int i7 = -(-41);
                int i8 = i6 - ~-(i7 & ~-1 | ~0 & ~i7) - 1 - 1;
                lastState = i8 % 128;
                switch (i8 % 2 == 0 ? 1 : 0) {
                    case 1:
                        this.pinpadListener.onOkButtonPressed();
                        try {
                            int i9 = 43 / 0;
                            break;
                        } catch (Throwable e1) {
                            throw e1;
                        }
                    default:
                        this.pinpadListener.onOkButtonPressed();
                        break;
                }
                int i9 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i6 = lastState;
        int i7 = -113;
        int i8 = -i7;
        int i9 = i6 ^ ~i8;
        int i10 = i6 & i8;
        int i11 = -i7;
        int i12 = i6 ^ i11 | i6 & i11;
        int i13 = (i10 ^ i12) + ((i10 & i12) << 1);
        stateCounter = i13 % 128;
        switch (i13 % 2 != 0 ? 76 : 44) {
            case 44:
                return;
            default:
                try {
                    int i14 = 38 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void clear() {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = ((i1 ^ 0x49 | i1 & 0x49) << 1) - (~(i1 & 0x49) & (i1 | 0x49));
        stateCounter = i2 % 128;
        // Leaving the labelled block skips the delete notification when pinpadListener is null.
        l1: {
            switch (i2 % 2 != 0 ? 0 : 1) {
                case 0: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i3;
                    try {
                        int length = ((Object[]) null).length;
                        i3 = listener != null ? 0 : 1;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i3) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            // clear is reported as a single delete button press. It does not reset any stored
            // appearance.
            this.pinpadListener.onDeleteButtonPressed();
            int i3 = stateCounter;
            int i4 = i3 & 0x11;
            int i5 = -(i3 | 0x11);
            int i6 = (i4 & -i5) + (i4 | -i5);
            lastState = i6 % 128;
            if (i6 % 2 == 0) {
            }
            int i7 = 2 % 2;
        }
        int i3 = stateCounter;
        int i4 = i3 ^ ~47;
        int i5 = i3 & 0x2f;
        int i6 = -(i3 ^ 0x2f | i3 & 0x2f);
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        lastState = i7 % 128;
        switch (i7 % 2 == 0 ? 85 : 58) {
            case 85:
                try {
                    int i8 = 58 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void moveTo(int x, int y) {
        int i2 = 2 % 2;
        int i3 = stateCounter;
        int i4 = -33;
        int i5 = -i4;
        int i6 = -i4;
        int i7 = ((i3 ^ i5 | i3 & i5) << 1) - ~-(i3 & ~i6 | i6 & ~i3) - 1;
        lastState = i7 % 128;
        // Leaving this labelled block skips forwarding when pinpadListener is null, so the
        // coordinates are then discarded.
        l1: {
            switch (i7 % 2 == 0 ? 25 : 78) {
                case 25: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i8;
                    try {
                        ((SecureInputBuilderImpl) null).super$hashCode();
                        i8 = listener != null ? 18 : 34;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i8) {
                        case 18:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            int i8 = stateCounter;
            int i9 = i8 & 0x37;
            int i10 = i8 ^ 0x37 | i8 & 0x37;
            int i11 = (i9 ^ i10) + ((i9 & i10) << 1);
            lastState = i11 % 128;
            switch (i11 % 2 == 0 ? 0 : 1) {
                case 0:
                    // x and y are passed unchanged, in that order, as the two arguments of
                    // onKeyPressedCountChanged. Neither value is range-checked here.
                    this.pinpadListener.onKeyPressedCountChanged(x, y);
                    try {
                        ((SecureInputBuilderImpl) null).super$hashCode();
                        break;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                default:
                    this.pinpadListener.onKeyPressedCountChanged(x, y);
                    break;
            }
            int i12 = stateCounter;
            int i13 = -25;
            int i14 = (i12 | -i13) << 1;
            int i15 = -i13;
            int i16 = -(~(i12 & i15) & (i12 | i15));
            int i17 = ((i14 | i16) << 1) - (i14 ^ i16);
            lastState = i17 % 128;
            switch (i17 % 2 == 0 ? 0 : 1) {
                case 1: {
                    int i18 = 2 % 2;
                    break;
                }
                default: {
                    int i18 = 2 % 4;
                    break;
                }
            }
        }
        int i8 = stateCounter;
        int i9 = -67;
        int i10 = (i8 ^ -i9) + ((i8 & -i9) << 1);
        lastState = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }

    @Override
    public void setPenWidth(int i) {
        int i1 = 2 % 2;
        int i2 = lastState;
        int i3 = -27;
        int i4 = (i2 ^ -i3) + ((i2 & -i3) << 1);
        stateCounter = i4 % 128;
        if (i4 % 2 != 0) {
        }
        // The pen width is forwarded as the argument to onInputFieldSelected, and only when a
        // listener is set. No range check is applied, so zero or negative widths pass through as
        // they are.
        switch (pinpadListener != null ? 5 : 66) {
            case 5: {
                int i5 = stateCounter;
                int i6 = -(~(5 & ~0) & (5 | 0xffffffff));
                int i7 = (i5 ^ i6) + ((i5 & i6) << 1);
                int i8 = -1;
                int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
                lastState = i9 % 128;
                switch (i9 % 2 == 0 ? 74 : 69) {
                    case 74:
                        pinpadListener.onInputFieldSelected(i);
                        try {
                            int i10 = 44 / 0;
                            break;
                        } catch (Throwable e1) {
                            throw e1;
                        }
                    default:
                        pinpadListener.onInputFieldSelected(i);
                        break;
                }
                int i10 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i5 = stateCounter;
        int i6 = ~-(-61);
        int i7 = (i5 ^ -i6) + ((i5 & -i6) << 1);
        int i8 = -1;
        int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
        lastState = i9 % 128;
        if (i9 % 2 == 0) {
        }
    }

    @Override
    public void setButtonGradientColor(SecureInputBuilderV2.UiControlState state, int buttonGradientColorStart, int buttonGradientColorEnd) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = -109;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = -i2;
        int i6 = (i1 & i3) - ~-(-(i1 ^ i5 | i1 & i5)) - 1;
        stateCounter = i6 % 128;
        if (i6 % 2 != 0) {
        }
        // The gradient for each state goes to its own background: UNSELECTED to the plain
        // background, DISABLED to the secondary background, and ENABLED to the primary background.
        // Any other state is ignored.
        switch (state) {
            case UNSELECTED: {
                // The start and end colours are passed in that order. Swapping them reverses the
                // gradient.
                this.appearance.setBackground(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = stateCounter;
                int i8 = -27;
                int i9 = -i8;
                int i10 = -i8;
                int i11 = i7 ^ ~i10;
                int i12 = (i7 & ~i9 | i9 & ~i7) - ~((i7 & i10) << 1) - 1;
                lastState = i12 % 128;
                if (i12 % 2 == 0) {
                }
                int i13 = 2 % 2;
                break;
            }
            case DISABLED: {
                this.appearance.setSecondaryBackground(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = lastState;
                int i8 = -35;
                int i9 = (i7 & -i8) + (i7 | -i8);
                stateCounter = i9 % 128;
                if (i9 % 2 != 0) {
                }
                int i10 = 2 % 2;
                break;
            }
            case ENABLED: {
                this.appearance.setPrimaryBackground(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = stateCounter;
                int i8 = -21;
                int i9 = ((i7 | -i8) << 1) - (i7 ^ -i8);
                lastState = i9 % 128;
                switch (i9 % 2 == 0 ? 0 : 1) {
                    case 1: {
                        int i10 = 2 % 2;
                        break;
                    }
                    default: {
                        int i10 = 5 >> 3;
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
        int i7 = lastState;
        int i8 = i7 ^ ~93;
        int i9 = (i7 ^ 0x5d) - ~((i7 & 0x5d) << 1) - 1;
        stateCounter = i9 % 128;
        switch (i9 % 2 != 0 ? 1 : 0) {
            case 0:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void setOkButtonGradientColor(SecureInputBuilderV2.UiControlState state, int okButtonGradientColorStart, int okButtonGradientColorEnd) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = 0x3d & ~-1 | ~0 & ~61;
        int i3 = ((i1 | -i2) << 1) - (i1 ^ -i2);
        int i4 = (i3 & -1) + (i3 | -1);
        stateCounter = i4 % 128;
        // Each nested label is the exit for one state. ENABLED falls through to setSpan, DISABLED
        // leaves l3 to reach setPadding, and UNSELECTED leaves l2 to reach setCellSize. Any other
        // state leaves l1 and sets nothing. Reordering these blocks changes which setter each
        // state reaches.
        l1: {
            l2: {
                l3: {
                    switch (i4 % 2 != 0 ? 1 : 0) {
                        case 0:
                            switch (state) {
                                case UNSELECTED:
                                    break l2;
                                case DISABLED:
                                    break l3;
                                case ENABLED:
                                    break;
                                default:
                                    break l1;
                            }
                            break;
                        default:
                            try {
                                int length = ((Object[]) null).length;
                                switch (state) {
                                    case UNSELECTED:
                                        break l2;
                                    case DISABLED:
                                        break l3;
                                    case ENABLED:
                                        break;
                                    default:
                                        break l1;
                                }
                                break;
                            } catch (Throwable e1) {
                                throw e1;
                            }
                    }
                    // For ENABLED, the two gradient colours are stored through setSpan as the
                    // start and end values.
                    this.appearance.setSpan(okButtonGradientColorStart, okButtonGradientColorEnd);
                    int i5 = stateCounter;
                    int i6 = -11;
                    int i7 = -i6;
                    int i8 = i5 ^ ~i7;
                    int i9 = -i6;
                    int i10 = (i5 & i7) - ~-(-(i5 ^ i9 | i5 & i9)) - 1;
                    lastState = i10 % 128;
                    if (i10 % 2 == 0) {
                    }
                    int i11 = 2 % 2;
                    break l1;
                }
                // For DISABLED, the two gradient colours are stored through setPadding in start,
                // end order.
                this.appearance.setPadding(okButtonGradientColorStart, okButtonGradientColorEnd);
                int i5 = lastState;
                int i6 = -109;
                int i7 = -i6;
                int i8 = i5 ^ ~i7;
                int i9 = i5 & i7;
                int i10 = -i6;
                int i11 = i5 ^ i10 | i5 & i10;
                int i12 = ((i9 | i11) << 1) - (i9 ^ i11);
                stateCounter = i12 % 128;
                if (i12 % 2 != 0) {
                }
                int i13 = 2 % 2;
                break l1;
            }
            // For UNSELECTED, the two gradient colours are stored through setCellSize in start,
            // end order.
            this.appearance.setCellSize(okButtonGradientColorStart, okButtonGradientColorEnd);
            int i5 = stateCounter;
            int i6 = -9;
            int i7 = -i6;
            int i8 = i5 ^ ~i7;
            int i9 = -i6;
            int i10 = (i5 & i7) - ~(i5 ^ i9 | i5 & i9) - 1;
            lastState = i10 % 128;
            if (i10 % 2 == 0) {
            }
            int i11 = 2 % 2;
        }
        int i5 = stateCounter;
        int i6 = -27;
        int i7 = -i6;
        int i8 = i5 & ~i7 | i7 & ~i5;
        int i9 = (i5 & -i6) << 1;
        int i10 = (i8 ^ i9) + ((i8 & i9) << 1);
        lastState = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }
}
